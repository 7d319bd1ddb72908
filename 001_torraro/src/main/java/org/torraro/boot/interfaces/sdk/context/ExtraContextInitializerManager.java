/*
 * Spring component that gets every ExtraContextInitializer bean through an ObjectProvider on each
 * call, not once at construction, and returns them in order.
 */
package org.torraro.boot.interfaces.sdk.context;

import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;

/**
 * 附加信息初始化器管理
 */
@Component
public class ExtraContextInitializerManager {

    private final ObjectProvider<ExtraContextInitializer> initializers;

    public ExtraContextInitializerManager(ObjectProvider<ExtraContextInitializer> initializers) {
        this.initializers = initializers;
    }

    /**
     * @return 所有初始化器, 按 Order 排序, 无则为空
     */
    public Collection<ExtraContextInitializer> getAllInitializers() {
        // Collectors.toList builds a new list on each call, so a caller may change it without
        // touching the provider.
        return initializers.orderedStream().collect(Collectors.toList());
    }
}
