package org.torraro.boot.interfaces.file.protocol;

import java.io.InputStream;
import java.util.List;

import org.torraro.boot.interfaces.file.dto.FileConfigDTO;

/**
 * 对于不通的协议文件处理的策略接口
 *
 */
public interface FileProtocolStrategy {

    /**
     * 处理文件
     *
     * @param fileConfigDTO 文件配置信息
     * @param fileFactory 工厂类
     * @return 读取的文件内容--可能为多个文件
     */
    List<String> invoke(FileConfigDTO fileConfigDTO, FileFactory fileFactory);

    /**
     * 上传文件
     *
     * @param fileConfigDTO 文件配置信息
     * @param inputStream 上传的文件流
     */
    void upload(FileConfigDTO fileConfigDTO, InputStream inputStream);

    /**
     * 目标类型
     *
     * @return 目标协议
     */
    String targetType();

}
