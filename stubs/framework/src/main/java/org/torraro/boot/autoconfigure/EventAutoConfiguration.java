package org.torraro.boot.autoconfigure;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.torraro.boot.event.service.listener.EventListener;
import org.torraro.boot.event.service.sender.EventSender;

/**
 * Stand-in for the framework's event auto-configuration: the in-process event sender over the application's
 * listener beans.
 */
@Configuration
public class EventAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public EventSender eventSender(ObjectProvider<EventListener> listeners) {
        return new EventSender(listeners);
    }
}
