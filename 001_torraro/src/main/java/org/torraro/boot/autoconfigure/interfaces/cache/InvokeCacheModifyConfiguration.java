package org.torraro.boot.autoconfigure.interfaces.cache;

import org.torraro.boot.admin.bus.publisher.annotation.EnableNoticePublisher;
import org.torraro.boot.interfaces.sdk.cache.notice.InterfaceCacheModifyNoticePublisher;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

/**
 * 清除缓存时的自动配置
 */
@ConditionalOnProperty(name = "torraro.interface.invoke.cache.clear-cache", matchIfMissing = true)
@Configuration
@EnableNoticePublisher(publisherPackages = {
        "org.torraro.boot.interfaces.sdk.cache"
}, publishers = {InterfaceCacheModifyNoticePublisher.class})
public class InvokeCacheModifyConfiguration {
}
