/*
 * Declares a Spring Cloud OpenFeign client for the IAM service, found through service discovery
 * under the configured name, with HiamPermissionServiceImpl registered as the fallback bean for
 * failed calls. Both methods send only query parameters and no request body.
 */
package org.torraro.boot.interfaces.infra.feign;

import java.util.List;
import java.util.Set;

import org.torraro.boot.interfaces.domain.RolePermission;
import org.torraro.boot.interfaces.infra.feign.fallback.HiamPermissionServiceImpl;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 用户权限服务
 *
 */
@FeignClient(value = "${torraro.service.iam.name:torraro-iam}", contextId = "hiamPermissionService", fallback = HiamPermissionServiceImpl.class)
public interface HiamPermissionService {
    /**
     * Service name comes from torraro.service.iam.name, else torraro-iam. bothCreateAndInheritFlag is
     * primitive, so it is always sent as a query parameter.
     */
    @GetMapping("/torraro/v1/roles/permissions/all")

    List<RolePermission> listRolePermissions(@RequestParam("roleId") Long roleId,
            @RequestParam("type") String type, @RequestParam("permissionSetIds") Set<Long> permissionSetIds,
            @RequestParam("bothCreateAndInheritFlag") boolean bothCreateAndInheritFlag);

    /**
     * The Java parameter clientType goes out as the query parameter type, the same name
     * listRolePermissions uses. The reply stays an unparsed body string inside the ResponseEntity,
     * so the caller reads the status and body itself.
     */
    @GetMapping("/torraro/v1/roles/permissions/check")
    ResponseEntity<String> checkPermission(@RequestParam("permissionSetId") Long permissionSetId,
            @RequestParam("type") String clientType, @RequestParam("checkScope") String checkScope,
            @RequestParam("userId") Long userId, @RequestParam("clientId") Long clientId,
            @RequestParam("roleIds") List<Long> roleIds);
}
