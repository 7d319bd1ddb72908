/*
 * Supplies FTP connections to the shared pool logic. The Spring bean is registered under the FTP
 * type and acts as a factory: initPool builds a separate pool outside Spring for each
 * configuration and fills it through init. newConnection opens and logs in an FTPClient from the
 * configuration, isValid probes a client with NOOP, and closeConn logs out and disconnects.
 * destroy closes the free and cached connections and marks the pool inactive so that its timers
 * stop.
 */
package org.torraro.boot.interfaces.infra.pool;

import io.netty.util.CharsetUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 封装此类是为了实现ftp连接池
 * </p>
 *
 */
@Component
public class FtpPool extends FileConnectionPool implements IConnectionPool {

    private static final Logger logger = LoggerFactory.getLogger(FtpPool.class);

    /**
     * 类和类型匹配
     *
     * @return String
     */
    @Override
    public String type() {
        return FileTransType.FTP.name();
    }

    /**
     * 初始化连接池
     *
     * @param hitfPoolConfiguration HitfPoolConfiguration
     * @return FtpPool
     */
    @Override
    public FtpPool initPool(HitfPoolConfiguration hitfPoolConfiguration) {
        FtpPool connectionPool = new FtpPool();
        // The new pool is not created by Spring, so its configuration is assigned directly instead
        // of through the autowired setter.
        connectionPool.hitfPoolConfiguration = hitfPoolConfiguration;
        connectionPool.init();
        return connectionPool;
    }

    /**
     * <p>
     * 关闭空闲连接池
     * </p>
     */
    @Override
    public synchronized void destroy() {
        // Only free and cached connections are closed; ones in the active list are left to their
        // holders.
        for (Connection c : freeConnection) {
            closeConn(c);
        }
        for (Connection c : cacheConnection) {
            closeConn(c);
        }
        cacheConnection.clear();
        freeConnection.clear();
        isActive = false;
        contActive = new AtomicInteger(0);
    }

    /**
     * 创建FTP连接池中的连接
     *
     * @return connection
     */
    @Override
    Connection newConnection() {
        Connection connection = new Connection();
        FTPClient client = new FTPClient();
        // The control encoding falls back to UTF-8 when the configuration leaves it null.
        String encoding = hitfPoolConfiguration.getControlEncoding() != null ? hitfPoolConfiguration.getControlEncoding() : CharsetUtil.UTF_8.name();
        client.setControlEncoding(encoding);
        try {
            logger.debug("------------------------->>>>start FTP conn>>>>--------------");
            // The configured connection timeout is cast to int milliseconds for the socket
            // connect; the pool also uses the same value as its default wait.
            client.setConnectTimeout((int) hitfPoolConfiguration.getConnTimeOut());
            client.connect(hitfPoolConfiguration.getHost(), hitfPoolConfiguration.getPort());
            client.setSoTimeout(hitfPoolConfiguration.getSoTimeout());
            // The login result is not read. The reply code left by the last command is checked
            // instead, so a refused login raises an exception.
            client.login(hitfPoolConfiguration.getUsername(), hitfPoolConfiguration.getPassword());
            // 检查ftp连接的状态码，如果连接异常抛异常
            int replyCode = client.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                throw new RuntimeException("ftp连接异常，状态码：" + replyCode);
            }
            logger.debug("------------------------->>>> FTP mode>>>>--------------" + hitfPoolConfiguration.getFtpMode());
            // Only the exact string active selects active mode; any other value, including null,
            // gives passive mode.
            if ("active".equals(hitfPoolConfiguration.getFtpMode())) {
                client.enterLocalActiveMode();
            } else {
                client.enterLocalPassiveMode();
            }
            if (null != hitfPoolConfiguration.getFileType()) {
                client.setFileType(hitfPoolConfiguration.getFileType());
            } else {
                client.setFileType(FTPClient.BINARY_FILE_TYPE);
            }
            connection.setConnection(client);
            connection.setType(FileTransType.FTP.name());
        } catch (Exception e) {
            // Any failure disconnects a half-open client and rethrows, so this method never
            // returns null.
            logger.error("Create Connection:" + e);
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException ex) {
                    logger.error("FTP disconnect fail:" + ex);
                }
            }
            throw new RuntimeException("Create Connection:" + e);
        }
        return connection;
    }

    /**
     * 检查连接状态
     *
     * @param connection 当前连接
     * @return boolean
     */
    @Override
    boolean isValid(Connection connection) {
        boolean flag;
        if (connection == null) {
            return false;
        }
        FTPClient conn = (FTPClient) connection.getConnection();
        try {
            // A successful NOOP reply means usable; an IOException means the link is broken.
            // Either false result sends the connection to the pool's cache.
            flag = conn.sendNoOp();
        } catch (IOException e) {
            logger.error("FTPClient is break," + e);
            return false;
        }
        return flag;
    }

    /**
     * 关闭连接
     *
     * @param conn 当前连接
     */
    @Override
    public synchronized void closeConn(Connection conn) {
        if (conn == null) {
            return;
        }
        FTPClient c = (FTPClient) conn.getConnection();
        try {
            // Logout is sent only to a client that still answers NOOP; the socket is always
            // disconnected. Errors are logged and not rethrown.
            if (isValid(conn)) {
                c.logout();
            }
        } catch (Exception e) {
            logger.error("FTP:{} closeConn  fail:", hitfPoolConfiguration.getPoolName(), e);
        } finally {
            try {
                if (c != null && c.isConnected()) {
                    c.disconnect();
                }
            } catch (IOException e) {
                logger.error("FTP:{} disconnect  fail:", hitfPoolConfiguration.getPoolName(), e);
            }
        }
    }
}
