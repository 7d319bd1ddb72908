/*
 * Reads and uploads files over FTP or SFTP for the protocol strategies, with optional connection
 * pooling. read and upload name a pool after the hash of the protocol JSON. buildPool turns that
 * JSON, plus the DTO's protocol and tenant, into a pool configuration. init registers that
 * configuration with the pool manager and borrows a connection, wrapped in a PoolOperationManager.
 * Each borrowed connection is handed back to its named pool in a finally block. With pooling
 * switched off, read skips the pool and passes the built configuration, stored on the DTO, to
 * SFTPUtils or FTPUtils.
 */
package org.torraro.boot.interfaces.file.protocol;

import com.google.common.base.Strings;

import io.pelnetro.core.exception.CommonException;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.torraro.boot.file.FileClient;
import org.torraro.boot.interfaces.file.config.FilePoolProperties;
import org.torraro.boot.interfaces.file.config.FileSizeConfig;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.infra.pool.Connection;
import org.torraro.boot.interfaces.infra.pool.FileConnectionPoolManager;
import org.torraro.boot.interfaces.infra.pool.FileTransType;
import org.torraro.boot.interfaces.infra.pool.HitfPoolBeanPostProcessor;
import org.torraro.boot.interfaces.infra.pool.HitfPoolConfiguration;
import org.torraro.boot.interfaces.infra.pool.PoolOperationManager;
import org.torraro.boot.interfaces.infra.utils.FTPUtils;
import org.torraro.boot.interfaces.infra.utils.SFTPUtils;
import org.torraro.core.util.JsonUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Client 模板，读文件及初始化
 *
 */
@Component
public class ClientTemplate {

    private final Logger logger = LoggerFactory.getLogger(ClientTemplate.class);

    private final FileConnectionPoolManager connectionPoolManager;
    private final HitfPoolBeanPostProcessor poolBeanPostProcessor;
    private final FileClient fileClient;
    private final FileSizeConfig fileConfig;

    @Autowired
    public ClientTemplate(FileConnectionPoolManager connectionPoolManager, HitfPoolBeanPostProcessor poolBeanPostProcessor,
                          FileClient fileClient, FileSizeConfig fileConfig) {
        this.connectionPoolManager = connectionPoolManager;
        this.poolBeanPostProcessor = poolBeanPostProcessor;
        this.fileClient = fileClient;
        this.fileConfig = fileConfig;
    }

    /**
     * Loads the configuration into the manager before borrowing, so the named pool exists when
     * getConnection runs. The wait for a connection is the configuration's connection timeout.
     */
    private PoolOperationManager init(FileConfigDTO configDTO, String poolName) {
        // 构建连接池配置信息
        HitfPoolConfiguration hitfPoolConfiguration = this.buildPool(configDTO, poolName, fileClient);
        this.connectionPoolManager.load(Collections.singletonList(hitfPoolConfiguration));
        Connection connection = connectionPoolManager.getConnection(poolName, hitfPoolConfiguration.getConnTimeOut());
        this.logger.info("File Protocol get connection {} from {}", connection, poolName);
        return new PoolOperationManager(connection, poolBeanPostProcessor);
    }

    /**
     * Pool type, name, tenant and client are set after parsing, so these come from the arguments
     * rather than from the JSON. The shared pool properties from FileSizeConfig are applied last.
     */
    public HitfPoolConfiguration buildPool(FileConfigDTO configDTO, String poolName, FileClient fileClient) {
        try{
            // --解析出ProtocolJson
            HitfPoolConfiguration hitfPoolConfiguration = JsonUtils.fromJson(configDTO.getProtocolJson(), HitfPoolConfiguration.class);
            hitfPoolConfiguration.setPoolType(configDTO.getProtocol());
            hitfPoolConfiguration.setPoolName(poolName);
            hitfPoolConfiguration.setTenantId(configDTO.getTenantId());
            hitfPoolConfiguration.setFileClient(fileClient);

            // 设置配置信息
            FilePoolProperties filePoolProperties = fileConfig.getPool();
            filePoolProperties.applyFileProperties(hitfPoolConfiguration);
            return hitfPoolConfiguration;
        }catch (CommonException e){
            throw e;
        }catch (Exception e){
            throw new CommonException(e);
        }
    }


    public List<String> read(FileConfigDTO configDTO, FileFactory fileFactory) {
        String poolName = "pool-";
        // 连接池开关
        if(fileConfig.getEnablePool() == null || fileConfig.getEnablePool()){
            PoolOperationManager poolOperationManager = null;
            try {
                // Equal protocol JSON strings give the same name and so share one pool: two
                // configurations with identical JSON both use "pool-" followed by that JSON's
                // hash. A null JSON is hashed as an empty string.
                poolName += Strings.nullToEmpty(configDTO.getProtocolJson()).hashCode();

                poolOperationManager = this.init(configDTO, poolName);
                return poolOperationManager.downloadFile(configDTO, fileFactory, this.fileConfig);
            } finally {
                // Null when init failed before a connection was wrapped; in that case there is
                // nothing to hand back to the pool.
                if (poolOperationManager != null) {
                    this.connectionPoolManager.close(poolName, poolOperationManager.getConnection());
                }
            }

        }
        else{
            // 不使用连接池，直接构建连接配置
            HitfPoolConfiguration pool = this.buildPool(configDTO, poolName, fileClient);
            configDTO.setHitfPoolConfiguration(pool);
            // Only the exact protocol value "SFTP" goes to SFTPUtils; every other value, including
            // null, falls through to FTPUtils.
            if(FileTransType.SFTP.name().equals(configDTO.getProtocol())){
                return SFTPUtils.downloadFile(configDTO, fileFactory, this.fileConfig);
            }else{
                return FTPUtils.downloadFile(configDTO, fileFactory, this.fileConfig);
            }
        }

    }

    /**
     * Always goes through the pool, whatever the pool switch says.
     */
    public void upload(FileConfigDTO configDTO, InputStream inputStream) {
        String poolName = "pool-";
        PoolOperationManager poolOperationManager = null;
        try {
            poolName += Strings.nullToEmpty(configDTO.getProtocolJson()).hashCode();

            poolOperationManager = this.init(configDTO, poolName);
            poolOperationManager.uploadFile(configDTO.getPath(), configDTO.getFileName(), 1, inputStream);
        } finally {
            if (poolOperationManager != null) {
                this.connectionPoolManager.close(poolName, poolOperationManager.getConnection());
            }
        }
    }
}
