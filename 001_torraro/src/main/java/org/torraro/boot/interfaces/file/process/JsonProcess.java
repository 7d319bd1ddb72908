/*
 * Parses a JSON file with the shared JsonUtils mapper and writes it back with the injected mapper
 * under the file name as the single key. Bytes are decoded with the configured response charset.
 */
package org.torraro.boot.interfaces.file.process;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.dom4j.DocumentException;
import org.torraro.boot.interfaces.file.constant.SuffixConstant;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.core.util.JsonUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Json 文件处理
 */
@Component
public class JsonProcess implements FileProcessStrategy {

    private final ObjectMapper objectMapper;

    @Autowired
    public JsonProcess(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public String process(String fileName, FileConfigDTO configDTO, InputStream is) throws IOException, DocumentException {
        Map<String, Object> map = new HashMap<>(2);
        // readTree keeps the content as a tree, so it is embedded as nested JSON rather than an
        // escaped string: {"a":1} in f.json gives {"f.json":{"a":1}}. Invalid JSON throws a
        // Jackson exception, which is an IOException.
        map.put(fileName, JsonUtils.getObjectMapper().readTree(new String(IOUtils.toByteArray(is), configDTO.getResponseCharset())));
        return objectMapper.writeValueAsString(map);
    }

    @Override
    public String targetType() {
        return SuffixConstant.Rest.JSON.name();
    }
}
