/*
 * Builds a JSqlParser DELETE statement object from a table and a WHERE expression, setting both as
 * passed, with no checks and no rendering to SQL text.
 */
package org.torraro.boot.interfaces.ds.util;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.delete.Delete;

public class DeleteUtils {

    public static Delete buildDeleteFromTableAndWhereConditions(Table table, Expression whereConditions) {
        Delete delete = new Delete();
        delete.setTable(table);
        delete.setWhere(whereConditions);
        return delete;
    }
}
