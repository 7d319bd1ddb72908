/*
 * Groups file suffixes into two enums, and processors use a constant's name() as their target type
 * code.
 */
package org.torraro.boot.interfaces.file.constant;

/**
 * 文件后缀常量
 *
 */
public interface SuffixConstant {

    enum Rest {
        /**
         * 后缀名
         */
        JSON,
        TXT,
        CSV,
        XLS,
        XLSX,
    }

    enum Soap {
        XML,
        HTML,
        HTM
    }
}
