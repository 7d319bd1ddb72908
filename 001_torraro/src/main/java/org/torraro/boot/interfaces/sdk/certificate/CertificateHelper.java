/*
 * Static reader for HTTPS certificate data held in Redis. Both public lookups go through buildKey,
 * which builds a hash key under the interface service's Redis database, and each reads one field:
 * the file content comes back as a byte array and the metadata as the nested Certificate bean. A
 * null ID returns before Redis is asked. For missing data, the content lookup returns null but the
 * metadata lookup returns an empty Certificate, so callers of getCertificate check its fields, not
 * the reference.
 */
package org.torraro.boot.interfaces.sdk.certificate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.lang3.ArrayUtils;
import org.torraro.boot.interfaces.sdk.cache.helper.RedisCacheHelper;
import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.KeyBuilderHelper;
import org.torraro.common.TorraRoService;

/**
 * HTTPS 证书获取
 * <p>
 * Certificates are kept by the platform in the Redis hash {@value #KEY}: the field
 * "certificate:{id}" holds the certificate's JSON ({@link Certificate}) and the field
 * "certificate_content:{id}" holds the certificate file's bytes.
 */
public class CertificateHelper {

    public static final String KEY = "hitf:config:CERTIFICATE";
    /**
     * Field patterns with one placeholder for the certificate ID, which buildKey supplies.
     */
    public static final String CERTIFICATE_MAP_KEY = "certificate:%s";
    public static final String CERTIFICATE_CONTENT_MAP_KEY = "certificate_content:%s";

    private CertificateHelper() {
    }

    /**
     * @param certificateId 证书ID
     * @return 证书文件内容, 无ID或无内容时为null
     */
    public static InputStream getCertificateBytes(Long certificateId) {
        if (certificateId == null) {
            return null;
        }
        byte[] content = RedisCacheHelper.doFetchHshSerial(buildKey(CERTIFICATE_CONTENT_MAP_KEY, certificateId), null);
        // A null or zero-length array is treated like a missing entry, so callers need only a null
        // check; each call wraps the bytes in a new stream.
        return ArrayUtils.isEmpty(content) ? null : new ByteArrayInputStream(content);
    }

    /**
     * @param certificateId 证书ID
     * @return 证书信息, 无ID或未配置时为空的证书信息
     */
    public static Certificate getCertificate(Long certificateId) {
        Certificate certificate = certificateId == null ? null
                : RedisCacheHelper.doFetch(buildKey(CERTIFICATE_MAP_KEY, certificateId), Certificate.class, null, null);
        // The result is never null: a null ID or a missing entry yields a Certificate whose fields
        // are all null.
        return certificate == null ? new Certificate() : certificate;
    }

    private static HshRedisKey buildKey(String hshKey, Long certificateId) {
        return KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(KEY)
                .hshKey(hshKey, certificateId)
                .buildHshRedisKey();
    }

    /**
     * 证书信息
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Certificate {

        private Long certificateId;

        private String certificatePassword;

        public Long getCertificateId() {
            return certificateId;
        }

        public void setCertificateId(Long certificateId) {
            this.certificateId = certificateId;
        }

        public String getCertificatePassword() {
            return certificatePassword;
        }

        public void setCertificatePassword(String certificatePassword) {
            this.certificatePassword = certificatePassword;
        }
    }
}
