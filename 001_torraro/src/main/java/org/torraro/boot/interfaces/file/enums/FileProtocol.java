package org.torraro.boot.interfaces.file.enums;

/**
 * 文件协议
 *
 */
public enum FileProtocol {

    LOCAL_FILE, // 本地文件
    FTP,        // ftp
    SFTP,       // sftp
    FILE_SERVER // 文件中心
}
