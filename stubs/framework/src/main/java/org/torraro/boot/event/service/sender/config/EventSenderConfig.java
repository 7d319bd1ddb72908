package org.torraro.boot.event.service.sender.config;

/**
 * Stand-in for the framework's event to send: its code, its data and the tenant it belongs to.
 */
public class EventSenderConfig {

    private final String eventCode;
    private final Object data;
    private final Long tenantId;

    public EventSenderConfig(Builder<?> builder) {
        this.eventCode = builder.eventCode;
        this.data = builder.data;
        this.tenantId = builder.tenantId;
    }

    public static <T> Builder<T> newBuilder() {
        return new Builder<>();
    }

    public String getEventCode() {
        return eventCode;
    }

    public Object getData() {
        return data;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public static final class Builder<T> {
        private String eventCode;
        private T data;
        private Long tenantId;

        private Builder() {
        }

        public Builder<T> eventCode(String eventCode) {
            this.eventCode = eventCode;
            return this;
        }

        public Builder<T> data(T data) {
            this.data = data;
            return this;
        }

        public Builder<T> tenantId(Long tenantId) {
            this.tenantId = tenantId;
            return this;
        }
    }
}
