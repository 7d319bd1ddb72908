package org.torraro.boot.interfaces.infra.enums;

/**
 * 日志对象传输模式枚举
 */
public enum LogTransportMode {
    /**
     * direct
     * feign远程调用
     * mq队列
     * redis队列
     *
     * direct transport log to db, only use when direct url invoke
     *
     * feign transport log to db, only use when sdk invoke
     *
     * mq transport, first transport to MQ, then MQ listen to consume message store log to db
     *
     * redis queue transport
     */
    DIRECT("direct", "direct transport log to db, only use when direct url invoke"),
    FEIGN("feign", "feign transport log to db, only use when sdk invoke"),
    MQ("mq", "mq transport, first transport to MQ, then MQ listen to consume message store log to db"),
    REDIS("redis", "redis queue transport");

    private String transportMode;
    private String desc;

    LogTransportMode(String transportMode, String desc) {
        this.transportMode = transportMode;
        this.desc = desc;
    }

    public String getTransportMode() {
        return this.transportMode;
    }

    /**
     * This changes the value for every user of the constant in the JVM, not per call.
     */
    public void setTransportMode(String transportMode) {
        this.transportMode = transportMode;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
