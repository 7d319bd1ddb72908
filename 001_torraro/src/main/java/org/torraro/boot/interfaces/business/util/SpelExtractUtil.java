/*
 * Finds the distinct #variable references in an arithmetic string with one regular expression,
 * including any property, index or call suffixes. They are returned in an order suited to textual
 * replacement.
 */
package org.torraro.boot.interfaces.business.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提取算式中的 SpEL 片段
 */
public class SpelExtractUtil {

    /**
     * #变量, 可跟属性(.name)、索引([..])或调用((..))
     */
    private static final Pattern SPEL_EXPR = Pattern.compile(
            "#[A-Za-z_][A-Za-z0-9_]*(?:\\.[A-Za-z_][A-Za-z0-9_]*|\\[[^\\]]*]|\\([^()]*\\))*");

    private SpelExtractUtil() {
    }

    /**
     * @param arithmetic 含 SpEL 片段的算式, 如 #price*#order.count
     * @return 不重复的片段, 长的在前, 以免替换短片段时破坏长片段
     */
    public static List<String> findSpelExpr(String arithmetic) {
        List<String> exprs = new ArrayList<>();
        Matcher matcher = SPEL_EXPR.matcher(arithmetic);
        while (matcher.find()) {
            // The linear contains check keeps duplicates out while preserving first-seen order
            // before sorting.
            if (!exprs.contains(matcher.group())) {
                exprs.add(matcher.group());
            }
        }
        // For "#a+#ab" the result is [#ab, #a]; fragments of equal length keep their first-match
        // order because List.sort is stable.
        exprs.sort(Comparator.comparingInt(String::length).reversed());
        return exprs;
    }
}
