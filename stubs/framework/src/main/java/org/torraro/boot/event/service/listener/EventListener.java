package org.torraro.boot.event.service.listener;

import org.torraro.boot.event.service.sender.config.EventSenderConfig;

/**
 * Stand-in for the framework's event listener: a bean that receives the events of its code.
 */
public interface EventListener {

    String eventCode();

    void onEvent(EventSenderConfig event);
}
