package org.torraro.boot.admin.bus.publisher;

import java.util.Map;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;
import org.torraro.boot.admin.bus.publisher.annotation.EnableNoticePublisher;

/**
 * Stand-in for the framework's registrar of notice publishing: registers the notice bus and one publisher bean per
 * interface named by {@link EnableNoticePublisher}.
 */
public class NoticePublisherRegistrar implements ImportBeanDefinitionRegistrar {

    @Override
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        Map<String, Object> attributes = metadata.getAnnotationAttributes(EnableNoticePublisher.class.getName());
        String[] packages = (String[]) attributes.get("publisherPackages");
        if (!registry.containsBeanDefinition(NoticeBus.BEAN_NAME)) {
            registry.registerBeanDefinition(NoticeBus.BEAN_NAME, BeanDefinitionBuilder.genericBeanDefinition(NoticeBus.class)
                    .setAutowireMode(AbstractBeanDefinition.AUTOWIRE_CONSTRUCTOR).getBeanDefinition());
        }
        for (Class<?> publisher : (Class<?>[]) attributes.get("publishers")) {
            @SuppressWarnings("unchecked")
            BeanDefinition definition = BeanDefinitionBuilder.genericBeanDefinition((Class<Object>) publisher,
                    () -> ((BeanFactory) registry).getBean(NoticeBus.class).publisher(publisher, packages)).getBeanDefinition();
            definition.setPrimary(true);
            registry.registerBeanDefinition(publisher.getName() + "#noticePublisher", definition);
        }
    }
}
