/*
 * Opens SFTP connections through JSch and uses them to fetch matching files from one remote
 * folder. Each fetched file goes to a processor chosen by its suffix, and can then be moved to a
 * success or failure archive folder. downloadFile opens one channel, lists the configured path and
 * hands the listing to listFile, which filters, checks size and collects each processor result.
 * Each archive move opens and closes a second connection of its own, while the listing channel
 * stays open until downloadFile closes it in its finally block. Every channel returned by
 * initFtpClient has to be released through closeConn, which also ends its session.
 */
package org.torraro.boot.interfaces.infra.utils;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import io.pelnetro.core.exception.CommonException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.file.config.FileSizeConfig;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.file.protocol.FileFactory;
import org.torraro.boot.interfaces.infra.pool.HitfPoolConfiguration;
import org.torraro.core.message.MessageAccessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * sftp工具类
 */
public class SFTPUtils {
    private static final Logger logger = LoggerFactory.getLogger(SFTPUtils.class);

    /**
     * Builds a connected sftp channel in three steps: it loads an optional private key through the
     * configured file client, opens the session with an optional password, then opens the channel.
     * If any step fails, the session opened so far is disconnected and the error is rethrown as
     * CommonException. The key stream is closed in every case by the finally block.
     */
    public static Channel initFtpClient(HitfPoolConfiguration hitfPoolConfiguration) {
        InputStream inputStream = null;
        Session session = null;
        try {
            JSch jsch = new JSch();
            // 加载私钥
            if (hitfPoolConfiguration.getPrivateKey() != null) {
                inputStream = hitfPoolConfiguration.getFileClient().downloadFile(hitfPoolConfiguration.getTenantId(), hitfPoolConfiguration.getPrivateKey());
                // The key is added from raw bytes; a blank passphrase is passed as null, so a key
                // without a passphrase loads without one.
                jsch.addIdentity("", IOUtils.toByteArray(inputStream), null, StringUtils.isBlank(hitfPoolConfiguration.getPassphrase()) ? null : hitfPoolConfiguration.getPassphrase().getBytes(StandardCharsets.UTF_8));
            }
            // 获取session连接
            session = jsch.getSession(hitfPoolConfiguration.getUsername(), hitfPoolConfiguration.getHost(), hitfPoolConfiguration.getPort());
            // 设置密码
            if (hitfPoolConfiguration.getPassword() != null) {
                session.setPassword(hitfPoolConfiguration.getPassword());
            }
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);
            // The session must be connected before a channel can be opened on it.
            session.connect();

            Channel channel = session.openChannel("sftp");
            channel.connect();
            return channel;
        } catch (Exception e) {
            logger.error("获取sftp连接失败:{}", e.toString());
            if (session != null) {
                session.disconnect();
            }
            throw new CommonException("获取sftp连接失败", e.toString());
        } finally {
            Optional.ofNullable(inputStream).ifPresent(inputStr -> {
                try {
                    inputStr.close();
                } catch (IOException e) {
                    // ignore
                }
            });
        }
    }

    /**
     * Returns the processor results for files lying directly in the configured path; subfolders
     * are listed but not visited. Any failure, including the size-limit error from listFile, is
     * wrapped in a RuntimeException, and the channel is closed either way.
     */
    public static List<String> downloadFile(FileConfigDTO configDTO, FileFactory fileFactory, FileSizeConfig fileConfig) {
        List<String> fileList = new ArrayList<>();
        ChannelSftp sftp = (ChannelSftp) initFtpClient(configDTO.getHitfPoolConfiguration());
        try {
            listFile(fileList, configDTO.getPath(), sftp.ls(configDTO.getPath()), configDTO, fileFactory, fileConfig, sftp);
            return fileList;
        } catch (Exception e) {
            logger.error("download sftp file has error, the error is {}", e.toString());
            throw new RuntimeException("download sftp file has error, the error is :", e);
        } finally {
            closeConn(sftp);
        }
    }

    /**
     * Handles one directory listing. A processing failure is logged, the file goes to the failed
     * archive and the loop goes on. A file that is too large throws and stops the whole walk, so
     * results collected so far are not returned, though archive moves already made stay in place.
     */
    public static void listFile(List<String> fileList,
                                String path,
                                Vector vector,
                                FileConfigDTO configDTO,
                                FileFactory fileFactory,
                                FileSizeConfig fileConfig,
                                ChannelSftp sftp) throws SftpException {
        // The trailing slash lets path + fileName form a full remote path in the archive move.
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        // With no configured name every file matches; otherwise the name is a regex that must
        // match the whole file name, not just part of it.
        Pattern pattern = Pattern.compile(StringUtils.isNotEmpty(configDTO.getFileName())
                ? configDTO.getFileName() : ".*");
        for (Object obj : vector) {
            ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) obj;
            String fileName = lsEntry.getFilename();
            SftpATTRS attrs = lsEntry.getAttrs();
            if (!attrs.isDir()) {
                // The suffix is the text after the last dot, e.g. data.CSV gives CSV, lowered to
                // csv for the list check; a name without a dot yields the whole name, because
                // lastIndexOf returns -1.
                String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                String suffixLower = StringUtils.isEmpty(suffix) ? suffix : suffix.toLowerCase();
                if (configDTO.getSuffixList().contains(suffixLower) && pattern.matcher(fileName).matches()) {
                    // 进入该层级目录并下载文件
                    sftp.cd(path);
                    // 文件大小不能超出最大限制
                    if (attrs.getSize() < fileConfig.getSize()) {
                        try (InputStream is = sftp.get(fileName)) {
                            // The processor gets the name with every dot turned into a dash, e.g.
                            // a.b.csv becomes a-b-csv, while the strategy is picked by the suffix
                            // in its original case.
                            fileList.add(fileFactory.fileProcessStrategy(suffix).process(fileName.replace(".", "-"), configDTO, is));
                            // 是否需要移动文件
                            if (configDTO.getEnableArchive()) {
                                // The move runs while this file's input stream is still open, so
                                // it goes over a separate connection.
                                moveToArchive(configDTO, path, fileName, configDTO.getSuccessArchive());
                            }
                        } catch (Exception e) {
                            logger.error("list file has error, the error is {}", e.toString());
                            // 是否需要移动文件
                            if (configDTO.getEnableArchive()) {
                                moveToArchive(configDTO, path, fileName, configDTO.getFailedArchive());
                            }
                        }
                    } else {
                        // Reached when the size equals or exceeds the limit; it is thrown outside
                        // the inner try, so the file is not archived and the listing ends here.
                        throw new CommonException(MessageAccessor.getMessage("error.hitf.file.max_size").getDesc());
                    }
                }
            }
        }
    }

    /**
     * Moves the file into the archive folder over a connection of its own; a relative folder lies in the source folder.
     */
    private static void moveToArchive(FileConfigDTO configDTO, String path, String fileName, String archive) throws SftpException {
        ChannelSftp sftpArc = (ChannelSftp) initFtpClient(configDTO.getHitfPoolConfiguration());
        try {
            // Entering the source folder first makes a relative archive folder resolve beneath it
            // inside createDirectory.
            sftpArc.cd(path);
            // 如果目录不存在，创建目录
            createDirectory(archive, sftpArc);
            // createDirectory leaves the working folder at the archive folder, so this returns to
            // the source folder before the rename resolves a relative target.
            sftpArc.cd(path);
            sftpArc.rename(path + fileName, archive + "/" + fileName);
        } finally {
            closeConn(sftpArc);
        }
    }

    /**
     * The session is read before the channel is disconnected so that it can be ended too; null is
     * ignored and close failures are only logged.
     */
    public static void closeConn(ChannelSftp conn) {
        if (null != conn) {
            try {
                Session session = conn.getSession();
                conn.disconnect();
                session.disconnect();
            } catch (Exception e) {
                logger.error("SFTP closeConn  fail:", e);
            }
        }
    }

    /**
     * Leaves the channel's working folder at path, creating each missing level first. The first cd
     * succeeds when path already exists; otherwise path is split on slashes and rebuilt one level
     * at a time from an absolute start.
     */
    public static void createDirectory(String path, ChannelSftp sftp) throws SftpException {
        try {
            sftp.cd(path);
        } catch (SftpException e) {
            // 目录不存在时逐级创建
            String[] dirs = path.split("/");
            StringBuilder tempPath = new StringBuilder();
            // A leading ./ swaps the first piece for the working folder; other relative paths get
            // the working folder put before their first piece. Example: working folder /in and
            // path arc/ok yield /in/arc, then /in/arc/ok.
            if (path.startsWith("./")) {
                dirs[0] = sftp.pwd();
            } else if (!path.startsWith("/")) {
                dirs[0] = sftp.pwd() + "/" + dirs[0];
            }
            for (String dir : dirs) {
                // Only the working-folder piece already starts with a slash; the others get one
                // added, and the empty first piece of an absolute path yields the root.
                if (!dir.startsWith("/")) {
                    tempPath.append("/");
                }
                tempPath.append(dir);
                try {
                    sftp.cd(String.valueOf(tempPath));
                } catch (SftpException ex) {
                    // A level that cannot be entered is made and then entered, so the next piece
                    // is built under it.
                    sftp.mkdir(String.valueOf(tempPath));
                    sftp.cd(String.valueOf(tempPath));
                }
            }
        }
    }
}
