package org.torraro.boot.alert.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.torraro.boot.alert.vo.InboundMessage;

/**
 * Stand-in for the framework's alert client: an alert is logged and published as an application event (a
 * {@code PayloadApplicationEvent<InboundMessage>}) for the application's listeners.
 */
public class AlertMessageHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlertMessageHandler.class);

    private final ApplicationEventPublisher publisher;

    public AlertMessageHandler(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    public void sendMessage(InboundMessage message) {
        LOGGER.warn("alert {}", message);
        publisher.publishEvent(message);
    }
}
