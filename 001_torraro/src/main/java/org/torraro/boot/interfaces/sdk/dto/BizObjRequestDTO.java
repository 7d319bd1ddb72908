/*
 * Request bean for a business-object call, filled either through the Lombok setters or through the
 * nested fluent builder. Records hold the rows to add, update or delete, and queryParam holds the
 * filter for reads. The builder writes into one instance as each method is called and build hands
 * out that same instance, so calls made on the builder after build still change the object already
 * returned.
 */
package org.torraro.boot.interfaces.sdk.dto;

import io.pelnetro.mybatis.pagehelper.domain.PageRequest;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 业务对象调用请求
 */
@Data
public class BizObjRequestDTO {

    private Long tenantId;
    private String bizObjectCode;
    /**
     * 新增、更新、删除的记录
     */
    private List<Map<String, Object>> records;
    private PageRequest pageRequest;
    /**
     * 查询参数：字段值、字段@query-type 操作符、@query-formula 条件公式
     */
    private Map<String, Object> queryParam;
    /**
     * 请求头 H-Request-Encrypt 为 DO_NOTHING 时为 true，不做三方加密处理
     */
    private Boolean doNothingFlag;

    public static final class BizObjRequestDTOBuilder {

        /**
         * The single object every builder method mutates; build returns it without copying.
         */
        private final BizObjRequestDTO bizObjRequestDTO = new BizObjRequestDTO();

        private BizObjRequestDTOBuilder() {
        }

        /**
         * The only way to get a builder, since its constructor is private.
         */
        public static BizObjRequestDTOBuilder aBizObjRequestDTO() {
            return new BizObjRequestDTOBuilder();
        }

        public BizObjRequestDTOBuilder tenantId(Long tenantId) {
            bizObjRequestDTO.setTenantId(tenantId);
            return this;
        }

        public BizObjRequestDTOBuilder bizObjectCode(String bizObjectCode) {
            bizObjRequestDTO.setBizObjectCode(bizObjectCode);
            return this;
        }

        public BizObjRequestDTOBuilder records(List<Map<String, Object>> records) {
            bizObjRequestDTO.setRecords(records);
            return this;
        }

        public BizObjRequestDTOBuilder pageRequest(PageRequest pageRequest) {
            bizObjRequestDTO.setPageRequest(pageRequest);
            return this;
        }

        public BizObjRequestDTOBuilder queryParam(Map<String, Object> queryParam) {
            bizObjRequestDTO.setQueryParam(queryParam);
            return this;
        }

        public BizObjRequestDTOBuilder doNothingFlag(Boolean doNothingFlag) {
            bizObjRequestDTO.setDoNothingFlag(doNothingFlag);
            return this;
        }

        /**
         * Nothing is validated: unset fields stay null, e.g. a build after only tenantId leaves
         * records, pageRequest and queryParam null.
         */
        public BizObjRequestDTO build() {
            return bizObjRequestDTO;
        }
    }
}
