package org.torraro.boot.interfaces.infra.auth;

/**
 * 接口访问判定
 *
 */
public interface InterfaceAccessDecision {

    /**
     * 检查接口授权情况
     *
     * @param roleId      角色ID
     * @param interfaceId 接口ID
     * @return true/false
     */
    boolean checkPermission(Long roleId, Long interfaceId);

}
