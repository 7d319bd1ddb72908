/*
 * Checks SQL text with JSqlParser. checkSqlSecurityValidated rejects DELETE and UPDATE statements
 * that lack a WHERE clause, and the isSqlType methods report the statement kind. Each method
 * parses the text with CCJSqlParserUtil.parse and turns a parse failure into a CommonException
 * carrying the SQL. Placeholder text such as ${id} does not parse, and replaceVariableForCheck
 * substitutes 0 for it so the text can be checked.
 */
package org.torraro.boot.interfaces.infra.utils;

import io.pelnetro.core.exception.CommonException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;

import org.apache.commons.lang3.StringUtils;
import org.torraro.core.message.MessageAccessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * sql validation utils.
 */
public final class SqlValidationUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlValidationUtils.class);

    private SqlValidationUtils() {
    }

    /**
     * check sql statement validation
     *
     * @param sql sql to check
     */
    public static void checkSqlSecurityValidated(String sql) {
        // Blank or null SQL passes without parsing, as does any statement other than DELETE or
        // UPDATE.
        if (StringUtils.isNotBlank(sql)) {
            try {
                Statement stmt = CCJSqlParserUtil.parse(sql);
                if (stmt instanceof Delete) {
                    Delete delStmt = (Delete) stmt;
                    // A null WHERE means no row filter. "DELETE FROM t" is rejected, while "DELETE
                    // FROM t WHERE 1=1" passes.
                    if (delStmt.getWhere() == null) {
                        throw new CommonException(MessageAccessor.getMessageLocal("error.hrcw.task.dml.unsafe.delete_sql_without_where_clause").getDesc());
                    }
                }
                if (stmt instanceof Update) {
                    Update updStmt = (Update) stmt;
                    if (updStmt.getWhere() == null) {
                        throw new CommonException(MessageAccessor.getMessageLocal("error.hrcw.task.dml.unsafe.update_sql_without_where_clause").getDesc());
                    }
                }
            } catch (JSQLParserException e) {
                // Only the cause is logged; the SQL itself travels as an argument of the thrown
                // exception.
                LOGGER.error("### parse sql exception, check: " + e.getCause());
                throw new CommonException("error.hitf.sql_parser_fail", sql);
            }
        }
    }

    /**
     * check whether sql statement's type is delete
     *
     * @param sql sql to check
     */
    public static boolean isSqlTypeDelete(String sql) {
        // Blank input returns false, but unparseable input throws instead of returning false. The
        // other isSqlType methods follow the same rule.
        if (StringUtils.isNotBlank(sql)) {
            try {
                Statement stmt = CCJSqlParserUtil.parse(sql);
                return stmt instanceof Delete;
            } catch (JSQLParserException e) {
                LOGGER.error("### parse sql exception, check: " + e.getCause());
                throw new CommonException("error.hitf.sql_parser_fail", sql);
            }
        }
        return false;
    }

    /**
     * check whether sql statement's type is insert
     *
     * @param sql sql to check
     */
    public static boolean isSqlTypeInsert(String sql) {
        if (StringUtils.isNotBlank(sql)) {
            try {
                Statement stmt = CCJSqlParserUtil.parse(sql);
                // Same flow as isSqlTypeDelete, testing for an Insert statement.
                return stmt instanceof Insert;
            } catch (JSQLParserException e) {
                LOGGER.error("### parse sql exception, check: " + e.getCause());
                throw new CommonException("error.hitf.sql_parser_fail", sql);
            }
        }
        return false;
    }

    /**
     * check whether sql statement's type is select
     *
     * @param sql sql to check
     */
    public static boolean isSqlTypeSelect(String sql) {
        if (StringUtils.isNotBlank(sql)) {
            try {
                Statement stmt = CCJSqlParserUtil.parse(sql);
                // Same flow as isSqlTypeDelete, testing for a Select statement.
                return stmt instanceof Select;
            } catch (JSQLParserException e) {
                LOGGER.error("### parse sql exception, check: " + e.getCause());
                throw new CommonException("error.hitf.sql_parser_fail", sql);
            }
        }
        return false;
    }

    /**
     * check whether sql statement's type is update
     *
     * @param sql sql to check
     */
    public static boolean isSqlTypeUpdate(String sql) {
        if (StringUtils.isNotBlank(sql)) {
            try {
                Statement stmt = CCJSqlParserUtil.parse(sql);
                // Same flow as isSqlTypeDelete, testing for an Update statement.
                return stmt instanceof Update;
            } catch (JSQLParserException e) {
                LOGGER.error("### parse sql exception, check: " + e.getCause());
                throw new CommonException("error.hitf.sql_parser_fail", sql);
            }
        }
        return false;
    }

    /**
     * 替换表达式变量类似于${var}为0，方便sql解析
     *
     * @param sql 待处理sql变量
     * @return 替换后字符串
     */
    public static String replaceVariableForCheck(String sql) {
        // Matches an optional '#' or '$', then '[' or '{', non-space text and a closing bracket,
        // and replaces the whole match with 0. "DELETE FROM t WHERE id = ${id}" becomes "DELETE
        // FROM t WHERE id = 0". The prefix is optional, so a bare [x] or {x} is replaced too.
        Pattern pattern = Pattern.compile("[#|$]?[\\[|{](?<=[#|$]?[\\[|{])([^\\s]+)(?=[\\]|}])[\\]|}]");
        StringBuffer sb = new StringBuffer();
        Matcher matcher = pattern.matcher(sql);
        while(matcher.find()){
            // The non-space run is greedy, so "IN (${a},${b})" has both placeholders matched
            // together and becomes "IN (0)".
            matcher.appendReplacement(sb, String.valueOf(0));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
