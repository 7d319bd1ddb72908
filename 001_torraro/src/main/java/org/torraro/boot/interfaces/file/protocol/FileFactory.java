/*
 * Collects every Spring bean that implements FileProtocolStrategy or FileProcessStrategy as the
 * container finishes initialising it. Each one is indexed by its targetType so callers can pick a
 * strategy by protocol code or by file suffix. A bean implementing both interfaces is registered
 * in both maps.
 */
package org.torraro.boot.interfaces.file.protocol;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.torraro.boot.interfaces.file.process.FileProcessStrategy;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

/**
 * Factory类，收集并提供文件协议策略和文件处理策略
 *
 */
@Component
public class FileFactory implements BeanPostProcessor {

    /**
     * 存放以协议为key的策略
     */
    private final Map<String, FileProtocolStrategy> fileProtocolStrategyMap = new HashMap<>(16);

    /**
     * 存放以文件名后缀为key的策略
     */
    private final Map<String, FileProcessStrategy> fileProcessStrategyMap = new HashMap<>(16);

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // A later bean with the same targetType replaces the earlier entry.
        if (bean instanceof FileProtocolStrategy) {
            FileProtocolStrategy fileProtocolStrategy = (FileProtocolStrategy) bean;
            this.fileProtocolStrategyMap.put(fileProtocolStrategy.targetType(), fileProtocolStrategy);
        }
        if (bean instanceof FileProcessStrategy) {
            FileProcessStrategy fileProcessStrategy = (FileProcessStrategy) bean;
            this.fileProcessStrategyMap.put(fileProcessStrategy.targetType(), fileProcessStrategy);
        }
        return bean;
    }

    /**
     * 通过协议名称获取文件策略
     *
     * @param protocol 协议编码{@link org.torraro.boot.interfaces.file.enums.FileProtocol}
     * @return 文件策略
     */
    public FileProtocolStrategy fileProtocolStrategy(String protocol) {
        // Exact, case-sensitive match; an unknown protocol gives null.
        return this.fileProtocolStrategyMap.get(protocol);
    }

    /**
     * 根据文件后缀获取处理策略，没有匹配时使用默认策略
     *
     * @param suffix 后缀名
     * @return 对应的处理方式
     */
    public FileProcessStrategy fileProcessStrategy(String suffix) {
        // The suffix is upper-cased before lookup, so "xml" looks up "XML". Only process
        // strategies whose targetType is upper case can be found this way. A null suffix looks up
        // the empty key.
        FileProcessStrategy fileProcessStrategy = fileProcessStrategyMap.get(Optional.ofNullable(suffix).orElse("").toUpperCase());
        if (Objects.isNull(fileProcessStrategy)) {
            // Gives null if no strategy registered the key "DEFAULT".
            return this.fileProcessStrategyMap.get("DEFAULT");
        }
        return fileProcessStrategy;
    }

}
