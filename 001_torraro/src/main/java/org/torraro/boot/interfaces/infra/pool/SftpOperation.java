/*
 * Runs file transfers over a JSch ChannelSftp. init creates a new instance holding the channel and
 * a connection label, so the Spring bean acts as a factory and each caller works on its own copy.
 * An upload goes to the home directory, creates the target directory (which leaves the working
 * directory there), optionally rejects a name clash, then puts the stream. A download lists one
 * directory without recursing. For each matching file it checks the size limit, processes the
 * content by suffix and, if enabled, moves the file to a success or failure archive. withPattern
 * must be called before downloadFile, because the listing matches names against the pattern.
 */
package org.torraro.boot.interfaces.infra.pool;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import io.pelnetro.core.exception.CommonException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.regex.Pattern;

import org.dom4j.DocumentException;
import org.torraro.boot.interfaces.file.config.FileSizeConfig;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.file.protocol.FileFactory;
import org.torraro.core.message.MessageAccessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 连接池操作
 *
 */
@Component
public class SftpOperation implements IPoolOperation {

    private static final Logger logger = LoggerFactory.getLogger(SftpOperation.class);

    /**
     * sftp对象
     */
    private ChannelSftp sftp;

    private Pattern pattern;

    private String connectionId;

    @Override
    public void uploadFile(String lastPathname, String lastFilename, Integer cover, InputStream inputStream) {
        try {
            // Starts from home so a relative lastPathname resolves the same way each time,
            // whatever directory earlier use of the channel left behind.
            sftp.cd(sftp.getHome());
            // createDirectory ends with the working directory at lastPathname, which is why put
            // below can use the bare file name.
            createDirectory(lastPathname);
            // A null cover is not 1, so it also leads to the existence check.
            if (!Objects.equals(cover, 1)) {
                Vector vector = sftp.ls(lastPathname);
                for (Object o : vector) {
                    String name = ((ChannelSftp.LsEntry) o).getFilename();
                    if (Objects.equals(name, lastFilename)) {
                        throw new RuntimeException("文件已经存在！");
                    }
                }
            }
            sftp.put(inputStream, lastFilename);
        } catch (SftpException e) {
            // Wraps the SFTP failure with an empty message and keeps the cause.
            throw new RuntimeException("", e);
        }
    }

    @Override
    public String type() {
        return FileTransType.SFTP.name();
    }


    @Override
    public SftpOperation init(Connection connection) {
        SftpOperation poolOperation = new SftpOperation();
        poolOperation.sftp = (ChannelSftp) connection.getConnection();
        poolOperation.connectionId = connection.toString();
        return poolOperation;
    }

    @Override
    public void withPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public List<String> downloadFile(FileConfigDTO configDTO, FileFactory fileFactory, FileSizeConfig fileConfig) {
        List<String> fileList = new ArrayList<>();
        try {
            listFile(fileList, configDTO.getPath(), sftp.ls(configDTO.getPath()), configDTO, fileFactory, fileConfig);
            return fileList;
        } catch (Exception e) {
            logger.error("connection {} download sftp file has error, the error is {}", connectionId, e.toString());
            // A CommonException's message is treated as a message key and translated. Any other
            // error is reported through the download error key, prefixed with the connection
            // label.
            if (e instanceof CommonException) {
                throw new CommonException(MessageAccessor.getMessage(e.getMessage()).getDesc());
            } else {
                throw new CommonException("connection " + this.connectionId +
                        MessageAccessor.getMessage("error.hitf.file.sftp.download", new Object[]{e.toString()}).getDesc());
            }
        }
    }

    private void listFile(List<String> fileList, String path, Vector vectors, FileConfigDTO configDTO, FileFactory fileFactory, FileSizeConfig fileConfig) throws SftpException {
        // 如果path结尾不是 /, 添加 /
        path = path.endsWith("/") ? path : path + "/";
        for (Object vector : vectors) {
            ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) vector;
            String fileName = lsEntry.getFilename();
            SftpATTRS attrs = lsEntry.getAttrs();
            if (!attrs.isDir()) {
                // Takes the text after the last dot, e.g. "a.b.csv" gives "csv". A name with no
                // dot gives the whole name, because lastIndexOf returns -1.
                String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                // Both the suffix list and the pattern must match, and matches() requires the
                // whole file name to match.
                if (configDTO.getSuffixList().contains(suffix) && pattern.matcher(fileName).matches()) {
                    // 进入源文件目录
                    sftp.cd(path);
                    // A file exactly at the limit is rejected too. The exception ends the whole
                    // listing, although files handled before it may already have been archived.
                    if (attrs.getSize() >= fileConfig.getSize()) {
                        throw new CommonException(MessageAccessor.getMessage("error.hitf.file.max_size").getDesc());
                    }
                    try (InputStream is = sftp.get(fileName)) {
                        // The processor is chosen by suffix and receives the name with dots turned
                        // to dashes, e.g. "a.b.csv" becomes "a-b-csv". Its returned string is
                        // collected.
                        fileList.add(fileFactory.fileProcessStrategy(suffix).process(fileName.replace(".", "-"), configDTO, is));
                        is.close();
                        // 是否启动文件归档
                        if (configDTO.getEnableArchive()) {
                            // 创建文件夹
                            createDirectory(configDTO.getSuccessArchive());
                            // createDirectory left the working directory in the archive folder.
                            sftp.cd(path);
                            //将文件移动到归档路径
                            sftp.rename(path + fileName, configDTO.getSuccessArchive() + "/" + fileName);
                        }
                    } catch (IOException | DocumentException e) {
                        // Only IOException and DocumentException send a file to the failure
                        // archive. SftpException and other errors propagate to downloadFile.
                        logger.error("list file has error, the error is {}", e.toString());
                        if (configDTO.getEnableArchive()) {
                            // 创建文件夹
                            createDirectory(configDTO.getFailedArchive());
                            sftp.cd(path);
                            //将文件移动到归档路径
                            sftp.rename(path + fileName, configDTO.getFailedArchive() + "/" + fileName);
                        }
                    }
                }
            }
        }
    }

    /**
     * If cd succeeds the directory exists. Otherwise the path is rebuilt one segment at a time,
     * and any missing level is made. Either way the working directory ends at the path.
     */
    private void createDirectory(String path) throws SftpException {
        try {
            sftp.cd(path);
        } catch (SftpException e) {
            // 判断是否存在文件归档路径  不存在则创建
            String[] dirs = path.split("/");
            StringBuilder tempPath = new StringBuilder();
            // "./a/b" splits to [".", "a", "b"], and with pwd "/home/u" the first segment becomes
            // "/home/u", building "/home/u/a" then "/home/u/a/b". A relative "a/b" makes the first
            // segment "/home/u/a".
            if (path.startsWith("./")) {
                dirs[0] = sftp.pwd();
            } else if (!path.startsWith("/")) {
                dirs[0] = sftp.pwd() + "/" + dirs[0];
            }
            for (String dir : dirs) {
                // The pwd-based first segment already starts with "/", so no second slash is
                // added.
                if (!dir.startsWith("/")) {
                    tempPath.append("/");
                }
                tempPath.append(dir);
                try {
                    sftp.cd(String.valueOf(tempPath));
                } catch (SftpException ex) {
                    // mkdir creates one level at a time, so each missing level is made before the
                    // loop descends into it.
                    sftp.mkdir(String.valueOf(tempPath));
                    sftp.cd(String.valueOf(tempPath));
                }
            }
        }
    }
}
