/*
 * Holds a file interface configuration: protocol and connection JSON, read directory, file name
 * pattern, suffixes, archive directories and charsets. The archive-directory getters evaluate the
 * stored text when it contains an expression marker, so a path template is computed on every read.
 * The runtime HitfPoolConfiguration is kept out of JSON.
 */
package org.torraro.boot.interfaces.file.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.infra.constant.SpelParserContext;
import org.torraro.boot.interfaces.infra.pool.HitfPoolConfiguration;
import org.torraro.boot.interfaces.infra.utils.SpringExpressionUtils;

/**
 * 文件接口配置
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileConfigDTO {

    private Long tenantId;
    /**
     * 文件协议：LOCAL_FILE、FTP、SFTP、FILE_SERVER
     */
    private String protocol;
    /**
     * 协议连接配置，HitfPoolConfiguration 的 JSON
     */
    private String protocolJson;
    /**
     * 读取目录
     */
    private String path;
    /**
     * 文件名匹配的正则表达式
     */
    private String fileName;
    /**
     * 允许的文件后缀（小写）
     */
    private List<String> suffixList;
    /**
     * 处理后是否归档
     */
    private Boolean enableArchive;
    private String successArchive;
    private String failedArchive;
    private String requestCharset;
    private String responseCharset;
    /**
     * Excel 是否允许重复列
     */
    private Boolean enableRepeatColumn;
    /**
     * 运行时的连接配置
     */
    @JsonIgnore
    private HitfPoolConfiguration hitfPoolConfiguration;

    /**
     * Null counts as false, so this getter and the repeat-column getter below never return null.
     */
    public Boolean getEnableArchive() {
        return Boolean.TRUE.equals(enableArchive);
    }

    public Boolean getEnableRepeatColumn() {
        return Boolean.TRUE.equals(enableRepeatColumn);
    }

    /**
     * 成功归档目录，其中的表达式模板（#[...]、@[...]、${...}）已计算
     */
    @JsonIgnore
    public String getSpelSuccessArchive() {
        return evaluate(successArchive);
    }

    /**
     * 失败归档目录，其中的表达式模板已计算
     */
    @JsonIgnore
    public String getSpelFailedArchive() {
        return evaluate(failedArchive);
    }

    private static String evaluate(String path) {
        // Only text containing one of the three markers is evaluated; plain paths and null are
        // returned unchanged, since containsAny is false for null.
        if (StringUtils.containsAny(path, SpelParserContext.SPEL_PREFIX, SpelParserContext.SPEL_SPECIAL_PREFIX, SpelParserContext.FREEMARKER_PREFIX)) {
            // An empty variable map is passed in, so the template gets no caller-supplied
            // variables.
            return SpringExpressionUtils.parseExpression(path, new HashMap<>(), String.class);
        }
        return path;
    }
}
