/*
 * Describes one entity's table as an immutable value: the owning service name and entity class
 * name, the table name, catalog, schema and comment, multi-language settings, and the list of its
 * columns as EntityColumnVO objects. As with the column object, the constructor is private.
 * Instances come from Builder.of(), chained setters and built(), with no checks and null for
 * anything left unset.
 */
package org.torraro.boot.platform.entity.core.vo;

import java.util.List;
import java.util.StringJoiner;

public class EntityTableVO {

    private final String serviceName;

    /**
     * The entity class is held as a String, not as a Class object, so nothing here checks that
     * such a class exists.
     */
    private final String entityClass;

    /**
     * 表名
     */
    private final String tableName;
    /**
     * 数据库名
     */
    private final String tableCatalog;
    /**
     * 库名
     */
    private final String tableSchema;
    /**
     * 表注释
     */
    private final String tableComment;

    /**
     * 多语言标记
     */
    private final Integer multiLanguageFlag;

    /**
     * 多语言唯一标记
     */
    private final Integer multiLanguageUniqueFlag;

    /**
     * 多语言表名
     */
    private final String multiLanguageTableName;

    /**
     * 备注
     */
    private final String remark;
    /**
     * 删除标记
     */
    private final Integer deletedFlag;

    /**
     * Kept as the very reference handed to the builder; neither the constructor nor the getter
     * copies it. A caller that changes that list afterwards changes what this object reports, and
     * null is stored if no list was set.
     */
    private final List<EntityColumnVO> entityColumnVos;

    /**
     * Parameter order matches the field declarations. Several neighbouring parameters share a
     * type, so built() must pass them in exactly this order, or values would land in the wrong
     * fields without any compile error.
     */
    private EntityTableVO(String serviceName, String entityClass, String tableName, String tableCatalog, String tableSchema, String tableComment, Integer multiLanguageFlag, Integer multiLanguageUniqueFlag, String multiLanguageTableName, String remark, Integer deletedFlag, List<EntityColumnVO> entityColumnVos) {
        this.serviceName = serviceName;
        this.entityClass = entityClass;
        this.tableName = tableName;
        this.tableCatalog = tableCatalog;
        this.tableSchema = tableSchema;
        this.tableComment = tableComment;
        this.multiLanguageFlag = multiLanguageFlag;
        this.multiLanguageUniqueFlag = multiLanguageUniqueFlag;
        this.multiLanguageTableName = multiLanguageTableName;
        this.remark = remark;
        this.deletedFlag = deletedFlag;
        this.entityColumnVos = entityColumnVos;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getEntityClass() {
        return entityClass;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableCatalog() {
        return tableCatalog;
    }

    public String getTableSchema() {
        return tableSchema;
    }

    public String getTableComment() {
        return tableComment;
    }

    public Integer getMultiLanguageFlag() {
        return multiLanguageFlag;
    }

    public Integer getMultiLanguageUniqueFlag() {
        return multiLanguageUniqueFlag;
    }

    public String getMultiLanguageTableName() {
        return multiLanguageTableName;
    }

    public String getRemark() {
        return remark;
    }

    public Integer getDeletedFlag() {
        return deletedFlag;
    }

    public List<EntityColumnVO> getEntityColumnVos() {
        return entityColumnVos;
    }

    @Override
    public String toString() {
        // Prints entityColumnVos through the list's own toString, which calls
        // EntityColumnVO.toString for each element. One table with two columns therefore prints as
        // EntityTableVO[..., entityColumnVos=[EntityColumnVO[...], EntityColumnVO[...]]], and an
        // unset list prints as entityColumnVos=null.
        return new StringJoiner(", ", EntityTableVO.class.getSimpleName() + "[", "]")
                .add("serviceName='" + serviceName + "'")
                .add("entityClass='" + entityClass + "'")
                .add("tableName='" + tableName + "'")
                .add("tableCatalog='" + tableCatalog + "'")
                .add("tableSchema='" + tableSchema + "'")
                .add("tableComment='" + tableComment + "'")
                .add("multiLanguageFlag=" + multiLanguageFlag)
                .add("multiLanguageUniqueFlag=" + multiLanguageUniqueFlag)
                .add("multiLanguageTableName='" + multiLanguageTableName + "'")
                .add("remark='" + remark + "'")
                .add("deletedFlag=" + deletedFlag)
                .add("entityColumnVos=" + entityColumnVos)
                .toString();
    }

    /**
     * Same pattern as the column Builder: a private constructor, of() as the entry point, chaining
     * setters that keep the last value given, and a built() that can be called repeatedly.
     */
    public static class Builder {

        private String serviceName;
        private String entityClass;
        private String tableName;
        private String tableCatalog;
        private String tableSchema;
        private String tableComment;
        private Integer multiLanguageFlag;
        private Integer multiLanguageUniqueFlag;
        private String multiLanguageTableName;
        private String remark;
        private Integer deletedFlag;
        private List<EntityColumnVO> entityColumnVos;

        private Builder() {

        }

        public static Builder of() {
            return new Builder();
        }

        public Builder setServiceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public Builder setEntityClass(String entityClass) {
            this.entityClass = entityClass;
            return this;
        }

        public Builder setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        public Builder setTableCatalog(String tableCatalog) {
            this.tableCatalog = tableCatalog;
            return this;
        }

        public Builder setTableSchema(String tableSchema) {
            this.tableSchema = tableSchema;
            return this;
        }

        public Builder setTableComment(String tableComment) {
            this.tableComment = tableComment;
            return this;
        }

        public Builder setMultiLanguageFlag(Integer multiLanguageFlag) {
            this.multiLanguageFlag = multiLanguageFlag;
            return this;
        }

        public Builder setMultiLanguageUniqueFlag(Integer multiLanguageUniqueFlag) {
            this.multiLanguageUniqueFlag = multiLanguageUniqueFlag;
            return this;
        }

        public Builder setMultiLanguageTableName(String multiLanguageTableName) {
            this.multiLanguageTableName = multiLanguageTableName;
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
         * The list is stored by reference, so the same list object ends up inside every
         * EntityTableVO built from this builder afterwards.
         */
        public Builder setEntityColumnVos(List<EntityColumnVO> entityColumnVos) {
            this.entityColumnVos = entityColumnVos;
            return this;
        }

        /**
         * Builds a new EntityTableVO from the current values on each call; the builder stays
         * usable after that.
         */
        public EntityTableVO built(){
            return new EntityTableVO(serviceName, entityClass, tableName, tableCatalog, tableSchema, tableComment, multiLanguageFlag, multiLanguageUniqueFlag, multiLanguageTableName, remark, deletedFlag, entityColumnVos);
        }
    }

}
