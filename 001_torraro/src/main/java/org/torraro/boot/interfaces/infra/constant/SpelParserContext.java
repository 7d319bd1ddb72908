/*
 * Defines four Spring expression template contexts that differ only in their delimiters: @[...]
 * and #[...] close with ], while ${...} and {...} close with }. Each one is a template, so text
 * outside the delimiters stays literal and only the enclosed parts are evaluated.
 */
package org.torraro.boot.interfaces.infra.constant;

import org.springframework.expression.ParserContext;

/**
 *
 *
 * 概述 解析器配置
 *
 *
 */
public class SpelParserContext {

    /**
     * spel 解析器前缀, 特殊
     */
    public static final String SPEL_SPECIAL_PREFIX = "@["; 

    /**
     * spel 解析器前缀
     */
    public static final String SPEL_PREFIX = "#[";
    /**
     * freemarker 解析器前缀
     */
    public static final String FREEMARKER_PREFIX = "${";

    /**
     * HSDR 解析器前缀 - DS
     */
    public static final String BRACE_PREFIX = "{";

    /**
     * spel parser 特殊解析器
     */
    public static final ParserContext SPEL_SPECIAL_PARSER_CONTEXT = new ParserContext() {

        @Override
        public String getExpressionPrefix() {
            return SPEL_SPECIAL_PREFIX;
        }

        @Override
        public String getExpressionSuffix() {
            // Shares the ] suffix with SPEL_PARSER_CONTEXT; only the prefix tells them apart.
            return "]";
        }

        @Override
        public boolean isTemplate() {
            return true;
        }
    };

    /**
     * spel parser 解析器
     */
    public static final ParserContext SPEL_PARSER_CONTEXT = new ParserContext() {

        @Override
        public String getExpressionPrefix() {
            return SPEL_PREFIX;
        }

        @Override
        public String getExpressionSuffix() {
            return "]";
        }

        @Override
        public boolean isTemplate() {
            return true;
        }
    };

    /**
     * freemarker parser 解析器
     */
    public static final ParserContext FREEMARKER_PARSER_CONTEXT = new ParserContext() {

        @Override
        public String getExpressionPrefix() {
            return FREEMARKER_PREFIX;
        }

        @Override
        public String getExpressionSuffix() {
            // With this context, "id=${id}" keeps "id=" as literal text and evaluates only id.
            return "}";
        }

        @Override
        public boolean isTemplate() {
            return true;
        }
    };

    /**
     * 括号形式模板, 用于 DS/数据结构
     */
    public static final ParserContext BRACE_PARSER_CONTEXT = new ParserContext() {

        @Override
        public String getExpressionPrefix() {
            return BRACE_PREFIX;
        }

        @Override
        public String getExpressionSuffix() {
            // Any { in the text opens an expression. A lone literal brace with no closing } makes
            // parsing fail.
            return "}";
        }

        @Override
        public boolean isTemplate() {
            return true;
        }
    };

}
