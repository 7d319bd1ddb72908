package org.torraro.boot.interfaces.file.process;

import java.io.IOException;
import java.io.InputStream;

import org.dom4j.DocumentException;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;

/**
 * 接口处理类
 *
 */
public interface FileProcessStrategy {

    /**
     * 处理
     *
     * @param fileName  文件名称
     * @param configDTO 文件配置
     * @param is        输入流
     * @return String
     * @throws IOException       ex
     * @throws DocumentException ex
     */
    String process(String fileName, FileConfigDTO configDTO, InputStream is) throws IOException, DocumentException;

    /**
     * 返回目标类型的处理器编码
     *
     * @return String
     */
    String targetType();
}
