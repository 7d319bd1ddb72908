/*
 * Carries one interface model's configuration: its server and interface codes, datasource
 * settings, an expression, its field list, its request parameters and a tenant. It is filled
 * either through setters or through the Lombok builder generated from the long constructor. The
 * two execution-type strings can only be set through setters, which return this so they can be
 * chained. getAllowedExecutionType turns the comma-separated executionType string into a set of
 * ExecutionType constants.
 */
package org.torraro.boot.interfaces.ds.dto;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;

import org.torraro.boot.interfaces.ds.enums.ExecutionType;
import org.torraro.boot.platform.ds.vo.DatasourceVO;

/**
 * 接口服务模型配置
 */
public class ModelConfigDTO {

    private String serverCode;
    private String interfaceCode;
    private Long modelId;
    private Long interfaceId;
    /**
     * 数据源类型
     */
    private String dsType;
    private Long datasourceId;
    private String dsConfigJson;
    private String dsExecType;
    /**
     * 表达式类型
     */
    private String exprType;
    /**
     * 允许的执行方式，多个执行方式使用逗号分隔
     * @see org.torraro.boot.interfaces.ds.enums.ExecutionType
     */
    private String executionType;
    private String exprContent;
    private DatasourceVO datasourceVO;
    private String remark;

    /**
     * Held by reference: the getter returns this same list and the setter stores the caller's
     * list, so changes made through either are visible here.
     */
    private List<ModelFieldDTO> modelFieldList;

    /**
     * Shares references the same way as modelFieldList, and is null when neither the setter nor
     * the builder supplied it.
     */
    private List<ModelRequestParamDTO> modelRequestParamList;

    private Long tenantId;

    public String getServerCode() {
        return serverCode;
    }

    public String getInterfaceCode() {
        return interfaceCode;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getInterfaceId() {
        return interfaceId;
    }

    public String getDsType() {
        return dsType;
    }

    public Long getDatasourceId() {
        return datasourceId;
    }

    public String getDsConfigJson() {
        return dsConfigJson;
    }

    public String getDsExecType() {
        return dsExecType;
    }

    /**
     * Returns this so it can be chained after builder().build(), because the builder has no
     * dsExecType parameter.
     */
    public ModelConfigDTO setDsExecType(String dsExecType) {
        this.dsExecType = dsExecType;
        return this;
    }

    public String getExprType() {
        return exprType;
    }

    public String getExecutionType() {
        return executionType;
    }

    public String getExprContent() {
        return exprContent;
    }

    public DatasourceVO getDatasourceVO() {
        return datasourceVO;
    }

    public String getRemark() {
        return remark;
    }

    public List<ModelFieldDTO> getModelFieldList() {
        return modelFieldList;
    }

    public List<ModelRequestParamDTO> getModelRequestParamList() {
        return modelRequestParamList;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setServerCode(final String serverCode) {
        this.serverCode = serverCode;
    }

    public void setInterfaceCode(final String interfaceCode) {
        this.interfaceCode = interfaceCode;
    }

    public void setModelId(final Long modelId) {
        this.modelId = modelId;
    }

    public void setInterfaceId(final Long interfaceId) {
        this.interfaceId = interfaceId;
    }

    public void setDsType(final String dsType) {
        this.dsType = dsType;
    }

    public void setDatasourceId(final Long datasourceId) {
        this.datasourceId = datasourceId;
    }

    public void setDsConfigJson(final String dsConfigJson) {
        this.dsConfigJson = dsConfigJson;
    }

    public void setExprType(final String exprType) {
        this.exprType = exprType;
    }

    /**
     * Chainable like setDsExecType. The value is only parsed when getAllowedExecutionType runs, so
     * a bad name is noticed only at that point.
     */
    public ModelConfigDTO setExecutionType(String executionType) {
        this.executionType = executionType;
        return this;
    }

    public void setExprContent(final String exprContent) {
        this.exprContent = exprContent;
    }

    public void setDatasourceVO(final DatasourceVO datasourceVO) {
        this.datasourceVO = datasourceVO;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setModelFieldList(final List<ModelFieldDTO> modelFieldList) {
        this.modelFieldList = modelFieldList;
    }

    public void setModelRequestParamList(final List<ModelRequestParamDTO> modelRequestParamList) {
        this.modelRequestParamList = modelRequestParamList;
    }

    public void setTenantId(final Long tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Splits on commas, drops empty pieces, maps each piece with ExecutionType.valueOf and
     * collects into a set, so repeats collapse. For "A,,A,B" the result is {A, B}, provided A and
     * B are constant names. valueOf matches exact names only, so a piece with spaces or a
     * different case throws IllegalArgumentException.
     */
    public Set<ExecutionType> getAllowedExecutionType() {
        if (executionType != null && executionType.length() > 0) {
            return Stream.of(executionType.split(","))
                    .filter(type -> type != null && type.length() > 0)
                    .map(ExecutionType::valueOf)
                    .collect(Collectors.toSet());
        }
        // A null or empty executionType yields an empty, immutable set rather than null.
        return Collections.emptySet();
    }

    /**
     * Needed alongside the builder constructor for code that fills the object through setters.
     */
    public ModelConfigDTO() {
    }

    /**
     * Lombok generates builder() from this constructor, and any parameter not set on the builder
     * arrives as null.
     */
    @Builder
    @SuppressWarnings("java:S107")
    public ModelConfigDTO(final String serverCode, final String interfaceCode, final Long modelId, final Long interfaceId, final String dsType, final Long datasourceId, final String dsConfigJson, final String exprType, final String exprContent, final DatasourceVO datasourceVO, final String remark, final List<ModelFieldDTO> modelFieldList, final List<ModelRequestParamDTO> modelRequestParamList, final Long tenantId, final Integer page, final Integer size) {
        this.serverCode = serverCode;
        this.interfaceCode = interfaceCode;
        this.modelId = modelId;
        this.interfaceId = interfaceId;
        this.dsType = dsType;
        this.datasourceId = datasourceId;
        this.dsConfigJson = dsConfigJson;
        this.exprType = exprType;
        this.exprContent = exprContent;
        this.datasourceVO = datasourceVO;
        this.remark = remark;
        this.modelFieldList = modelFieldList;
        this.modelRequestParamList = modelRequestParamList;
        this.tenantId = tenantId;
    }

}
