package org.torraro.boot.interfaces.sdk.auth;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.Objects;

import org.torraro.boot.interfaces.sdk.cache.helper.AuthConfigCacheHelper;

/**
 * 接口认证信息构建
 */
public class InterfaceAuthBuilder {

    private InterfaceAuthBuilder() {
    }

    /**
     * 获取接口的认证配置: 接口级配置优先, 否则取服务级配置
     *
     * @param tenantId          租户ID
     * @param interfaceServerId 服务ID, 服务级配置的级别值
     * @param serverCode        服务代码
     * @param publicFlag        服务是否公开发布
     * @param interfaceId       接口ID, 接口级配置的级别值
     * @param interfaceCode     接口代码
     * @param type              认证配置类型
     * @return 认证配置, 未配置时为null
     */
    public static <T> T buildInterfaceAuth(Long tenantId, Long interfaceServerId, String serverCode, Boolean publicFlag,
                                           Long interfaceId, String interfaceCode, Class<T> type) {
        AuthConfigCacheHelper authConfigCacheHelper = ApplicationContextHelper.getContext().getBean(AuthConfigCacheHelper.class);
        T auth = authConfigCacheHelper.fetchAuthConfig(tenantId, serverCode, interfaceCode,
                InterfaceAuthLevel.INTERFACE, Objects.toString(interfaceId), type);
        if (auth == null) {
            auth = authConfigCacheHelper.fetchAuthConfig(tenantId, serverCode, interfaceCode,
                    InterfaceAuthLevel.SERVER, Objects.toString(interfaceServerId), type);
        }
        return auth;
    }
}
