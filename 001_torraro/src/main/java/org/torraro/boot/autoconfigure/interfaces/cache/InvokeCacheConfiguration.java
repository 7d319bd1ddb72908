/*
 * Holds the default cache size and the enum whose constants name the interface caches.
 * InvokeCachePostProcessor turns every constant into a lazily created cache bean, and
 * InvokeCacheFactoryBean falls back to DEFAULT_MAXIMUM_SIZE when no positive maximum is
 * configured.
 */
package org.torraro.boot.autoconfigure.interfaces.cache;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Configuration;

/**
 * 接口服务调用，相关缓存配置
 */
@Configuration
public class InvokeCacheConfiguration implements BeanPostProcessor {

    public static final int DEFAULT_MAXIMUM_SIZE = 256;

    public static final int DEFAULT_TTL = 180;

    /**
     * Each constant becomes a bean named in camel case with Cache appended:
     * INTERFACE_PM_VALUE_LINE becomes interfacePmValueLineCache and CONFIG becomes configCache.
     * Renaming a constant therefore renames its bean.
     */
    public enum InterfaceInvokeCacheEnum implements CacheEntry {
        INTERFACE, INTERFACE_SERVER, INTERFACE_COMPOSITE_APP, INTERFACE_COMPOSITE_APP_INSTANCE, INTERFACE_COMPOSITE_APP_INVOKE,
        INTERFACE_AUTH_CONFIG, INTERFACE_CLIENT_AUTH, INTERFACE_CLIENT_AUTH_ALL, INTERFACE_ROLE_AUTH, INTERFACE_CLIENT_ROLE_AUTH,
        INTERFACE_MONITOR, INTERFACE_DOCUMENT, INTERFACE_DOCUMENT_ALL, INTERFACE_DATASOURCE, INTERFACE_FILE_CONF,
        INTERFACE_PM_FIELD, INTERFACE_PM_VALUE_LINE, INTERFACE_PM_VALUE_LINE_ALL,
        INTERFACE_PM_VALUE_DATA, INTERFACE_PM_VALUE_DATA_ALL, INTERFACE_PM_VALUE_EXPR, INTERFACE_PM_VALUE_EXPR_ALL,
        AUTH_CONFIG, DESENSITIZE_RULE, PERMISSION, PACKET_ENCRYPT,
        BIZ_OBJECT, SERVICE_PROXY, DRIVER_SESSION, TENANT, CONFIG,
    }

    /**
     * Marker interface. Only enums implementing it under org.torraro.boot.autoconfigure.interfaces
     * are turned into cache beans.
     */
    public interface CacheEntry {

    }
}
