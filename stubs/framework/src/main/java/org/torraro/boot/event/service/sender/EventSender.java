package org.torraro.boot.event.service.sender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.torraro.boot.event.service.listener.EventListener;
import org.torraro.boot.event.service.sender.config.EventSenderConfig;

/**
 * Stand-in for the framework's event sender, an in-process bus: an event goes at once to every listener of its
 * code. A failing listener is logged and does not stop the others or the sender.
 */
public class EventSender {

    private static final Logger LOGGER = LoggerFactory.getLogger(EventSender.class);

    private final ObjectProvider<EventListener> listeners;

    public EventSender(ObjectProvider<EventListener> listeners) {
        this.listeners = listeners;
    }

    public void fireEvent(EventSenderConfig event) {
        LOGGER.debug("event {} of tenant {} fired", event.getEventCode(), event.getTenantId());
        listeners.orderedStream().filter(listener -> listener.eventCode().equals(event.getEventCode())).forEach(listener -> {
            try {
                listener.onEvent(event);
            } catch (RuntimeException e) {
                LOGGER.error("event {} failed in listener {}", event.getEventCode(), listener, e);
            }
        });
    }
}
