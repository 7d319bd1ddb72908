/*
 * Acts as a fallback processor. It decodes the whole stream with the configured response charset
 * and returns it as a JSON object with the file name as its single key, e.g.
 * {"a.txt":"line1\nline2"}, with the text escaped by Jackson.
 */
package org.torraro.boot.interfaces.file.process;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.dom4j.DocumentException;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 默认文件处理，按文本原样返回
 */
@Component
public class DefaultProcess implements FileProcessStrategy {

    private final ObjectMapper objectMapper;

    @Autowired
    public DefaultProcess(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public String process(String fileName, FileConfigDTO configDTO, InputStream is) throws IOException, DocumentException {
        Map<String, String> map = new HashMap<>(2);
        map.put(fileName, new String(IOUtils.toByteArray(is), configDTO.getResponseCharset()));
        return objectMapper.writeValueAsString(map);
    }

    @Override
    public String targetType() {
        // DEFAULT differs from every name in the suffix enums, so it cannot collide with a
        // suffix-based code.
        return "DEFAULT";
    }
}
