/*
 * Decides whether a role may call an interface. It asks the remote permission service for that
 * role's grants of type "HITF_ITF", limited to the one interface id. Any row that comes back
 * counts as permission.
 */
package org.torraro.boot.interfaces.infra.auth.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.torraro.boot.interfaces.domain.RolePermission;
import org.torraro.boot.interfaces.infra.auth.InterfaceAccessDecision;
import org.torraro.boot.interfaces.infra.feign.HiamPermissionService;
import org.torraro.boot.interfaces.sdk.service.InterfacePermissionService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 接口访问判定实现类
 *
 */
@Service
public class InterfaceAccessDecisionImpl implements InterfaceAccessDecision, InterfacePermissionService {

    @Autowired
    private HiamPermissionService hiamRemoteService;

    @Override
    public boolean checkPermission(Long roleId, Long interfaceId) {
        // A one-element set, because the remote call filters by a collection of permission ids.
        Set<Long> permissionIds = new HashSet<>();
        permissionIds.add(interfaceId);
        List<RolePermission> rolePermissionVOList = hiamRemoteService.listRolePermissions(roleId, "HITF_ITF",
                permissionIds, true);
        // A null or empty list gives false, so the role is denied.
        return !CollectionUtils.isEmpty(rolePermissionVOList);
    }
}
