package org.torraro.interfaces.oauth.domain.entity;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.commons.lang3.StringUtils;
import org.torraro.interfaces.oauth.exception.InterfaceOauthException;

/**
 * Stand-in for the framework's authorization of a third-party server or interface, read as JSON from the
 * configuration cache. {@code authType} says how a request is authorised:
 * <ul>
 * <li>{@code NONE} (or empty): not at all;</li>
 * <li>{@code BASIC}: an {@code Authorization: Basic} header from {@code username} and {@code password};</li>
 * <li>{@code OAUTH2}: a bearer token fetched from {@code tokenUrl} with {@code grantType} ({@code client_credentials}
 * by default, or {@code password}), {@code clientId}, {@code clientSecret}, {@code scope} and, for the password grant,
 * {@code username} and {@code password}; a call answered as unauthorised is retried once with a new token;</li>
 * <li>{@code SOAP}: a WS-Security UsernameToken from {@code username} and {@code password} in the SOAP header,
 * {@code passwordType} {@code PasswordText} (default) or {@code PasswordDigest}.</li>
 * </ul>
 * {@code authJson} holds further settings as a JSON object, e.g. {@code unauthorizedDetector}: a JsonPath (REST) or
 * XPath (SOAP) that finds something in an answer that means "unauthorised".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpAuthorization {

    public static final String BASIC = "BASIC";
    public static final String OAUTH2 = "OAUTH2";
    public static final String SOAP = "SOAP";

    private String authType;
    private String username;
    private String password;
    private String passwordType;
    private String grantType;
    private String tokenUrl;
    private String clientId;
    private String clientSecret;
    private String scope;
    private String authJson;

    /**
     * Only a fetched token can get stale, so only OAUTH2 retries an unauthorised answer.
     */
    public boolean isRetryable() {
        return OAUTH2.equalsIgnoreCase(authType);
    }

    /**
     * The settings of {@code authJson} as texts; empty, never null, when there are none.
     */
    public Map<String, String> getAuthJsonMap(ObjectMapper objectMapper) {
        Map<String, String> map = new LinkedHashMap<>();
        if (StringUtils.isBlank(authJson)) {
            return map;
        }
        try {
            objectMapper.readTree(authJson).fields().forEachRemaining(field -> {
                JsonNode value = field.getValue();
                map.put(field.getKey(), value.isValueNode() ? value.asText() : value.toString());
            });
        } catch (IOException e) {
            throw new InterfaceOauthException("auth json is not a JSON object: " + authJson, e);
        }
        return map;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(String passwordType) {
        this.passwordType = passwordType;
    }

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getAuthJson() {
        return authJson;
    }

    public void setAuthJson(String authJson) {
        this.authJson = authJson;
    }
}
