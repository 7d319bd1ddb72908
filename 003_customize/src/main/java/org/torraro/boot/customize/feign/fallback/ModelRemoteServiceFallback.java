/*
 * Fallback for the modeler Feign client. Each method logs the failed call with its arguments at
 * error level and then throws CommonException. A modeler outage therefore surfaces to callers as
 * an exception rather than an empty or null result.
 */
package org.torraro.boot.customize.feign.fallback;

import io.pelnetro.core.exception.CommonException;
import io.pelnetro.mybatis.pagehelper.domain.PageRequest;

import org.torraro.boot.customize.feign.ModelRemoteService;
import org.torraro.boot.customize.modeler.dto.BusinessObjectVO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PathVariable;

@Component
public class ModelRemoteServiceFallback implements ModelRemoteService {

    private final Logger logger = LoggerFactory.getLogger(ModelRemoteServiceFallback.class);

    @Override
    public ResponseEntity<BusinessObjectVO> getModelAndFieldsDetail(@PathVariable("organizationId") Long tenantId,
                                                                    @PathVariable("businessObjectRelationId") String relationId) {
        // The tenant and relation IDs go to the log so the failing business object can be traced;
        // the exception message carries only the method name.
        logger.error( "ModelerRemoteService#getModelAndFieldsDetail failed with tenantId:{},relationId:{}", tenantId, relationId);
        throw new CommonException("getModelAndFieldsDetail failed");
    }

    @Override
    public ResponseEntity<BusinessObjectVO> getModelAndFieldsDetailSite(Long tenantId, String relationId) {
        logger.error( "ModelerRemoteService#getModelAndFieldsDetailSite failed with tenantId:{},relationId:{}", tenantId, relationId);
        throw new CommonException("getModelAndFieldsDetailSite failed");
    }

    @Override
    public ResponseEntity<String> pageSiteCombineBusinessObject(Long tenantId, String nameCondition, String publishStatus, String masterBusinessObjectCondition,
                                                                String remark, Boolean enabledFlag, String keyword, PageRequest pageRequest) {
        // Every filter value is logged, but the PageRequest is left out of the message.
        logger.error( "ModelerRemoteService#pageSiteCombineBusinessObject failed with tenantId:{},nameCondition:{},publishStatus:{},masterBusinessObjectCondition:{},remark:{},enabledFlag:{},keyword:{}",
                tenantId, nameCondition, publishStatus, masterBusinessObjectCondition, remark, enabledFlag, keyword);
        throw new CommonException("pageSiteCombineBusinessObject failed");
    }

    @Override
    public ResponseEntity<String> treeByCodeSite(Long tenantId, String businessObjectCode) {
        logger.error( "ModelerRemoteService#treeByCodeSite failed with tenantId:{},businessObjectCode:{}",
                tenantId, businessObjectCode);
        // Throwing here means callers of the tree lookup never receive null from this fallback.
        throw new CommonException("treeByCodeSite failed");
    }
}
