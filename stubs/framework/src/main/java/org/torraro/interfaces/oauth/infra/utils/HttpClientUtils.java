package org.torraro.interfaces.oauth.infra.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.torraro.interfaces.oauth.api.dto.ServiceProxyDTO;
import org.springframework.util.StreamUtils;
import org.torraro.interfaces.oauth.exception.InterfaceOauthException;

/**
 * Stand-in for the framework's HTTP client factory. The clients share pooled connection managers, one per set of
 * certificates, so a client may be closed while its answer is still read. With the HTTPS flag, the server
 * certificate (X.509, PEM or DER) is the trust store ({@code ONE_WAY_AUTH}, {@code TWO_WAY_AUTH}; else the system's)
 * and the client certificate (PKCS#12 with its password) the key store ({@code TWO_WAY_AUTH_SIMPLE},
 * {@code TWO_WAY_AUTH}). A proxy with a user name gets its credentials.
 */
public final class HttpClientUtils {

    private static final String DEFAULT_MANAGER = "";
    private static final Map<String, PoolingHttpClientConnectionManager> MANAGERS = new ConcurrentHashMap<>();

    private HttpClientUtils() {
    }

    public static HttpClientBuilder buildHttpClientBuilder(Boolean httpsFlag, InputStream serverCertificate, String url,
                                                           String httpsAuthType, InputStream clientCertificate,
                                                           String clientCertificatePassword, ServiceProxyDTO serviceProxy) {
        PoolingHttpClientConnectionManager manager;
        if (Boolean.TRUE.equals(httpsFlag) && StringUtils.startsWithIgnoreCase(url, "https")) {
            byte[] trust = "TWO_WAY_AUTH_SIMPLE".equals(httpsAuthType) ? null : read(serverCertificate);
            byte[] key = "ONE_WAY_AUTH".equals(httpsAuthType) ? null : read(clientCertificate);
            String id = digest(trust, key, clientCertificatePassword);
            manager = MANAGERS.computeIfAbsent(id, k -> newManager(sslContext(trust, key, clientCertificatePassword)));
        } else {
            manager = MANAGERS.computeIfAbsent(DEFAULT_MANAGER, k -> newManager(SSLContexts.createSystemDefault()));
        }
        HttpClientBuilder builder = HttpClientBuilder.create().setConnectionManager(manager).setConnectionManagerShared(true);
        if (serviceProxy != null && StringUtils.isNotBlank(serviceProxy.getProxyHost())) {
            int port = serviceProxy.getProxyPort() == null ? 80 : serviceProxy.getProxyPort();
            builder.setProxy(new HttpHost(serviceProxy.getProxyHost(), port));
            if (StringUtils.isNotBlank(serviceProxy.getProxyUsername())) {
                BasicCredentialsProvider credentials = new BasicCredentialsProvider();
                credentials.setCredentials(new AuthScope(serviceProxy.getProxyHost(), port),
                        new UsernamePasswordCredentials(serviceProxy.getProxyUsername(), serviceProxy.getProxyPassword()));
                builder.setDefaultCredentialsProvider(credentials);
            }
        }
        return builder;
    }

    private static PoolingHttpClientConnectionManager newManager(SSLContext sslContext) {
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new SSLConnectionSocketFactory(sslContext))
                .build());
        manager.setMaxTotal(200);
        manager.setDefaultMaxPerRoute(50);
        return manager;
    }

    private static SSLContext sslContext(byte[] trust, byte[] key, String keyPassword) {
        try {
            SSLContextBuilder builder = SSLContexts.custom();
            if (trust != null) {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                int i = 0;
                for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(trust))) {
                    trustStore.setCertificateEntry("server-" + i++, certificate);
                }
                builder.loadTrustMaterial(trustStore, null);
            }
            if (key != null) {
                char[] password = keyPassword == null ? new char[0] : keyPassword.toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(new ByteArrayInputStream(key), password);
                builder.loadKeyMaterial(keyStore, password);
            }
            return builder.build();
        } catch (GeneralSecurityException | IOException e) {
            throw new InterfaceOauthException("certificate cannot be loaded: " + e.getMessage(), e);
        }
    }

    private static byte[] read(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            return StreamUtils.copyToByteArray(inputStream);
        } catch (IOException e) {
            throw new InterfaceOauthException("certificate cannot be read: " + e.getMessage(), e);
        }
    }

    private static String digest(byte[] trust, byte[] key, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (byte[] part : new byte[][]{trust, key, password == null ? null : password.getBytes(StandardCharsets.UTF_8)}) {
                sha.update(part == null ? new byte[]{0} : part);
                sha.update((byte) '|');
            }
            return Base64.getEncoder().encodeToString(sha.digest());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
