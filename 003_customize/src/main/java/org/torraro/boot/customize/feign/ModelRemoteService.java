/*
 * Declares a Feign client for the modeler service with four calls. Two fetch a business object
 * with its fields, one pages combined business objects, and one returns a relation tree for a
 * business object code. Results come back as ResponseEntity, either typed as BusinessObjectVO or
 * as a raw String body that callers must parse themselves.
 */
package org.torraro.boot.customize.feign;

import io.pelnetro.mybatis.pagehelper.domain.PageRequest;
import io.swagger.annotations.ApiParam;

import org.torraro.boot.customize.feign.fallback.ModelRemoteServiceFallback;
import org.torraro.boot.customize.modeler.dto.BusinessObjectVO;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

import springfox.documentation.annotations.ApiIgnore;

/**
 * The target comes from torraro.service.modeler.name, with torraro-modeler as the default. Every
 * failed call goes to ModelRemoteServiceFallback, which throws instead of returning null.
 */
@FeignClient(value = "${torraro.service.modeler.name:torraro-modeler}", contextId = "customizeModelRemoteService",
        fallback = ModelRemoteServiceFallback.class)
public interface ModelRemoteService {

    /**
     * Tenant-scoped path: the tenant ID is part of the URL, unlike the site calls below, which
     * take it as an optional query parameter.
     */
    @GetMapping("/v1/{organizationId}/business-objects/{businessObjectRelationId}/detail-with-field")
    ResponseEntity<BusinessObjectVO> getModelAndFieldsDetail(@PathVariable("organizationId") Long tenantId, @PathVariable("businessObjectRelationId") String relationId);

    /**
     * Same resource as the call above, but tenantId is an optional query parameter instead of a
     * path segment.
     */
    @GetMapping(value = "/v1/business-objects/{businessObjectRelationId}/detail-with-field")
    ResponseEntity<BusinessObjectVO> getModelAndFieldsDetailSite(@RequestParam(required = false) Long tenantId,
                                                                 @PathVariable(value = "businessObjectRelationId") String businessObjectRelationId);

    /**
     * Every filter is optional, the PageRequest is hidden from Swagger by ApiIgnore, and the page
     * comes back as an unparsed String.
     */
    @GetMapping(value = "/v1/business-objects/combine/page")
    ResponseEntity<String> pageSiteCombineBusinessObject(@ApiParam(value = "租户ID") @RequestParam(required = false) Long tenantId,
                                                         @ApiParam(value = "编码和名字查询条件") @RequestParam(required = false) String nameCondition,
                                                         @ApiParam(value = "发布状态") @RequestParam(required = false) String publishStatus,
                                                         @ApiParam(value = "主对象编码或名称") @RequestParam(required = false) String masterBusinessObjectCondition,
                                                         @ApiParam(value = "描述") @RequestParam(required = false) String remark,
                                                         @ApiParam(value = "启用状态") @RequestParam(required = false) Boolean enabledFlag,
                                                         @ApiParam(value = "查询关键字") @RequestParam(required = false) String keyword,
                                                         @ApiIgnore PageRequest pageRequest);

    /**
     * businessObjectCode is required while tenantId is optional; the tree is returned as a raw
     * String body.
     */
    @GetMapping(value = "/v1/business-object-relations/tree")
    ResponseEntity<String> treeByCodeSite(@RequestParam(required = false) Long tenantId, @RequestParam String businessObjectCode);
}
