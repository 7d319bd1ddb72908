/*
 * Holds the message key for a missing receive path and the fixed English texts for FTP connection,
 * upload, existing-file, download and delete failures.
 */
package org.torraro.boot.interfaces.file.constant;

/**
 * 文件接口常量类
 *
 */
public interface FileMessageConstant {

    /**
     * 接受地址必填
     */
    String FTP_PATH = "error.hitf.file.path";

    /**
     * FTP 错误消息
     */
    interface Ftp {

        String CONNECTION = "FTP connection failed";

        String UPLOAD = "FTP file upload failed";

        String EXISTS = "The file already exists in FTP";

        String DOWNLOAD = "FTP download file failed";

        String DELETE = "FTP delete file failed";

    }
}
