/*
 * Reads an XLSX stream with the streaming reader instead of loading the whole workbook into
 * memory. It then hands conversion to ExcelUtil.processExcel with the same arguments as the XLS
 * processor.
 */
package org.torraro.boot.interfaces.file.process;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.monitorjbl.xlsx.StreamingReader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.Workbook;
import org.dom4j.DocumentException;
import org.torraro.boot.interfaces.file.constant.SuffixConstant;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.infra.utils.ExcelUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Xlsx 文件处理（流式读取）
 */
@Component
public class XlsxFileProcess implements FileProcessStrategy {

    private final ObjectMapper objectMapper;

    @Autowired
    public XlsxFileProcess(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public String process(String fileName, FileConfigDTO configDTO, InputStream is) throws IOException, DocumentException {
        // rowCacheSize(100) keeps at most 100 rows in memory at once, and bufferSize(1024) is the
        // byte buffer used while reading the stream. The workbook is closed when the block exits.
        try (Workbook workbook = StreamingReader.builder().rowCacheSize(100).bufferSize(1024).open(is)) {
            return ExcelUtil.processExcel(workbook, configDTO.getEnableRepeatColumn(), fileName, objectMapper);
        }
    }

    @Override
    public String targetType() {
        return SuffixConstant.Rest.XLSX.name();
    }
}
