/*
 * Converts delimited text into JSON. The first line supplies the column names, and each later line
 * becomes a map from those names to its fields. The list of maps is written under the file name as
 * the single key. Bytes are decoded with the configured response charset.
 */
package org.torraro.boot.interfaces.file.process;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.dom4j.DocumentException;
import org.torraro.boot.interfaces.file.constant.SuffixConstant;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Csv 文件处理
 */
@Component
public class CsvFileProcess implements FileProcessStrategy {

    private final ObjectMapper objectMapper;

    @Autowired
    public CsvFileProcess(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public String process(String fileName, FileConfigDTO configDTO, InputStream is) throws IOException, DocumentException {
        Map<String, Object> csvMap = new HashMap<>(2);
        // 根据\n,\r\n,\r对取得的文本进行换行
        String[] csvSplit = new String(IOUtils.toByteArray(is), configDTO.getResponseCharset()).split("\n|\r\n|\r");
        // 取得csv文件的标题并存入数组中
        String[] keys = csvSplit[0].split(",");
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 1; i < csvSplit.length; i++) {
            Map<String, String> map = new HashMap<>(16);
            // ,(?=([^\"]*\"[^\"]*\")*[^\"]*$) 正则表达式可以匹配到","而不会被 "" 包裹的","隔开的数据
            String[] csv = csvSplit[i].split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
            for (int j = 0; j < keys.length; j++) {
                map.put(keys[j], csv[j]);
            }
            list.add(map);
        }
        // Example: header id,name and row 1,Tom in f.csv gives
        // {"f.csv":[{"id":"1","name":"Tom"}]}; input with only a header gives an empty list.
        csvMap.put(fileName, list);
        return objectMapper.writeValueAsString(csvMap);
    }

    @Override
    public String targetType() {
        return SuffixConstant.Rest.CSV.name();
    }
}
