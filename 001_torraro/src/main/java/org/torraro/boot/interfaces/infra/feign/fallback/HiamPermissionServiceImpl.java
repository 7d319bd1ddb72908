/*
 * Fallback for HiamPermissionService, registered as a Spring component. Each method logs every
 * argument it received at error level and then throws CommonException with the code
 * "error.network". A failed permission lookup or check therefore never gives the caller an empty
 * or default result; the failure reaches it as an exception. The logged arguments identify which
 * role, permission set or user the call concerned.
 */
package org.torraro.boot.interfaces.infra.feign.fallback;

import io.pelnetro.core.exception.CommonException;

import java.util.List;
import java.util.Set;

import org.torraro.boot.interfaces.domain.RolePermission;
import org.torraro.boot.interfaces.infra.feign.HiamPermissionService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * {@link HiamPermissionService} 服务调用异常处理
 */
@Component
public class HiamPermissionServiceImpl implements HiamPermissionService {

    private static final Logger logger = LoggerFactory.getLogger(HiamPermissionServiceImpl.class);


    @Override
    public List<RolePermission> listRolePermissions(Long roleId, String type, Set<Long> permissionSetIds, boolean bothCreateAndInheritFlag) {
        logger.error("Error Occurred When listRolePermissions, roleId = {} , type = {}, permissionSetIds={}, createFlag={}", roleId, type, permissionSetIds, bothCreateAndInheritFlag);
        throw new CommonException("error.network");
    }

    @Override
    public ResponseEntity<String> checkPermission(Long permissionSetId, String type, String checkScope, Long userId, Long clientId, List<Long> roleIds) {
        logger.error("Error Occurred When checkPermission, permissionSetId={}, type={}, checkScope={}, userId={}, clientId={}, roleIds={}", permissionSetId, type, checkScope, userId, clientId, roleIds);
        throw new CommonException("error.network");
    }
}
