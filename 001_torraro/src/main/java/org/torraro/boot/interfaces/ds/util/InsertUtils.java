/*
 * Turns a list of column-name-to-value maps into a JSqlParser INSERT. The columns come from the
 * first map, and each map supplies one row of quoted string literals. One map yields a plain value
 * list and several maps yield a multi-row VALUES list. An empty or null list is rejected with a
 * CommonException.
 */
package org.torraro.boot.interfaces.ds.util;

import io.pelnetro.core.exception.CommonException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.insert.Insert;

import org.apache.commons.collections4.CollectionUtils;
import org.torraro.core.message.MessageAccessor;

public class InsertUtils {

    public static Insert buildInsertFromTableAndColumnValues(Table table, List<Map<String, String>> columnValues) {

        Insert insert = new Insert();
        insert.setTable(table);
        if (CollectionUtils.isNotEmpty(columnValues)) {
            List<Column> columns = new ArrayList<>();
            List<Expression> expressions = new ArrayList<>();
            MultiExpressionList multiExpressionList = new MultiExpressionList();

            // Each map's values are read in that map's own iteration order, but the columns come
            // from one map only. Every map must therefore iterate its keys in the same order as
            // the first, for example LinkedHashMaps built alike.
            columnValues.forEach(nameValuePairs -> {
                if (CollectionUtils.isEmpty(columns)) {
                    List<Column> parsedColumns = nameValuePairs.keySet().stream().map(Column::new).collect(Collectors.toList());
                    insert.addColumns(parsedColumns.toArray(new Column[]{}));
                    columns.addAll(parsedColumns);
                }
                insert.addColumns();
                // Every value becomes a quoted string literal with its single quotes doubled, so
                // it's becomes 'it''s'. A null value becomes the text null inside quotes.
                List<StringValue> values = nameValuePairs.values().stream().map(val -> new StringValue("'" + Objects.toString(val).replace("'", "''") + "'")).collect(Collectors.toList());
                // The first row fills the shared expressions list. That list is added to the
                // multi-row list and is also reused below as the single-row list.
                if (CollectionUtils.isEmpty(expressions)) {
                    expressions.addAll(values);
                    multiExpressionList.addExpressionList(expressions);
                } else {
                    ExpressionList localExpressions = new ExpressionList();
                    localExpressions.addExpressions(values);
                    multiExpressionList.addExpressionList(localExpressions);
                }
            });
            if (columnValues.size() > 1) {
                insert.setUseValues(true);
                insert.setItemsList(multiExpressionList);
            } else {
                insert.setItemsList(new ExpressionList(expressions));
            }
        } else {
            throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.request_payload_missing").getDesc());
        }
        return insert;
    }
}
