/*
 * Builds a JSqlParser UPDATE statement object from a table, the SET columns, the SET values and a
 * WHERE expression.
 */
package org.torraro.boot.interfaces.ds.util;

import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.update.Update;

public class UpdateUtils {

    /**
     * Columns and values pair by position, so setColKey[i] is assigned setColVal[i]. Both lists
     * must have the same length and order.
     */
    public static Update buildUpdateFromTableAndSetConditions(Table table, List<Column> setColKey,
                                                              List<Expression> setColVal, Expression where) {
        Update update = new Update();
        update.setTable(table);
        update.setColumns(setColKey);
        update.setExpressions(setColVal);
        update.setWhere(where);
        return update;
    }
}
