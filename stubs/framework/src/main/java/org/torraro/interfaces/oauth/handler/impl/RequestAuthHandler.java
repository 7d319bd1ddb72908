package org.torraro.interfaces.oauth.handler.impl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.torraro.interfaces.oauth.api.dto.InterfaceContextDTO;
import org.torraro.interfaces.oauth.domain.entity.HttpAuthorization;
import org.torraro.interfaces.oauth.exception.InterfaceOauthException;

/**
 * Stand-in for the framework's request authorization (see {@link HttpAuthorization} for the types). OAUTH2 tokens
 * are fetched from the token URL as a form post, kept until {@code expires_in} runs out, and fetched anew when the
 * caller asks to refresh; the token answer is handed to the callback.
 */
public class RequestAuthHandler {

    private final ObjectMapper objectMapper;
    private final CloseableHttpClient tokenClient = HttpClientBuilder.create().useSystemProperties().build();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();

    public RequestAuthHandler(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public void buildRequestAuthorization(HttpClientBuilder clientBuilder, RequestBuilder requestBuilder,
                                          HttpAuthorization httpAuthorization, InterfaceContextDTO interfaceContext,
                                          boolean refreshFlag, Consumer<Object> callback) throws IOException {
        if (httpAuthorization == null || StringUtils.isBlank(httpAuthorization.getAuthType())) {
            return;
        }
        if (HttpAuthorization.BASIC.equalsIgnoreCase(httpAuthorization.getAuthType())) {
            String credentials = StringUtils.defaultString(httpAuthorization.getUsername()) + ":"
                    + StringUtils.defaultString(httpAuthorization.getPassword());
            requestBuilder.setHeader(HttpHeaders.AUTHORIZATION,
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        } else if (HttpAuthorization.OAUTH2.equalsIgnoreCase(httpAuthorization.getAuthType())) {
            String key = String.join("|", httpAuthorization.getTokenUrl(), httpAuthorization.getGrantType(),
                    httpAuthorization.getClientId(), httpAuthorization.getUsername(), httpAuthorization.getScope());
            Token token = tokens.get(key);
            if (refreshFlag || token == null || token.expiresAt < System.currentTimeMillis()) {
                token = fetchToken(httpAuthorization);
                tokens.put(key, token);
            }
            requestBuilder.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + token.accessToken);
            callback.accept(token.answer);
        }
    }

    private Token fetchToken(HttpAuthorization authorization) throws IOException {
        if (StringUtils.isBlank(authorization.getTokenUrl())) {
            throw new InterfaceOauthException("oauth2 token url cannot be null.");
        }
        String grantType = StringUtils.defaultIfBlank(authorization.getGrantType(), "client_credentials");
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("grant_type", grantType));
        addIfPresent(form, "client_id", authorization.getClientId());
        addIfPresent(form, "client_secret", authorization.getClientSecret());
        addIfPresent(form, "scope", authorization.getScope());
        if ("password".equals(grantType)) {
            addIfPresent(form, "username", authorization.getUsername());
            addIfPresent(form, "password", authorization.getPassword());
        }
        HttpPost post = new HttpPost(authorization.getTokenUrl());
        post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
        try (CloseableHttpResponse response = tokenClient.execute(post)) {
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            int status = response.getStatusLine().getStatusCode();
            Map<String, Object> answer = status / 100 == 2 && StringUtils.isNotBlank(body)
                    ? objectMapper.readValue(body, new TypeReference<Map<String, Object>>() {
                    }) : null;
            if (answer == null || answer.get("access_token") == null) {
                throw new InterfaceOauthException("oauth2 token request failed with status " + status + ": " + body);
            }
            Object expiresIn = answer.get("expires_in");
            long lifetime = expiresIn == null ? Long.MAX_VALUE / 2 : Long.parseLong(Objects.toString(expiresIn)) * 1000L;
            return new Token(Objects.toString(answer.get("access_token")), System.currentTimeMillis() + lifetime, answer);
        }
    }

    private static void addIfPresent(List<NameValuePair> form, String name, String value) {
        if (StringUtils.isNotBlank(value)) {
            form.add(new BasicNameValuePair(name, value));
        }
    }

    private static final class Token {
        private final String accessToken;
        private final long expiresAt;
        private final Map<String, Object> answer;

        private Token(String accessToken, long expiresAt, Map<String, Object> answer) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
            this.answer = answer;
        }
    }
}
