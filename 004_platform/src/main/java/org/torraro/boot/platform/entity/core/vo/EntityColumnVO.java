/*
 * Holds the mapping of one entity field to its database column as an immutable value: field name
 * and Java type, column name, JDBC type and type handler, primary-key settings, and a set of
 * Integer flags. Instances can only be made through the nested Builder, because the constructor is
 * private. A caller gets a Builder from of(), chains setters, then calls built() to copy the
 * builder's current values into a new object. No value is checked or defaulted on the way, so
 * anything never set reaches the object as null and then prints as null in toString.
 */
package org.torraro.boot.platform.entity.core.vo;

import java.util.StringJoiner;

public class EntityColumnVO {

    /**
     * 字段名
     */
    private final String fieldName;
    /**
     * java类型
     */
    private final String javaType;

    /**
     * 数据库字段名
     */
    private final String columnName;

    /**
     * 注释
     */
    private final String columnComment;

    /**
     * jdbctype
     */
    private final String jdbcType;

    /**
     * typeHandler
     */
    private final String typeHandler;

    /**
     * 主键标记
     */
    private final Integer pkIdFlag;

    /**
     * uuid生成
     */
    private final Integer pkUuidFlag;

    /**
     * 主键自增标记
     */
    private final Integer pkIdentityFlag;

    /**
     * 主键策略
     */
    private final String pkGenerator;

    /**
     * 序列名
     */
    private final String pkSequenceName;

    /**
     * 唯一标记
     */
    private final Integer uniqueFlag;

    /**
     * 临时标记
     */
    private final Integer transientFlag;

    /**
     * 数据安全标记
     */
    private final Integer dataSecurityFlag;
    /**
     * blob标记
     */
    private final Integer blobFlag;
    /**
     * 值集code
     */
    private final String lovCode;
    /**
     * 多语言标记
     */
    private final Integer multiLanguageFlag;
    /**
     * 备注
     */
    private final String remark;
    /**
     * 删除标记
     */
    private final Integer deletedFlag;

    /**
     * Takes all nineteen values in one fixed order. That order puts pkSequenceName right after
     * pkIdFlag and before pkUuidFlag, unlike the field order above. Many neighbouring parameters
     * share a type, String or Integer, so a swapped pair in built() would still compile and would
     * store values in the wrong fields without any error. Keep built() and this signature in step
     * when adding or moving a field.
     */
    private EntityColumnVO(String fieldName, String javaType, String columnName, String columnComment, String jdbcType, String typeHandler, Integer pkIdFlag, String pkSequenceName, Integer pkUuidFlag, Integer pkIdentityFlag, String pkGenerator, Integer uniqueFlag, Integer transientFlag, Integer dataSecurityFlag, Integer blobFlag, String lovCode, Integer multiLanguageFlag, String remark, Integer deletedFlag) {
        this.fieldName = fieldName;
        this.javaType = javaType;
        this.columnName = columnName;
        this.columnComment = columnComment;
        this.jdbcType = jdbcType;
        this.typeHandler = typeHandler;
        this.pkIdFlag = pkIdFlag;
        this.pkSequenceName = pkSequenceName;
        this.pkUuidFlag = pkUuidFlag;
        this.pkIdentityFlag = pkIdentityFlag;
        this.pkGenerator = pkGenerator;
        this.uniqueFlag = uniqueFlag;
        this.transientFlag = transientFlag;
        this.dataSecurityFlag = dataSecurityFlag;
        this.blobFlag = blobFlag;
        this.lovCode = lovCode;
        this.multiLanguageFlag = multiLanguageFlag;
        this.remark = remark;
        this.deletedFlag = deletedFlag;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getJavaType() {
        return javaType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnComment() {
        return columnComment;
    }

    public String getJdbcType() {
        return jdbcType;
    }

    public String getTypeHandler() {
        return typeHandler;
    }

    /**
     * Flags are kept as Integer, not boolean, so null is a possible value besides any number. A
     * caller that unboxes one to int must check for null first, or it gets a NullPointerException.
     */
    public Integer getPkIdFlag() {
        return pkIdFlag;
    }

    public String getPkSequenceName() {
        return pkSequenceName;
    }

    public Integer getPkUuidFlag() {
        return pkUuidFlag;
    }

    public Integer getPkIdentityFlag() {
        return pkIdentityFlag;
    }

    public String getPkGenerator() {
        return pkGenerator;
    }

    public Integer getUniqueFlag() {
        return uniqueFlag;
    }

    public Integer getTransientFlag() {
        return transientFlag;
    }

    public Integer getDataSecurityFlag() {
        return dataSecurityFlag;
    }

    public Integer getBlobFlag() {
        return blobFlag;
    }

    public String getLovCode() {
        return lovCode;
    }

    public Integer getMultiLanguageFlag() {
        return multiLanguageFlag;
    }

    public String getRemark() {
        return remark;
    }

    public Integer getDeletedFlag() {
        return deletedFlag;
    }

    @Override
    public String toString() {
        // Joins the fields with ", " between "EntityColumnVO[" and "]", quoting String values but
        // not Integer ones. For example, a builder given only fieldName "id" and pkIdFlag 1 yields
        // EntityColumnVO[fieldName='id', javaType='null', ..., pkIdFlag=1, ...]. An unset String
        // therefore shows as 'null' in quotes, while an unset flag shows as bare null. The entries
        // follow the constructor's order, not the field declarations.
        return new StringJoiner(", ", EntityColumnVO.class.getSimpleName() + "[", "]")
                .add("fieldName='" + fieldName + "'")
                .add("javaType='" + javaType + "'")
                .add("columnName='" + columnName + "'")
                .add("columnComment='" + columnComment + "'")
                .add("jdbcType='" + jdbcType + "'")
                .add("typeHandler='" + typeHandler + "'")
                .add("pkIdFlag=" + pkIdFlag)
                .add("pkSequenceName='" + pkSequenceName + "'")
                .add("pkUuidFlag=" + pkUuidFlag)
                .add("pkIdentityFlag=" + pkIdentityFlag)
                .add("pkGenerator='" + pkGenerator + "'")
                .add("uniqueFlag=" + uniqueFlag)
                .add("transientFlag=" + transientFlag)
                .add("dataSecurityFlag=" + dataSecurityFlag)
                .add("blobFlag=" + blobFlag)
                .add("lovCode='" + lovCode + "'")
                .add("multiLanguageFlag=" + multiLanguageFlag)
                .add("remark='" + remark + "'")
                .add("deletedFlag=" + deletedFlag)
                .toString();
    }

    /**
     * Mutable collector for the values of one EntityColumnVO; its fields mirror the outer ones and
     * start as null. A Builder is not tied to the objects it produces, so it can be changed and
     * built again to make further objects. Objects made earlier keep their values, because every
     * field is a String or an Integer.
     */
    public static class Builder {
        private String fieldName;
        private String javaType;
        private String columnName;
        private String columnComment;
        private String jdbcType;
        private String typeHandler;
        private Integer pkIdFlag;
        private String pkSequenceName;
        private Integer pkUuidFlag;
        private Integer pkIdentityFlag;
        private String pkGenerator;
        private Integer uniqueFlag;
        private Integer transientFlag;
        private Integer dataSecurityFlag;
        private Integer blobFlag;
        private String lovCode;
        private Integer multiLanguageFlag;
        private String remark;
        private Integer deletedFlag;

        private Builder() {

        }

        /**
         * Sole way to obtain a Builder, since its constructor is private.
         */
        public static Builder of() {
            return new Builder();
        }

        /**
         * Each setter stores its argument as given, null included, and returns this builder so
         * calls can be chained. Calling the same setter twice keeps the last value.
         */
        public Builder setFieldName(String fieldName) {
            this.fieldName = fieldName;
            return this;
        }

        public Builder setJavaType(String javaType) {
            this.javaType = javaType;
            return this;
        }

        public Builder setColumnName(String columnName) {
            this.columnName = columnName;
            return this;
        }

        public Builder setColumnComment(String columnComment) {
            this.columnComment = columnComment;
            return this;
        }

        public Builder setJdbcType(String jdbcType) {
            this.jdbcType = jdbcType;
            return this;
        }

        public Builder setTypeHandler(String typeHandler) {
            this.typeHandler = typeHandler;
            return this;
        }

        public Builder setPkIdFlag(Integer pkIdFlag) {
            this.pkIdFlag = pkIdFlag;
            return this;
        }

        public Builder setPkSequenceName(String pkSequenceName) {
            this.pkSequenceName = pkSequenceName;
            return this;
        }

        public Builder setPkUuidFlag(Integer pkUuidFlag) {
            this.pkUuidFlag = pkUuidFlag;
            return this;
        }

        public Builder setPkIdentityFlag(Integer pkIdentityFlag) {
            this.pkIdentityFlag = pkIdentityFlag;
            return this;
        }

        public Builder setPkGenerator(String pkGenerator) {
            this.pkGenerator = pkGenerator;
            return this;
        }

        public Builder setUniqueFlag(Integer uniqueFlag) {
            this.uniqueFlag = uniqueFlag;
            return this;
        }

        public Builder setTransientFlag(Integer transientFlag) {
            this.transientFlag = transientFlag;
            return this;
        }

        public Builder setDataSecurityFlag(Integer dataSecurityFlag) {
            this.dataSecurityFlag = dataSecurityFlag;
            return this;
        }

        public Builder setBlobFlag(Integer blobFlag) {
            this.blobFlag = blobFlag;
            return this;
        }

        public Builder setLovCode(String lovCode) {
            this.lovCode = lovCode;
            return this;
        }

        public Builder setMultiLanguageFlag(Integer multiLanguageFlag) {
            this.multiLanguageFlag = multiLanguageFlag;
            return this;
        }

        public Builder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public Builder setDeletedFlag(Integer deletedFlag) {
            this.deletedFlag = deletedFlag;
            return this;
        }

        /**
         * Creates a new EntityColumnVO from the builder's current values each time it is called,
         * passing them in the constructor's order. It does not clear or lock the builder, so later
         * setter calls only affect objects built afterwards.
         */
        public EntityColumnVO built(){
            return new EntityColumnVO(fieldName, javaType, columnName, columnComment, jdbcType, typeHandler, pkIdFlag, pkSequenceName, pkUuidFlag, pkIdentityFlag, pkGenerator, uniqueFlag, transientFlag, dataSecurityFlag, blobFlag, lovCode, multiLanguageFlag, remark, deletedFlag);
        }
    }

}
