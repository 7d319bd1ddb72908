/*
 * Carries out uploads and downloads over one pooled FTPClient. The Spring bean is only a template:
 * init returns a new instance bound to the connection's client. withPattern must then be called on
 * that instance before downloadFile, because file names are matched against the stored pattern.
 * downloadFile lists the configured directory, hands each matching file to the strategy picked by
 * the file factory, and, when archiving is enabled, moves the file afterwards to a success or
 * failure archive directory.
 */
package org.torraro.boot.interfaces.infra.pool;

import io.pelnetro.core.exception.CommonException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.dom4j.DocumentException;
import org.torraro.boot.interfaces.file.config.FileSizeConfig;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.file.protocol.FileFactory;
import org.torraro.core.message.MessageAccessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * <p>
 * 封装ftp连接池的各种操作方法
 * </p>
 *
 */
@Component
public class FtpOperation implements IPoolOperation {

    private static final Logger logger = LoggerFactory.getLogger(FtpOperation.class);
    private FTPClient client;
    private Pattern pattern;

    @Override
    public void uploadFile(String pathname, String fileName, Integer cover, InputStream inputStream) {
        try {
            client.setFileType(FTPClient.BINARY_FILE_TYPE);
            // Creating the directory also changes into it, and storeFile depends on that because
            // fileName is stored relative to the working directory.
            createDirectory(pathname);
            FTPFile[] ftpFileArr = client.listFiles(pathname);
            // Only a cover value of 1 allows overwriting; any other value, including null, rejects
            // a name already listed in the directory.
            if (!Objects.equals(cover, 1)) {
                for (FTPFile item : ftpFileArr) {
                    if (Objects.equals(item.getName(), fileName)) {
                        throw new RuntimeException("The file already exists!");
                    }
                }
            }
            // storeFile reports failure through its return value rather than an exception, so the
            // server reply is put into the message.
            if (!client.storeFile(fileName, inputStream)) {
                throw new RuntimeException("File transfer exception:" + client.getReplyString());
            }
            inputStream.close();
        } catch (IOException e) {
            throw new RuntimeException("File transfer exception:" + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    logger.warn("IO close failed!");
                }
            }
        }
    }

    @Override
    public String type() {
        return FileTransType.FTP.name();
    }

    @Override
    public FtpOperation init(Connection connection) {
        // The pattern is not copied to the new instance, so it has to be set on the returned
        // object.
        FtpOperation ftpPoolOperation = new FtpOperation();
        ftpPoolOperation.client = (FTPClient) connection.getConnection();
        return ftpPoolOperation;
    }

    @Override
    public void withPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public List<String> downloadFile(FileConfigDTO configDTO, FileFactory fileFactory, FileSizeConfig fileConfig) {
        List<String> fileList = new ArrayList<>();
        //FTP根路径
        try {
            String path = configDTO.getPath();
            // The slash-terminated path is used only for changing directory; the listing and
            // listFile get the configured path as given, and listFile adds its own slash.
            if (!path.endsWith("/")) {
                path = path + ("/");
            }
            client.enterLocalPassiveMode();
            client.changeWorkingDirectory(path);
            this.listFile(fileList, configDTO.getPath(), client.listFiles(configDTO.getPath()), configDTO, fileFactory, fileConfig);
        } catch (Exception e) {
            logger.error("download ftp file has error, the error is {}", e.toString());
            // A CommonException's message is looked up again as a message code. Anything else
            // becomes the FTP download error code with the exception text.
            if (e instanceof CommonException) {
                throw new CommonException(MessageAccessor.getMessage(e.getMessage()).getDesc());
            }
            throw new CommonException("error.hitf.file.ftp.download", e.toString());
        }
        return fileList;
    }

    /**
     * 列出文件详细信息
     *
     * @param fileList    fileList
     * @param path        path
     * @param files       files
     * @param configDTO   configDTO
     * @param fileFactory fileFactory
     * @param fileConfig  fileConfig
     * @throws IOException IOException
     */
    private void listFile(List<String> fileList, String path, FTPFile[] files, FileConfigDTO configDTO, FileFactory fileFactory, FileSizeConfig fileConfig) throws IOException {
        if (!path.endsWith("/")) {
            path = path + ("/");
        }
        String successArchive = configDTO.getSpelSuccessArchive();
        String failedArchive = configDTO.getSpelFailedArchive();
        for (FTPFile ftpFile : files) {
            String fileName = ftpFile.getName();
            // Directories are skipped, so subdirectories are not walked.
            if (ftpFile.isFile()) {
                // The suffix is the text after the last dot, or the whole name when there is none.
                // Example: data.XML gives XML, which is lowercased to xml for the allowed-suffix
                // check, while the strategy lookup below gets the original XML.
                String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                String suffixLower = StringUtils.isEmpty(suffix) ? suffix : suffix.toLowerCase();
                if (configDTO.getSuffixList().contains(suffixLower) && this.pattern.matcher(fileName).matches()) {
                    // A file at or above the configured size ends the whole download with an
                    // exception, and later files are not read.
                    if (ftpFile.getSize() >= fileConfig.getSize()) {
                        throw new CommonException(MessageAccessor.getMessage("error.hitf.file.max_size").getDesc());
                    }
                    // Creating an archive directory for an earlier file changed the working
                    // directory, so it is reset before each retrieve, which uses the bare name.
                    client.changeWorkingDirectory(path);
                    // The class-level lock serialises retrieves across all FtpOperation instances,
                    // not only this client.
                    synchronized (FtpOperation.class) {
                        try (InputStream is = client.retrieveFileStream(fileName)) {
                            // The processed name has every dot turned into a dash, so data.XML is
                            // passed as data-XML.
                            fileList.add(fileFactory.fileProcessStrategy(suffix).process(fileName.replace(".", "-"), configDTO, is));
                            if (configDTO.getEnableArchive()) {
                                // The data stream must be closed before completePendingCommand can
                                // read the final reply of the transfer. The rename then moves the
                                // file from the original directory into the success archive.
                                is.close();
                                //手动调用completePendingCommand()，接收服务器的反馈
                                client.completePendingCommand();
                                this.createDirectory(successArchive);
                                this.changeWorkingDirectory(path);
                                if (!client.rename(path + fileName, successArchive + "/" + fileName)) {
                                    logger.error("archive rename failed, the reply is {}", client.getReplyString());
                                }
                            }
                        } catch (IOException | DocumentException e) {
                            logger.error("list file has error, the error is {}", e.toString());
                            if (configDTO.getEnableArchive()) {
                                // tryCompleteCommand swallows its own failure so the move into the
                                // failed archive still runs.
                                tryCompleteCommand(client);
                                this.createDirectory(failedArchive);
                                this.changeWorkingDirectory(path);
                                if (!client.rename(path + fileName, failedArchive + "/" + fileName)) {
                                    logger.error("archive rename failed, the reply is {}", client.getReplyString());
                                }
                            }
                        }
                    }
                    // Without archiving, the pending reply is read here, after try-with-resources
                    // has closed the stream, whether processing succeeded or failed.
                    if (!configDTO.getEnableArchive()) {
                        //手动调用completePendingCommand()，接收服务器的反馈
                        client.completePendingCommand();
                    }
                }
            }
        }
    }

    public void tryCompleteCommand(FTPClient client) {
        try {
            //手动调用completePendingCommand()，接收服务器的反馈
            client.completePendingCommand();
        } catch (Exception e) {
            logger.error("list file has error, completePendingCommand error: {}", e.getMessage());
        }
    }

    /**
     * 创建多级目录
     *
     * @param path 路径
     * @throws IOException IOException
     */
    private void createDirectory(String path) throws IOException {
        // Only absolute paths pass; anything else fails the assertion with the path error message.
        Assert.isTrue(path.startsWith("/"), MessageAccessor.getMessage("error.hitf.file.path").getDesc());
        if (Objects.equals(path, "")) {
            this.changeWorkingDirectory(path);
        } else {
            // If changing into the full path works, nothing is created. Otherwise each growing
            // prefix of the path is checked, made if missing and entered in turn.
            if (!this.changeWorkingDirectory(path)) {
                String[] dirs = path.split("/");
                StringBuilder pathDir = new StringBuilder();
                if (path.startsWith("./")) {
                    dirs[0] = client.printWorkingDirectory();
                }
                for (String item : dirs) {
                    if (!item.startsWith("/")) {
                        pathDir.append("/");
                    }
                    pathDir.append(item);
                    String p = String.valueOf(pathDir);
                    // existPath counts a directory as present only when listing it returns
                    // entries, so an empty directory is made again. makeDirectory's boolean result
                    // is not checked, and the following change of directory decides where the
                    // client ends up.
                    if (!existPath(String.valueOf(pathDir))) {
                        this.makeDirectory(p);
                    }
                    this.changeWorkingDirectory(p);
                }
            }
        }
    }

    /**
     * 改变目录路径
     *
     * @param directory 目录(绝对路径)
     * @return boolean
     * @throws IOException IOException
     */
    private boolean changeWorkingDirectory(String directory) throws IOException {
        return client.changeWorkingDirectory(directory);
    }

    /**
     * 创建目录
     *
     * @param dir 路径
     */
    private void makeDirectory(String dir) {
        try {
            client.makeDirectory(dir);
        } catch (Exception e) {
            throw new RuntimeException("", e);
        }
    }

    /**
     * 判断路径是否存在
     *
     * @param path 路径
     * @return 是否存在
     * @throws IOException IOException
     */
    private boolean existPath(String path) throws IOException {
        FTPFile[] ftpFileArr = client.listFiles(path);
        return ftpFileArr.length > 0;
    }
}
