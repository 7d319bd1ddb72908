/*
 * Opens the stream as a workbook through POI's WorkbookFactory. It then passes the workbook, the
 * repeat-column flag, the file name and the mapper to ExcelUtil.processExcel and returns that
 * string unchanged.
 */
package org.torraro.boot.interfaces.file.process;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.dom4j.DocumentException;
import org.torraro.boot.interfaces.file.constant.SuffixConstant;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.infra.utils.ExcelUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Xls 文件处理
 */
@Component
public class XlsFileProcess implements FileProcessStrategy {

    private final ObjectMapper objectMapper;

    @Autowired
    public XlsFileProcess(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public String process(String fileName, FileConfigDTO configDTO, InputStream is) throws IOException, DocumentException {
        // try-with-resources closes the workbook even when processExcel throws.
        try (Workbook workbook = WorkbookFactory.create(is)) {
            return ExcelUtil.processExcel(workbook, configDTO.getEnableRepeatColumn(), fileName, objectMapper);
        }
    }

    @Override
    public String targetType() {
        return SuffixConstant.Rest.XLS.name();
    }
}
