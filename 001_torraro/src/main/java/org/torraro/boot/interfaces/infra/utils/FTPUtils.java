/*
 * Opens FTP clients from pool settings, downloads matching files from a directory, and closes
 * clients. downloadFile opens a client with initFtpClient and enters the configured path. It then
 * passes the listing to listFile, which keeps only plain files whose lower-cased suffix is in the
 * configured list, whose name fully matches the configured pattern, and whose size is under the
 * limit. Each kept file is streamed into the FileFactory strategy for its suffix, and the result
 * string is added to the shared list. When archiving is on, each file is then moved to a success
 * or failure folder over a separate connection. Every client created here is ended through
 * closeConn.
 */
package org.torraro.boot.interfaces.infra.utils;

import io.pelnetro.core.exception.CommonException;
import io.netty.util.CharsetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.torraro.boot.interfaces.file.config.FileSizeConfig;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.file.protocol.FileFactory;
import org.torraro.boot.interfaces.infra.pool.FtpOperation;
import org.torraro.boot.interfaces.infra.pool.HitfPoolConfiguration;
import org.torraro.core.message.MessageAccessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 *
 * ftp文件处理工具
 *
 */
public class FTPUtils {

    private static final Logger logger = LoggerFactory.getLogger(FTPUtils.class);

    /**
     * 创建ftp客户端,初始化ftpclient对象
     *
     * @param hitfPoolConfiguration ftp配置信息
     * @return FTPClient
     */
    public static FTPClient initFtpClient(HitfPoolConfiguration hitfPoolConfiguration) {
        FTPClient client = new FTPClient();
        // A null control encoding falls back to UTF-8.
        String encoding = hitfPoolConfiguration.getControlEncoding() != null ?
                hitfPoolConfiguration.getControlEncoding() : CharsetUtil.UTF_8.name();
        client.setControlEncoding(encoding);
        try {
            logger.debug("------------------------->>>>start FTP conn>>>>--------------");
            // The connect timeout is set before connect so that it bounds the connection attempt.
            // Commons Net applies setSoTimeout only to an already open socket, which is why that
            // call comes after connect.
            client.setConnectTimeout((int) hitfPoolConfiguration.getConnTimeOut());
            client.connect(hitfPoolConfiguration.getHost(), hitfPoolConfiguration.getPort());
            client.setSoTimeout(hitfPoolConfiguration.getSoTimeout());
            client.login(hitfPoolConfiguration.getUsername(), hitfPoolConfiguration.getPassword());
            // The reply code read after login covers both the connection and the login. For
            // example, 230 passes, and a rejected login such as 530 throws here.
            int replyCode = client.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                throw new RuntimeException("ftp连接异常，状态码：" + replyCode);
            }
            logger.debug("------------------------->>>> FTP mode>>>>--------------" + hitfPoolConfiguration.getFtpMode());
            // Only the exact string "active" selects active mode; null or any other value gives
            // passive mode.
            if ("active".equals(hitfPoolConfiguration.getFtpMode())) {
                client.enterLocalActiveMode();
            } else {
                client.enterLocalPassiveMode();
            }
            // The transfer type falls back to binary when none is configured.
            if (null != hitfPoolConfiguration.getFileType()) {
                client.setFileType(hitfPoolConfiguration.getFileType());
            } else {
                client.setFileType(FTP.BINARY_FILE_TYPE);
            }
            return client;
        } catch (Exception e) {
            logger.error("initFtpClient:" + e);
            closeConn(client);
            throw new RuntimeException("initFtpClient :" + e);
        }
    }

    /**
     * 获取文件列表数据
     *
     * @param configDTO ftp配置信息
     * @return 文件数据集合
     */
    public static List<String> downloadFile(FileConfigDTO configDTO, FileFactory fileFactory, FileSizeConfig fileConfig) {
        // 初始化文件数据集合
        List<String> fileList = new ArrayList<>();
        // Created before the try so that the finally block always closes it, whether the listing
        // succeeds or throws.
        FTPClient client = initFtpClient(configDTO.getHitfPoolConfiguration());
        try {
            // 切换到工作目录
            String path = configDTO.getPath();
            // The normalized path is used only for the directory change. listFiles and listFile
            // receive the raw configured path, and listFile normalizes its own copy.
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            client.changeWorkingDirectory(path);
            // 获取全部文件
            listFile(fileList, configDTO.getPath(), client.listFiles(configDTO.getPath()), configDTO, fileFactory, fileConfig, client);
        } catch (Exception e) {
            logger.error("download ftp file has error, the error is {}", e.getMessage());
            // Every failure from the listing, including the size-limit CommonException thrown in
            // listFile, reaches the caller wrapped in this RuntimeException. Files already
            // processed are not returned.
            throw new RuntimeException("error.hitf.file.ftp.download", e);
        } finally {
            closeConn(client);
        }
        return fileList;
    }

    /**
     * 获取全部文件
     *
     * @param path      文件夹全路径
     * @param files     文件和文件夹集合
     * @param configDTO ftp配置
     * @param client    ftpclient
     */
    public static void listFile(List<String> fileList, String path, FTPFile[] files, FileConfigDTO configDTO,
                                FileFactory fileFactory, FileSizeConfig fileConfig, FTPClient client) throws IOException {
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        // 文件名匹配规则
        Pattern pattern = Pattern.compile(StringUtils.isNotEmpty(configDTO.getFileName()) ? configDTO.getFileName() : ".*");
        String successArchive = configDTO.getSpelSuccessArchive();
        String failedArchive = configDTO.getSpelFailedArchive();
        for (FTPFile ftpFile : files) {
            // 获取文件
            String fileName = ftpFile.getName();
            // Directories are skipped, and the method does not recurse into them.
            if (ftpFile.isFile()) {
                // The suffix is the text after the last dot. For example, "Data.XLSX" gives "XLSX"
                // and then "xlsx" for the filter, and "report.tar.gz" gives "gz". A name with no
                // dot yields the whole name as its suffix.
                String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                String suffixLower = StringUtils.isEmpty(suffix) ? suffix : suffix.toLowerCase();
                if (configDTO.getSuffixList().contains(suffixLower)
                        && pattern.matcher(fileName).matches()) {
                    // The size check is strictly less than the limit. One oversized matching file
                    // throws and ends the whole listing, including files not yet visited.
                    if (ftpFile.getSize() < fileConfig.getSize()) {
                        // 切换工作目录
                        client.changeWorkingDirectory(path);
                        // Locking on FtpOperation.class serializes retrieval and processing across
                        // all threads in the JVM that lock on that class, not just those sharing
                        // this client.
                        synchronized (FtpOperation.class) {
                            try (InputStream is = client.retrieveFileStream(fileName)) {
                                // The strategy is chosen with the suffix in its original case,
                                // while the filter used the lower-cased form. Every dot in the
                                // name becomes a dash, so "data.v2.xlsx" is passed as
                                // "data-v2-xlsx".
                                fileList.add(fileFactory.fileProcessStrategy(suffix).process(fileName.replace(".", "-"), configDTO, is));
                                // 存档就将文件移动到存档文件夹
                                if (configDTO.getEnableArchive()) {
                                    // With Commons Net the stream from retrieveFileStream must be
                                    // closed and completePendingCommand called before the client
                                    // can issue further commands. That has to happen here, before
                                    // archiving. The try-with-resources then closes the stream a
                                    // second time.
                                    is.close();
                                    client.completePendingCommand();
                                    moveToArchive(configDTO, path, fileName, successArchive);
                                }
                            } catch (Exception e) {
                                logger.error("list file has error, the error is {}", e.toString());
                                // 存档就将文件移动到存档文件夹
                                if (configDTO.getEnableArchive()) {
                                    // After a failure the transfer may be in any state, so the
                                    // pending command is completed with errors swallowed before
                                    // the file is moved to the failure archive. The exception is
                                    // not rethrown, and the loop continues with the next file.
                                    tryCompleteCommand(client);
                                    moveToArchive(configDTO, path, fileName, failedArchive);
                                }
                            }
                        }
                        // Without archiving, the pending command is completed here, after
                        // try-with-resources has closed the stream. This also happens when
                        // processing failed.
                        if (!configDTO.getEnableArchive()) {
                            client.completePendingCommand();
                        }
                    } else {
                        throw new CommonException(MessageAccessor.getMessage("error.hitf.file.max_size").getDesc());
                    }
                }
            }
        }
    }

    /**
     * Moves the file into the archive folder over a connection of its own, created apart from the listing client to
     * avoid thread problems; a failed rename is logged.
     */
    private static void moveToArchive(FileConfigDTO configDTO, String path, String fileName, String archive) throws IOException {
        // 新建客户端避免线程问题
        FTPClient clientArc = initFtpClient(configDTO.getHitfPoolConfiguration());
        try {
            // 创建归档文件夹
            createDirectory(archive, clientArc);
            // 切换原目录
            changeWorkingDirectory(path, clientArc);
            // 跳转新目录生成新文件
            if (!clientArc.rename(path + fileName, archive + "/" + fileName)) {
                logger.error("archive rename failed, the reply is {}", clientArc.getReplyString());
            }
        } finally {
            // The separate archive client is closed even when directory creation or the rename
            // throws.
            closeConn(clientArc);
        }
    }

    /**
     * 创建目录
     *
     * @param path    路径
     * @param channel ftp客户端
     */
    public static void createDirectory(String path, FTPClient channel) throws IOException {
        // Spring's Assert throws IllegalArgumentException with the localized message when the path
        // is not absolute.
        Assert.isTrue(path.startsWith("/"), MessageAccessor.getMessage("error.hitf.file.path").getDesc());
        if (Objects.equals(path, StringUtils.EMPTY)) {
            changeWorkingDirectory(path, channel);
            return;
        }
        // A successful change into the path proves it exists, and nothing more is done. Otherwise
        // each segment is prefixed with "/", appended, checked, created if missing, and entered in
        // turn.
        if (!changeWorkingDirectory(path, channel)) {
            String[] dirs = path.split("/");
            StringBuilder pathDir = new StringBuilder();
            // 考虑相对路径
            if (path.startsWith("./")) {
                dirs[0] = channel.printWorkingDirectory();
            }
            for (String item : dirs) {
                // 逐级补齐路径分隔符
                if (!item.startsWith("/")) {
                    pathDir.append("/");
                }
                pathDir.append(item);
                String p = pathDir.toString();
                // existPath judges by a non-empty listing. An existing but empty directory
                // therefore looks missing and a create is attempted, and the boolean result of
                // that create is not checked.
                if (!existPath(pathDir.toString(), channel)) {
                    makeDirectory(p, channel);
                }
                changeWorkingDirectory(p, channel);
            }
        }
    }

    /**
     * ftp切换目录
     *
     * @param directory 切换的文件夹路径
     * @param client    ftp客户端
     * @return true为切换成功，否则反之
     */
    public static boolean changeWorkingDirectory(String directory, FTPClient client) throws IOException {
        // A server refusal returns false rather than throwing. Only transport failures raise
        // IOException.
        return client.changeWorkingDirectory(directory);
    }

    /**
     * 在 ftp上创建目录
     *
     * @param dir     目录路径
     * @param channel ftp客户端
     */
    public static void makeDirectory(String dir, FTPClient channel) {
        try {
            // A refused create returns false from Commons Net and is ignored here. Only thrown
            // errors are rewrapped, with an empty message.
            channel.makeDirectory(dir);
        } catch (Exception e) {
            throw new RuntimeException("", e);
        }
    }


    /**
     * 判断路径是否存在
     *
     * @param path    文件路径
     * @param channel ftp连接
     * @return 存在性
     */
    public static boolean existPath(String path, FTPClient channel) throws IOException {
        boolean flag = true;
        // A path exists only when its listing has at least one entry.
        FTPFile[] ftpFileArr = channel.listFiles(path);
        if (ftpFileArr.length <= 0) {
            flag = false;
        }
        return flag;
    }

    /**
     * 尝试补充命令
     *
     * @param client 客户端
     */
    public static void tryCompleteCommand(FTPClient client) {
        try {
            // Errors are logged and swallowed so that the caller can continue, for example to
            // archive a failed file.
            client.completePendingCommand();
        } catch (Exception e) {
            logger.error("list file has error, completePendingCommand error: {}", e.getMessage());
        }
    }

    /**
     * 测试ftp连接是否断开
     *
     * @param conn ftp客户端
     * @return 连接状态
     */
    public static boolean isValid(FTPClient conn) {
        if (conn == null) {
            return false;
        }
        try {
            // sendNoOp returns true only for a positive completion reply. A network failure is
            // logged and treated as a broken connection.
            return conn.sendNoOp();
        } catch (IOException e) {
            logger.error("FTPClient is break," + e);
            return false;
        }
    }

    /**
     * 关闭ftp客户端
     *
     * @param conn ftp客户端
     */
    public static void closeConn(FTPClient conn) {
        if (conn == null) {
            return;
        }
        try {
            // Logout happens only when the connection answers NOOP; disconnect always follows.
            // Any error is logged, never thrown.
            if (isValid(conn)) {
                conn.logout();
            }
        } catch (Exception e) {
            logger.error("FTP: closeConn  fail: {}", e.getMessage());
        } finally {
            try {
                // Disconnect runs in the finally block so the socket is released even when the
                // NOOP or logout fails. Its own errors are only logged.
                conn.disconnect();
            } catch (Exception e) {
                logger.error("FTP: closeConn  fail: {}", e.getMessage());
            }
        }
    }
}
