package org.torraro.starter.interfaces.intercept;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torraro.starter.interfaces.config.InvokeEncryptionProperties;

/**
 * Stand-in for the framework's HTTP client interceptor that decrypts the body of an incoming answer with the
 * configured algorithm and key. A body that is no cipher text of that key (an error page, say) is left as it came.
 */
public class InvokeEncryptionHttpClientResponseInterceptor implements HttpResponseInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(InvokeEncryptionHttpClientResponseInterceptor.class);

    private final InvokeEncryptionProperties properties;

    public InvokeEncryptionHttpClientResponseInterceptor(InvokeEncryptionProperties properties) {
        this.properties = properties;
    }

    @Override
    public void process(HttpResponse response, HttpContext context) throws IOException {
        HttpEntity entity = response.getEntity();
        if (!Boolean.TRUE.equals(properties.getEnabled()) || entity == null) {
            return;
        }
        ContentType contentType = ContentType.get(entity);
        Charset charset = contentType == null || contentType.getCharset() == null ? StandardCharsets.UTF_8 : contentType.getCharset();
        String body = EntityUtils.toString(entity, charset);
        ContentType plainType = contentType == null ? ContentType.TEXT_PLAIN : contentType.withCharset(charset);
        String plain;
        try {
            plain = body.isEmpty() ? body : properties.getAlgorithm().decrypt(body, properties.getEncryptKey());
        } catch (IllegalArgumentException e) {
            LOGGER.warn("answer is not encrypted with {}, left as it came: {}", properties.getAlgorithm(), e.getMessage());
            plain = body;
        }
        response.setEntity(new StringEntity(plain, plainType));
    }
}
