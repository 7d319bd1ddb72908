package org.torraro.boot.interfaces.infra.pool;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.torraro.boot.interfaces.file.config.FileSizeConfig;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.file.protocol.FileFactory;

public interface IPoolOperation {

    /**
     * uploadFile
     *
     * @param lastPathname lastPathname
     * @param lastFilename lastFilename
     * @param cover        1: overwrite a file with the same name in the path
     *                     otherwise: fail if a file with the same name already exists
     * @param inputStream  inputStream
     */

    void uploadFile(String lastPathname, String lastFilename, Integer cover, InputStream inputStream);

    /**
     * 返回当前接口适用的操作类型
     *
     * @return 操作类型
     */
    String type();

    /**
     * 初始化接口
     *
     * @param connection 连接
     */
    Object init(Connection connection);

    /**
     * sets the file name pattern
     *
     * @param pattern pattern
     */
    void withPattern(Pattern pattern);

    /**
     * download file
     *
     * @param configDTO  configDTO
     * @param fileFactory fileFactory
     * @param fileConfig  fileConfig
     * @return the file content
     */
    List<String> downloadFile(FileConfigDTO configDTO, FileFactory fileFactory, FileSizeConfig fileConfig);

}
