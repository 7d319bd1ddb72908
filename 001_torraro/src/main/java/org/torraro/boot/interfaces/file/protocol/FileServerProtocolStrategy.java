/*
 * Reads files from the file service. It parses bucket, batch and storage codes from the protocol
 * JSON and lists the configured directory through FileClient. It keeps files whose names fully
 * match the name pattern and whose suffix is in the allowed list. Each kept file is downloaded
 * into the FileProcessStrategy chosen for its suffix, and the processed strings are returned in
 * listing order.
 */
package org.torraro.boot.interfaces.file.protocol;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.pelnetro.core.exception.CommonException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.torraro.boot.file.FileClient;
import org.torraro.boot.file.dto.FileDTO;
import org.torraro.boot.file.dto.FileParamsDTO;
import org.torraro.boot.interfaces.file.config.FileSizeConfig;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.file.enums.FileProtocol;
import org.torraro.core.message.MessageAccessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 文件服务文件读取实现类
 *
 */
@Component
public class FileServerProtocolStrategy implements FileProtocolStrategy {

    private final FileClient fileClient;
    private final ObjectMapper objectMapper;
    private final FileSizeConfig fileConfig;

    @Autowired
    public FileServerProtocolStrategy(FileClient fileClient, ObjectMapper objectMapper, FileSizeConfig fileConfig) {
        this.fileClient = fileClient;
        this.objectMapper = objectMapper;
        this.fileConfig = fileConfig;
    }

    @Override
    public List<String> invoke(FileConfigDTO fileConfigDTO, FileFactory fileFactory) {
        List<String> fileList = new ArrayList<>();
        // 解析配置信息
        Map<String, String> map;
        try {
            // Values must be JSON strings. Keys absent from the JSON come back null and are passed
            // on as null parameters.
            map = objectMapper.readValue(fileConfigDTO.getProtocolJson(), new TypeReference<Map<String, String>>() {
            });
        } catch (JsonProcessingException e) {
            throw new CommonException(e);
        }
        // 构建文件参数
        FileParamsDTO fileParamsDTO = new FileParamsDTO();
        fileParamsDTO.setBucketName(map.get("bucketName"));
        fileParamsDTO.setDirectory(fileConfigDTO.getPath());
        fileParamsDTO.setAttachmentUUID(map.get("batchId"));
        fileParamsDTO.setStorageCode(map.get("storeCode"));

        // 获取文件列表
        List<FileDTO> listFiles = fileClient.pageFiles(fileParamsDTO, 0, 0).getContent();

        // 正则表达式过滤文件
        Pattern pattern = Pattern.compile(StringUtils.isNotEmpty(fileConfigDTO.getFileName()) ? fileConfigDTO.getFileName() : ".*");

        for (FileDTO fileDTO : listFiles) {
            // 文件名正则
            if (!pattern.matcher(fileDTO.getFileName()).matches()) {
                continue;
            }
            // 后缀过滤
            String suffix = fileDTO.getFileName().substring(fileDTO.getFileName().lastIndexOf(".") + 1);
            if (!fileConfigDTO.getSuffixList().contains(suffix)) {
                continue;
            }

            // 文件大小判断
            if (fileDTO.getFileSize() >= fileConfig.getSize()) {
                throw new CommonException(MessageAccessor.getMessage("error.hitf.file.max_size").getDesc());
            }

            try (InputStream inputStream = fileClient.downloadFile(fileConfigDTO.getTenantId(), fileDTO.getFileKey())) {
                // Dots in the name become dashes before processing, so "report.2.csv" is passed as
                // "report-2-csv".
                fileList.add(fileFactory.fileProcessStrategy(suffix).process(fileDTO.getFileName().replace(".", "-"), fileConfigDTO, inputStream));
            } catch (IOException | DocumentException e) {
                throw new CommonException(e);
            }
        }
        return fileList;
    }


    @Override
    public void upload(FileConfigDTO fileConfigDTO, InputStream inputStream) {
        // ignore
    }

    @Override
    public String targetType() {
        // Key under which FileFactory registers this strategy.
        return FileProtocol.FILE_SERVER.name();
    }
}
