package org.torraro.interfaces.oauth.infra.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Stand-in for the framework's timeouts (ms) of third-party HTTP calls, bound from {@code torraro.interface.http}.
 */
@ConfigurationProperties(prefix = "torraro.interface.http")
public class InterfaceHttpConnectionProperties {

    private int connectTimeout = 30000;
    private int socketTimeout = 60000;
    private int connectionRequestTimeout = 30000;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getConnectionRequestTimeout() {
        return connectionRequestTimeout;
    }

    public void setConnectionRequestTimeout(int connectionRequestTimeout) {
        this.connectionRequestTimeout = connectionRequestTimeout;
    }
}
