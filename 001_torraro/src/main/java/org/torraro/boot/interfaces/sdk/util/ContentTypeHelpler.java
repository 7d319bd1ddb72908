package org.torraro.boot.interfaces.sdk.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;

/**
 * Content-Type 构建工具
 */
public class ContentTypeHelpler {

    private ContentTypeHelpler() {
    }

    /**
     * 解析 Content-Type 文本, 未指定字符集时使用 UTF-8
     *
     * @param contentType 如 application/json;charset=UTF-8
     * @return ContentType, 空文本时为null
     */
    public static ContentType buildContentType(String contentType) {
        if (StringUtils.isBlank(contentType)) {
            return null;
        }
        ContentType parsed = ContentType.parse(contentType);
        return parsed.getCharset() == null ? parsed.withCharset(StandardCharsets.UTF_8) : parsed;
    }
}
