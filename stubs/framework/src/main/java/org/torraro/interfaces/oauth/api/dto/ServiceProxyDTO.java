package org.torraro.interfaces.oauth.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Stand-in for the framework's HTTP proxy of a third-party server, read as JSON from the configuration cache.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceProxyDTO {

    private String proxyHost;
    private Integer proxyPort;
    private String proxyUsername;
    private String proxyPassword;

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }
}
