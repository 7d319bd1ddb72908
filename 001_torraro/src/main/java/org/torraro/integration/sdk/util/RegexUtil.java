package org.torraro.integration.sdk.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则工具类
 */
public class RegexUtil {

    private RegexUtil() {
    }

    /**
     * 获取第一个匹配的分组内容
     *
     * @param text    文本
     * @param group   分组序号, 0 为整个匹配
     * @param pattern 正则
     * @return 匹配内容, 无匹配时为null
     */
    public static String getFirstMatcher(String text, int group, Pattern pattern) {
        if (text == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(group) : null;
    }
}
