/*
 * Wraps one Connection and sends upload and download calls to the IPoolOperation registered for
 * that connection's type, looked up through the bean post processor. Each call asks that
 * registered operation for a fresh instance bound to the connection by calling init. It then calls
 * the file method on that instance, so per-call state such as the file pattern is not shared
 * between calls.
 */
package org.torraro.boot.interfaces.infra.pool;

import io.pelnetro.core.exception.CommonException;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.torraro.boot.interfaces.file.config.FileSizeConfig;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.file.protocol.FileFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoolOperationManager {

    private final Logger logger = LoggerFactory.getLogger(PoolOperationManager.class);

    private final Connection connection;

    private final HitfPoolBeanPostProcessor poolBeanPostProcessor;

    public PoolOperationManager(Connection connection, HitfPoolBeanPostProcessor poolBeanPostProcessor) {
        this.connection = connection;
        this.poolBeanPostProcessor = poolBeanPostProcessor;
    }

    public Connection getConnection() {
        return connection;
    }

    public void uploadFile(String lastPathname, String lastFilename, Integer cover, InputStream inputStream) {
        // The registered bean is only used as a factory here, and the instance returned by init is
        // the one bound to this connection's channel.
        IPoolOperation poolOperation = poolBeanPostProcessor.getPoolOperation(connection.getType());
        poolOperation = (IPoolOperation) poolOperation.init(connection);
        poolOperation.uploadFile(lastPathname, lastFilename, cover, inputStream);
    }

    public List<String> downloadFile(FileConfigDTO configDTO, FileFactory fileFactory, FileSizeConfig fileConfig) {
        IPoolOperation poolOperation = getPoolOperation();
        // An empty or null file name becomes ".*", which matches any name. The pattern is set on
        // the instance just created, so it applies only to this download.
        poolOperation.withPattern(Pattern.compile(StringUtils.isNotEmpty(configDTO.getFileName()) ? configDTO.getFileName() : ".*"));
        return poolOperation.downloadFile(configDTO, fileFactory, fileConfig);
    }

    private IPoolOperation getPoolOperation() {
        // Fails early with a clear message rather than failing later on connection.getType().
        if (connection == null) {
            throw new CommonException("connection is null, can't get pool operation");
        }
        logger.info("start download sftp file from connection {}", connection.toString());
        IPoolOperation poolOperation = poolBeanPostProcessor.getPoolOperation(connection.getType());
        poolOperation = (IPoolOperation) poolOperation.init(connection);
        return poolOperation;
    }

}
