/*
 * Creates SFTP connections with JSch for a pool whose bookkeeping comes from FileConnectionPool:
 * the inherited free and cached connection lists, the active flag and the counter. The Spring bean
 * serves as a factory. initPool builds a separate pool for each configuration. A new connection
 * optionally loads a private key through the configured file client, optionally sets a password,
 * connects a session, then opens an "sftp" channel wrapped in a Connection typed SFTP. destroy
 * closes every held channel and its session and resets the pool state.
 */
package org.torraro.boot.interfaces.infra.pool;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import io.pelnetro.core.exception.CommonException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 创建sftp连接池
 *
 */
@Component
public class SftpPool extends FileConnectionPool implements IConnectionPool {

    private static final Logger logger = LoggerFactory.getLogger(SftpPool.class);
    @Override
    public SftpPool initPool(HitfPoolConfiguration hitfPoolConfiguration) {
        SftpPool connectionPool = new SftpPool();
        // The configuration is set on the new pool before its init() runs, because newConnection
        // reads it for every connection it creates.
        connectionPool.hitfPoolConfiguration = hitfPoolConfiguration;
        connectionPool.init();
        return connectionPool;
    }


    @Override
    public synchronized Connection newConnection() {
        Connection connection = new Connection();
        InputStream inputStream = null;
        Session session = null;
        try {
            JSch jsch = new JSch();
            // The key is loaded only when one is configured, and its bytes are read whole. A blank
            // passphrase is passed as null.
            if (hitfPoolConfiguration.getPrivateKey() != null) {
                inputStream = hitfPoolConfiguration.getFileClient().downloadFile(hitfPoolConfiguration.getTenantId(), hitfPoolConfiguration.getPrivateKey());
                jsch.addIdentity("",
                        IOUtils.toByteArray(inputStream),
                        null,
                        StringUtils.isBlank(hitfPoolConfiguration.getPassphrase()) ? null : hitfPoolConfiguration.getPassphrase().getBytes(StandardCharsets.UTF_8));
            }
            session = jsch.getSession(hitfPoolConfiguration.getUsername(), hitfPoolConfiguration.getHost(), hitfPoolConfiguration.getPort());
            // The password is optional and independent of the key, so either or both may be used.
            if (hitfPoolConfiguration.getPassword() != null) {
                session.setPassword(hitfPoolConfiguration.getPassword());
            }
            Properties config = new Properties();
            // Host keys are not checked, so hosts that are not in a known-hosts list are accepted.
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);
            session.connect();
            Channel channel = session.openChannel("sftp");
            // The channel keeps its session reachable through getSession(), which closeConn uses
            // to disconnect both.
            channel.connect();
            connection.setConnection(channel);
            connection.setType(FileTransType.SFTP.name());
            return connection;
        }
        catch (Exception e) {
            logger.error("获取sftp连接失败:{}", e.toString());
            // A session that connected before a later step failed is disconnected rather than left
            // open. The error text is carried in the CommonException.
            if (session != null) {
                session.disconnect();
            }
            throw new CommonException("获取sftp连接失败", e.toString());
        } finally {
            // The key stream is closed whether or not the connection succeeded, and any error on
            // close is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public synchronized void destroy() {

        // Null entries are skipped in both lists. Afterwards the lists are cleared, the pool is
        // marked inactive and the counter is replaced with a new one at zero.
        for (Connection c : freeConnection) {
            if (c == null) {
                continue;
            }
            closeConn(c);
        }
        for (Connection c : cacheConnection) {
            if (c == null) {
                continue;
            }
            closeConn(c);
        }
        cacheConnection.clear();
        freeConnection.clear();
        isActive = false;
        contActive = new AtomicInteger(0);
    }

    @Override
    public synchronized void closeConn(Connection conn) {
        if (null == conn) {
            return;
        }
        ChannelSftp c = (ChannelSftp) conn.getConnection();
        try {
            // The channel is closed first, then its session. Failures are logged with the pool
            // name and not rethrown, so destroy carries on with the remaining connections.
            c.disconnect();
            c.getSession().disconnect();
        } catch (Exception e) {
            logger.error("SFTP:{} closeConn  fail:", hitfPoolConfiguration.getPoolName(), e);
        }
    }

    @Override
    boolean isValid(Connection connection) {
        if (null == connection) {
            return false;
        }
        ChannelSftp conn = (ChannelSftp) connection.getConnection();
        // Validity checks only the local channel state: it must be non-null and not closed. No
        // request is sent to the server.
        if (conn != null && !conn.isClosed()) {
            return true;
        }
        return false;
    }

    @Override
    public String type() {
        return FileTransType.SFTP.name();
    }
}
