package org.torraro.starter.interfaces.intercept;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.torraro.starter.interfaces.config.InvokeEncryptionProperties;

/**
 * Stand-in for the framework's HTTP client interceptor that encrypts the body of an outgoing request with the
 * configured algorithm and key; the content type stays.
 */
public class InvokeEncryptionHttpClientRequestInterceptor implements HttpRequestInterceptor {

    private final InvokeEncryptionProperties properties;

    public InvokeEncryptionHttpClientRequestInterceptor(InvokeEncryptionProperties properties) {
        this.properties = properties;
    }

    @Override
    public void process(HttpRequest request, HttpContext context) throws IOException {
        if (!Boolean.TRUE.equals(properties.getEnabled()) || !(request instanceof HttpEntityEnclosingRequest)) {
            return;
        }
        HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
        HttpEntity entity = enclosingRequest.getEntity();
        if (entity == null) {
            return;
        }
        ContentType contentType = ContentType.get(entity);
        Charset charset = contentType == null || contentType.getCharset() == null ? StandardCharsets.UTF_8 : contentType.getCharset();
        String plain = EntityUtils.toString(entity, charset);
        String encrypted = properties.getAlgorithm().encrypt(plain, properties.getEncryptKey());
        enclosingRequest.setEntity(new StringEntity(encrypted, contentType == null ? ContentType.TEXT_PLAIN : contentType.withCharset(charset)));
    }
}
