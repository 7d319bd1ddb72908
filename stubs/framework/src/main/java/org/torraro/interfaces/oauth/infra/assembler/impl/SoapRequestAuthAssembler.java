package org.torraro.interfaces.oauth.infra.assembler.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.UUID;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.util.HtmlUtils;
import org.torraro.interfaces.oauth.domain.entity.HttpAuthorization;

/**
 * Stand-in for the framework's SOAP authorization: the WS-Security header (a UsernameToken with nonce and creation
 * time) of an authorization of type {@code SOAP}; no header for any other type.
 */
public final class SoapRequestAuthAssembler {

    private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    private static final String TOKEN_PROFILE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#";
    private static final String BASE64_BINARY = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";
    private static final String PASSWORD_DIGEST = "PasswordDigest";
    private static final SecureRandom RANDOM = new SecureRandom();

    private SoapRequestAuthAssembler() {
    }

    public static String generateSecurity(HttpAuthorization httpAuthorization, ObjectMapper objectMapper) {
        if (httpAuthorization == null || !HttpAuthorization.SOAP.equalsIgnoreCase(httpAuthorization.getAuthType())) {
            return null;
        }
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        String created = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        String password = StringUtils.defaultString(httpAuthorization.getPassword());
        boolean digest = PASSWORD_DIGEST.equalsIgnoreCase(StringUtils.substringAfterLast("#" + httpAuthorization.getPasswordType(), "#"));
        if (digest) {
            password = Base64.getEncoder().encodeToString(sha1(nonce, created, password));
        }
        return "<wsse:Security xmlns:wsse=\"" + WSSE + "\" xmlns:wsu=\"" + WSU + "\">"
                + "<wsse:UsernameToken wsu:Id=\"UsernameToken-" + UUID.randomUUID() + "\">"
                + "<wsse:Username>" + HtmlUtils.htmlEscape(StringUtils.defaultString(httpAuthorization.getUsername())) + "</wsse:Username>"
                + "<wsse:Password Type=\"" + TOKEN_PROFILE + (digest ? PASSWORD_DIGEST : "PasswordText") + "\">"
                + HtmlUtils.htmlEscape(password) + "</wsse:Password>"
                + "<wsse:Nonce EncodingType=\"" + BASE64_BINARY + "\">" + Base64.getEncoder().encodeToString(nonce) + "</wsse:Nonce>"
                + "<wsu:Created>" + created + "</wsu:Created>"
                + "</wsse:UsernameToken></wsse:Security>";
    }

    private static byte[] sha1(byte[] nonce, String created, String password) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(nonce);
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            sha1.update(password.getBytes(StandardCharsets.UTF_8));
            return sha1.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
