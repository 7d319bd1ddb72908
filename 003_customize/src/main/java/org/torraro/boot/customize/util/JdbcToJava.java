/*
 * Maps java.sql.Types codes to ModelDataType value strings, then maps such a value to one of three
 * coarse categories: STRING, NUMBER or DATE. Only static methods are offered, and the private
 * constructor blocks instantiation.
 */
package org.torraro.boot.customize.util;

import java.sql.Types;

/**
 * JDBCType 转换成 javaType 对应的类型
 *
 */
public class JdbcToJava {

    private JdbcToJava() {
    }


    /**
     * JdbcTypes 转成JavaTypes
     *
     * @param jdbcType 响应的jdbcType类型
     *
     * @return JdbcType 对应的javaType
     */
    public static String javaTransfer(Integer jdbcType) {
        // Switching on the Integer unboxes it, so a null code throws NullPointerException; codes
        // not listed fall to OBJECT.
        switch (jdbcType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return ModelDataType.STRING.getValue();
            case Types.BIT:
            case Types.BOOLEAN:
                return ModelDataType.BOOLEAN.getValue();
            case Types.TINYINT:
                return ModelDataType.BYTE.getValue();
            case Types.SMALLINT:
                return ModelDataType.SHORT.getValue();
            case Types.INTEGER:
                return ModelDataType.INTEGER.getValue();
            case Types.BIGINT:
                return ModelDataType.LONG.getValue();
            case Types.DECIMAL:
            case Types.NUMERIC:
                return ModelDataType.BIG_DECIMAL.getValue();
            // JDBC REAL is single precision and maps to FLOAT, while JDBC FLOAT and DOUBLE both
            // map to DOUBLE.
            case Types.REAL:
                return ModelDataType.FLOAT.getValue();

            case Types.FLOAT:
            case Types.DOUBLE:
                return ModelDataType.DOUBLE.getValue();
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return ModelDataType.BYTE_ARRAY.getValue();

            case Types.DATE:
                return ModelDataType.Date.getValue();
            case Types.TIME:
                return ModelDataType.TIME.getValue();
            case Types.TIMESTAMP:
                return ModelDataType.Timestamp.getValue();
            case Types.TIME_WITH_TIMEZONE:
                return ModelDataType.OFFSET_TIME.getValue();
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return ModelDataType.OFFSET_DATE_TIME.getValue();
            default:
                return ModelDataType.OBJECT.getValue();
        }
    }


    public static String convertJavaType(String javaType) {
        ModelDataType modelDataType = ModelDataType.convertFromValue(javaType);
        // Only the byte through double numeric types become NUMBER, and only date, time and
        // timestamp become DATE. Everything else, including BOOLEAN, BIG_DECIMAL, byte arrays, the
        // offset time types and OBJECT, falls to STRING. For example, a DECIMAL column goes
        // through javaTransfer to BIG_DECIMAL's value and then to "STRING".
        switch (modelDataType) {
            case STRING:
                return "STRING";
            case BYTE:
            case SHORT:
            case INTEGER:
            case LONG:
            case FLOAT:
            case DOUBLE:
                return "NUMBER";
            case Date:
            case TIME:
            case Timestamp:
                return "DATE";
            default:
                return "STRING";
        }
    }
}
