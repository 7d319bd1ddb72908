/*
 * Holds the upload size limit and the nested pool settings bound under
 * torraro.boot.interface.file. It is re-created under Spring Cloud's refresh scope, and it
 * converts the size text to bytes with a 10 MB fallback.
 */
package org.torraro.boot.interfaces.file.config;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

/**
 * 配置文件大小限制
 */
@RefreshScope
@Component
@ConfigurationProperties(prefix = "torraro.boot.interface.file")
public class FileSizeConfig {

    private String maxFileSize;

    /**
     * 是否开启连接池
     */
    private Boolean enablePool = true;

    /**
     * The nested pool settings bind from the .pool sub-prefix, which is the same prefix
     * FilePoolProperties declares on itself.
     */
    private FilePoolProperties pool = new FilePoolProperties();

    public FilePoolProperties getPool() {
        return pool;
    }

    public void setPool(FilePoolProperties pool) {
        this.pool = pool;
    }

    public Boolean getEnablePool() {
        return enablePool;
    }

    public void setEnablePool(Boolean enablePool) {
        this.enablePool = enablePool;
    }

    public String getMaxFileSize() {
        return StringUtils.isBlank(maxFileSize) ? "10MB" : maxFileSize;
    }

    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * Parses digits followed by a two-character unit, so "512KB" gives 524,288 and "5mb" gives
     * 5,242,880. Any other two-character suffix, such as "2GB", counts as MB. Input that is too
     * short or not an integer, such as "10", "B" or "1.5MB", falls back to 10,485,760.
     */
    public long getSize() {
        if (StringUtils.isBlank(maxFileSize)) {
            return 1024 * 1024 * 10;
        }

        long number;
        try {
            String upperFileSize = maxFileSize.toUpperCase();
            number = Long.parseLong(upperFileSize.substring(0, upperFileSize.length() - 2));
            if (upperFileSize.endsWith("MB")) {
                return number * 1024 * 1024;
            } else if (upperFileSize.endsWith("KB")) {
                return number * 1024;
            } else {
                return number * 1024 * 1024;
            }
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            return 1024 * 1024 * 10;
        }
    }

}
