package org.torraro.boot.interfaces.sdk.service;

import org.torraro.boot.interfaces.infra.auth.InterfaceAccessDecision;

/**
 * 接口权限服务
 */
public interface InterfacePermissionService extends InterfaceAccessDecision {
}
