package org.torraro.boot.platform.data.permission.util;

import java.util.Arrays;
import java.util.List;

/**
 * 分表工具: the physical names of the grant tables that the document-rule scripts read. The tables are not
 * split, so each base name is its own physical name.
 */
public final class TableSplitUtils {

    private TableSplitUtils() {
    }

    public static List<String> getSplitTableName(String... baseNames) {
        return Arrays.asList(baseNames);
    }
}
