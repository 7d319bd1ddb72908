package org.torraro.boot.interfaces.infra.pool;

/**
 * <p>
 * 连接类型
 * </p>
 *
 */
public enum FileTransType {
    /**
     * ftp
     */
    FTP,
    /**
     * sFtp
     */
    SFTP;
}
