package org.torraro.boot.interfaces.infra.pool;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.stereotype.Component;
import org.torraro.boot.file.FileClient;

/**
 * 文件连接池配置，由文件接口的协议配置 JSON 与 FilePoolProperties 组成。Equal configurations
 * (the file client left out) are equal, so FileConnectionPoolManager keeps the pool it has.
 * The bean is only the one the pool prototypes are injected with.
 */
@Data
@Component
@JsonIgnoreProperties(ignoreUnknown = true)
public class HitfPoolConfiguration {

    /**
     * 连接池类型：FTP、SFTP
     */
    private String poolType;
    private String poolName;
    private Long tenantId;
    @JsonIgnore
    @EqualsAndHashCode.Exclude
    private FileClient fileClient;

    private String host;
    private int port;
    private String username;
    private String password;
    /**
     * SFTP 私钥文件的地址
     */
    private String privateKey;
    private String passphrase;

    private String controlEncoding;
    /**
     * FTP 模式：active，其余为被动模式
     */
    private String ftpMode;
    private Integer fileType;

    private int minConnections;
    private int maxConnections;
    private int initConnections;
    private int maxActiveConnections;

    private long connRetryTime;
    private long connTimeOut;
    private long connectionTimeOut;
    private int soTimeout;
    private long cacheTimeOut;
    private long lazyCheck;
    private long periodCheck;
    private long periodCheckCache;

    private boolean currentConnection;
    private boolean checkPool;
}
