/*
 * Resolves model metadata for a tenant from business-object definitions cached in Redis hashes.
 * When the relation-id path finds nothing in the cache, it falls back to a remote modeler service.
 * A lookup goes from a combine definition to its relation tree, from a relation id to a cached
 * "combine code, object code" pair, and from an object code to the single-object definition stored
 * as JSON for the current language. The single object's fields are then cut down to those the
 * relation tree exposes and renamed with relation display names. The result is converted into
 * ModelMetaData whose field map is keyed by underscore-style field codes.
 */
package org.torraro.boot.customize.modeler.impl;

import io.pelnetro.core.exception.CommonException;
import io.pelnetro.mybatis.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.torraro.boot.customize.dto.ModelFieldMetaData;
import org.torraro.boot.customize.dto.ModelFieldWdgMetaData;
import org.torraro.boot.customize.dto.ModelMetaData;
import org.torraro.boot.customize.feign.ModelRemoteService;
import org.torraro.boot.customize.modeler.dto.BusinessObjectFieldVO;
import org.torraro.boot.customize.modeler.dto.BusinessObjectMetadata;
import org.torraro.boot.customize.modeler.dto.BusinessObjectRelation;
import org.torraro.boot.customize.modeler.dto.BusinessObjectRelationField;
import org.torraro.boot.customize.modeler.dto.BusinessObjectRelationType;
import org.torraro.boot.customize.modeler.dto.BusinessObjectType;
import org.torraro.boot.customize.modeler.dto.BusinessObjectVO;
import org.torraro.core.base.BaseConstants;
import org.torraro.core.helper.LanguageHelper;
import org.torraro.core.redis.RedisHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.util.Pair;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 接口实现类
 */
public class ModelServerAdapterImpl extends DefaultModelAdapterImpl {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Remote modeler client, called only by getModelAndFieldsDetail once the relation-id cache
     * lookup has returned nothing.
     */
    @Autowired
    private ModelRemoteService modelerRemoteService;

    /**
     * Reads the cached hashes and performs every JSON conversion between metadata types in this
     * class.
     */
    @Autowired
    private RedisHelper redisHelper;

    /**
     * The model code is handed on as a relation id, so it must parse as a long; otherwise
     * Long.parseLong in getModelAndFieldsDetail throws NumberFormatException.
     */
    @Override
    public ModelMetaData getModel(String modelCode, Long tenantId) {
        if (Objects.isNull(tenantId)) {
            tenantId = BaseConstants.DEFAULT_TENANT_ID;
        }
        BusinessObjectVO modelAndFieldsDetail = getModelAndFieldsDetail(tenantId, modelCode);
        // Overwrites the code of the object that was found, so the resulting ModelMetaData carries
        // the code the caller asked for.
        modelAndFieldsDetail.setBusinessObjectCode(modelCode);
        return toModelMetaData(modelAndFieldsDetail);
    }

    @Override
    public ModelMetaData getModel(String combineCode, String modelCode, Long tenantId) {
        if (Objects.isNull(tenantId)) {
            tenantId = BaseConstants.DEFAULT_TENANT_ID;
        }
        // Unlike the two-argument overload, an unresolved lookup here gives an empty ModelMetaData
        // instead of failing, although the remote fallback reached inside the lookup can still
        // throw CommonException.
        BusinessObjectVO modelAndFieldsDetail = selectDetailByBusinessObjectCodeWithField(tenantId, combineCode, modelCode);
        if (Objects.isNull(modelAndFieldsDetail)) {
            return new ModelMetaData();
        }
        modelAndFieldsDetail.setBusinessObjectCode(modelCode);
        return toModelMetaData(modelAndFieldsDetail);
    }

    /**
     * Finds the single object by its own code within the given combine, using the relation id at
     * the root of the combine's relation tree; each cache miss falls through to the next strategy.
     */
    private BusinessObjectVO selectDetailByBusinessObjectCodeWithField(Long tenantId, String combineCode, String modelCode) {
        Assert.notNull(tenantId, "error.not_null");
        Assert.notNull(combineCode, "error.not_null");
        Assert.notNull(modelCode, "error.not_null");
        // Without a cached combine the method returns null straight away, so no remote call is
        // made in this case.
        BusinessObjectMetadata businessObjectCombine = this.selectBusinessObjectMetadata(tenantId, combineCode, BusinessObjectType.COMBINE.getValue());
        if (businessObjectCombine == null) {
            return null;
        }

        // Stays null when the combine has no relation tree; the relation-field list below is then
        // empty and every field of the object is filtered out.
        Long businessObjectRelationId = null;
        if (businessObjectCombine.getRelationTree() != null) {
            businessObjectRelationId = businessObjectCombine.getRelationTree().getBusinessObjectRelationId();
        }

        BusinessObjectMetadata businessObjectMetadata = this.selectBusinessObjectMetadata(
                tenantId,
                modelCode,
                BusinessObjectType.SINGLE.getValue()
        );

        if (Objects.isNull(businessObjectMetadata)) {
            // 按编码未命中时, 通过组合关系缓存查找业务对象编码
            Pair<String, String> codePair = this.getBusinessObjectCodePairByCache(tenantId, businessObjectRelationId);
            if (Objects.isNull(codePair)) {
                // With no relation id there is nothing left to try; with one,
                // getModelAndFieldsDetail retries the cache by relation id and then asks the
                // remote service.
                if (businessObjectRelationId == null) {
                    return null;
                }
                return getModelAndFieldsDetail(tenantId, String.valueOf(businessObjectRelationId));
            }
            String businessObjectCode = codePair.getSecond();
            businessObjectMetadata = this.selectBusinessObjectMetadata(tenantId, businessObjectCode, BusinessObjectType.SINGLE.getValue());
        }

        // Reaching this point with null metadata means a code pair was found, which requires a
        // non-null relation id, so String.valueOf yields a parsable number.
        if (Objects.isNull(businessObjectMetadata)) {
            return getModelAndFieldsDetail(tenantId, String.valueOf(businessObjectRelationId));
        }

        // The root id is passed together with the root node, so the recursion matches immediately
        // and returns the root's own fields plus its LINK and SLAVE_MASTER child relations.
        List<BusinessObjectRelationField> relFieldList = this.recurseRelTreeByRelId(businessObjectRelationId, businessObjectCombine.getRelationTree());

        // groupingBy keeps every entry per field code, but only the first of each group is used
        // below.
        Map<String, List<BusinessObjectRelationField>> fieldMap = relFieldList.stream().collect(Collectors.groupingBy(BusinessObjectRelationField::getBusinessObjectFieldCode));
        if (CollectionUtils.isNotEmpty(businessObjectMetadata.getBusinessObjectFieldVOList())) {
            // Fields whose code is absent from the relation map are dropped; peek renames the kept
            // ones in place on objects freshly deserialized from the cache.
            List<BusinessObjectFieldVO> newFieldVOList = businessObjectMetadata.getBusinessObjectFieldVOList().stream()
                    .filter(field -> fieldMap.containsKey(field.getBusinessObjectFieldCode()))
                    .peek(field -> {
                        BusinessObjectRelationField boRelField = fieldMap.get(field.getBusinessObjectFieldCode()).get(0);

                        // Renames only when the field belongs to the default tenant or the
                        // relation entry belongs to the requesting tenant, and the display name is
                        // non-blank. Example: for tenant 7 (not the default), a tenant-7 entry
                        // "Buyer" renames the field, while an entry from another tenant on a
                        // tenant-7 field leaves its name unchanged.
                        if ((BaseConstants.DEFAULT_TENANT_ID.equals(field.getTenantId()) || tenantId.equals(boRelField.getTenantId()))
                                && StringUtils.hasText(boRelField.getDisplayName())) {
                            field.setBusinessObjectFieldName(boRelField.getDisplayName());
                        }
                    })
                    .collect(Collectors.toList());
            businessObjectMetadata.setBusinessObjectFieldVOList(newFieldVOList);
        }

        businessObjectMetadata.setBusinessObjectCombineCode(businessObjectCombine.getBusinessObjectCode());
        businessObjectMetadata.setBusinessObjectCombineName(businessObjectCombine.getBusinessObjectName());
        // The JSON round trip converts BusinessObjectMetadata into BusinessObjectVO by matching
        // property names.
        return redisHelper.fromJson(redisHelper.toJson(businessObjectMetadata), BusinessObjectVO.class);
    }

    /**
     * Treats the single code as a combine code and takes the object from the cached pair of that
     * combine's root relation; every miss returns null, and there is no remote fallback.
     */
    private BusinessObjectVO selectDetailByBusinessObjectCodeWithField(Long tenantId, String modelCode) {
        Assert.notNull(tenantId, "error.not_null");
        Assert.notNull(modelCode, "error.not_null");

        BusinessObjectMetadata businessObjectCombine = this.selectBusinessObjectMetadata(tenantId, modelCode, BusinessObjectType.COMBINE.getValue());

        if (businessObjectCombine == null || businessObjectCombine.getRelationTree() == null) {
            return null;
        }

        Long businessObjectRelationId = businessObjectCombine.getRelationTree().getBusinessObjectRelationId();

        Pair<String, String> codePair = this.getBusinessObjectCodePairByCache(tenantId, businessObjectRelationId);
        if (Objects.isNull(codePair)) {
            return null;
        }

        String businessObjectCode = codePair.getSecond();
        BusinessObjectMetadata businessObjectMetadata = this.selectBusinessObjectMetadata(tenantId, businessObjectCode, BusinessObjectType.SINGLE.getValue());

        if (Objects.isNull(businessObjectMetadata)) {
            return null;
        }

        List<BusinessObjectRelationField> relFieldList = this.recurseRelTreeByRelId(businessObjectRelationId, businessObjectCombine.getRelationTree());

        Map<String, List<BusinessObjectRelationField>> fieldMap = relFieldList.stream().collect(Collectors.groupingBy(BusinessObjectRelationField::getBusinessObjectFieldCode));
        if (CollectionUtils.isNotEmpty(businessObjectMetadata.getBusinessObjectFieldVOList())) {
            List<BusinessObjectFieldVO> newFieldVOList = businessObjectMetadata.getBusinessObjectFieldVOList().stream()
                    .filter(field -> fieldMap.containsKey(field.getBusinessObjectFieldCode()))
                    .peek(field -> {
                        BusinessObjectRelationField boRelField = fieldMap.get(field.getBusinessObjectFieldCode()).get(0);

                        if ((BaseConstants.DEFAULT_TENANT_ID.equals(field.getTenantId()) || tenantId.equals(boRelField.getTenantId()))
                                && StringUtils.hasText(boRelField.getDisplayName())) {
                            field.setBusinessObjectFieldName(boRelField.getDisplayName());
                        }
                    })
                    .collect(Collectors.toList());
            businessObjectMetadata.setBusinessObjectFieldVOList(newFieldVOList);
        }

        businessObjectMetadata.setBusinessObjectCombineCode(businessObjectCombine.getBusinessObjectCode());
        businessObjectMetadata.setBusinessObjectCombineName(businessObjectCombine.getBusinessObjectName());
        return redisHelper.fromJson(redisHelper.toJson(businessObjectMetadata), BusinessObjectVO.class);
    }

    @Override
    public Set<String> getRelationModelCodes(String modelCode) {
        return null;
    }

    /**
     * 查询
     *
     * @param tenantId   租户id
     * @param relationId 业务对象关联id
     * @return 业务对象详情
     */
    public BusinessObjectVO getModelAndFieldsDetail(Long tenantId, String relationId){
        // The cache is tried first; a non-numeric relationId throws NumberFormatException here
        // before any remote call.
        BusinessObjectVO objectMetadata = this.selectDetailByBusinessObjectRelationIdWithField(tenantId, Long.parseLong(relationId));
        if (Objects.nonNull(objectMetadata)) {
            return objectMetadata;
        }
        ResponseEntity<BusinessObjectVO> modelAndFieldsDetailResponse;
        // The default tenant is served by the site-level endpoint, and every other tenant by the
        // tenant endpoint.
        if (Objects.equals(tenantId, BaseConstants.DEFAULT_TENANT_ID)) {
            modelAndFieldsDetailResponse = modelerRemoteService.getModelAndFieldsDetailSite(tenantId, relationId);
        } else {
            modelAndFieldsDetailResponse = modelerRemoteService.getModelAndFieldsDetail(tenantId, relationId);
        }
        // Success needs both a 2xx status and a non-null body; anything else ends in
        // CommonException rather than null.
        if (modelAndFieldsDetailResponse.getStatusCode().is2xxSuccessful() && !Objects.isNull(modelAndFieldsDetailResponse.getBody())) {
            return modelAndFieldsDetailResponse.getBody();
        }
        throw new CommonException("modeler getModelAndFieldsDetail failed");
    }

    /**
     * 根据relationId从缓存获取详情
     */
    private BusinessObjectVO selectDetailByBusinessObjectRelationIdWithField(Long tenantId, Long businessObjectRelationId) {
        Assert.notNull(tenantId, "error.not_null");
        Assert.notNull(businessObjectRelationId, "error.not_null");

        Pair<String, String> codePair = this.getBusinessObjectCodePairByCache(tenantId, businessObjectRelationId);

        if (Objects.isNull(codePair)) {
            return null;
        }
        String businessObjectCombineCode = codePair.getFirst();
        String businessObjectCode = codePair.getSecond();

        BusinessObjectMetadata businessObjectMetadata = this.selectBusinessObjectMetadata(tenantId, businessObjectCode, BusinessObjectType.SINGLE.getValue());

        BusinessObjectMetadata businessObjectCombine = this.selectBusinessObjectMetadata(tenantId, businessObjectCombineCode, BusinessObjectType.COMBINE.getValue());

        if (Objects.isNull(businessObjectMetadata) || Objects.isNull(businessObjectCombine)) {
            return null;
        }

        // The search starts at the combine's root; if no node has this id, the field list is empty
        // and every field is filtered out.
        List<BusinessObjectRelationField> relFieldList = this.recurseRelTreeByRelId(businessObjectRelationId, businessObjectCombine.getRelationTree());

        Map<String, List<BusinessObjectRelationField>> fieldMap = relFieldList.stream().collect(Collectors.groupingBy(BusinessObjectRelationField::getBusinessObjectFieldCode));
        if (CollectionUtils.isNotEmpty(businessObjectMetadata.getBusinessObjectFieldVOList())) {
            List<BusinessObjectFieldVO> newFieldVOList = businessObjectMetadata.getBusinessObjectFieldVOList().stream()
                    .filter(field -> fieldMap.containsKey(field.getBusinessObjectFieldCode()))
                    .peek(field -> {
                        BusinessObjectRelationField boRelField = fieldMap.get(field.getBusinessObjectFieldCode()).get(0);

                        if ((BaseConstants.DEFAULT_TENANT_ID.equals(field.getTenantId()) || tenantId.equals(boRelField.getTenantId()))
                                && StringUtils.hasText(boRelField.getDisplayName())) {
                            field.setBusinessObjectFieldName(boRelField.getDisplayName());
                        }
                    })
                    .collect(Collectors.toList());
            businessObjectMetadata.setBusinessObjectFieldVOList(newFieldVOList);
        }

        businessObjectMetadata.setBusinessObjectCombineCode(businessObjectCombine.getBusinessObjectCode());
        businessObjectMetadata.setBusinessObjectCombineName(businessObjectCombine.getBusinessObjectName());
        return redisHelper.fromJson(redisHelper.toJson(businessObjectMetadata), BusinessObjectVO.class);

    }

    /**
     * Returns null for a blank code or when the hash has no entry for the current language. The
     * SINGLE type selects the bo key, and any other type value selects the combine key. Example:
     * tenant 7, code "order", SINGLE reads hash "hmde:bo:7:order" at the field named by the
     * current language.
     */
    private BusinessObjectMetadata selectBusinessObjectMetadata(Long tenantId, String businessObjectCode, String type) {
        if (!StringUtils.hasText(businessObjectCode)) {
            return null;
        }
        Assert.notNull(type, "error.not_null");
        String prefixKey;
        if (BusinessObjectType.SINGLE.getValue().equals(type)) {
            prefixKey = this.getBoPrefixKey(tenantId, businessObjectCode);
        } else {
            prefixKey = this.getBoCombinePrefixKey(tenantId, businessObjectCode);
        }
        String jsonStr = redisHelper.hshGet(prefixKey, this.getLang());
        if (!StringUtils.hasText(jsonStr)) {
            return null;
        }
        return redisHelper.fromJson(jsonStr, BusinessObjectMetadata.class);
    }

    /**
     * The hash for the tenant maps each relation id to a "combine code,object code" string. The
     * tenant is unboxed into a primitive long, so callers must pass a non-null id; all callers
     * here assert that first.
     */
    private Pair<String, String> getBusinessObjectCodePairByCache(long tenantId, Long businessObjectRelationId) {
        if (businessObjectRelationId == null) {
            return null;
        }
        String value = redisHelper.hshGet(this.getBoCombineRelPrefixKey(tenantId), String.valueOf(businessObjectRelationId));
        if (!StringUtils.hasText(value)) {
            return null;
        }
        // A value without a comma cannot form a pair, so it is logged and treated as a miss.
        if (!value.contains(",")) {
            logger.info("select businessObject combine relation, relationId: {}, cache-value: {}", businessObjectRelationId, value);
            return null;
        }
        // 缓存值格式: 组合编码,业务对象编码
        String[] split = value.split(",", -1);
        if (!org.apache.commons.lang3.StringUtils.isBlank(split[0]) && !org.apache.commons.lang3.StringUtils.isBlank(split[1])) {
            final String businessObjectCombineCode = split[0];
            final String businessObjectCode = split[1];
            return Pair.of(businessObjectCombineCode, businessObjectCode);
        } else {
            return null;
        }
    }

    /**
     * 根据业务对象关联id获取字段关联集合
     */
    private List<BusinessObjectRelationField> recurseRelTreeByRelId(Long businessObjectRelationId, BusinessObjectRelation businessObjectRelation) {
        List<BusinessObjectRelationField> relFields = new ArrayList<>(16);
        if (businessObjectRelation != null) {
            Long boRelId = businessObjectRelation.getBusinessObjectRelationId();
            // Every visited node must carry an id, or Assert throws IllegalArgumentException.
            Assert.notNull(boRelId, "error.not_null");
            List<BusinessObjectRelationField> relFieldList = businessObjectRelation.getBusinessObjectRelationFieldList();
            List<BusinessObjectRelation> childRelList = businessObjectRelation.getBusinessObjectRelationList();
            if (boRelId.equals(businessObjectRelationId)) {
                // Child relations of type LINK or SLAVE_MASTER become synthetic relation fields
                // that carry the child's field code, so the single object's fields holding those
                // links survive the filter in the callers.
                List<BusinessObjectRelationField> relList = Optional.ofNullable(childRelList)
                        .orElse(new ArrayList<>())
                        .stream()
                        .filter(rel -> BusinessObjectRelationType.LINK.getValue().equals(rel.getRelateType()) || BusinessObjectRelationType.SLAVE_MASTER.getValue().equals(rel.getRelateType()))
                        .map(rel -> new BusinessObjectRelationField()
                                .setBusinessObjectFieldCode(rel.getBusinessObjectFieldCode())
                                .setBusinessObjectFieldName(rel.getRelBusinessObjectFieldName())
                                .setDisplayName(rel.getDisplayName())
                                .setTenantId(rel.getTenantId()))
                        .collect(Collectors.toList());
                // The node's own fields come first, so when a field code appears both ways, its
                // own entry is the one the callers' get(0) picks.
                relFields.addAll(Optional.ofNullable(relFieldList).orElse(new ArrayList<>()));
                relFields.addAll(relList);
                return relFields;
            } else if (CollectionUtils.isNotEmpty(childRelList)) {
                for (BusinessObjectRelation childRel : childRelList) {
                    List<BusinessObjectRelationField> childFieldList = this.recurseRelTreeByRelId(businessObjectRelationId, childRel);
                    if (CollectionUtils.isNotEmpty(childFieldList)) {
                        relFields.addAll(childFieldList);
                        break;
                    }
                }
            }
        }
        return relFields;
    }

    private String getBoCombineRelPrefixKey(Long tenantId) {
        return "hmde:bo_combine_rel:" + tenantId;
    }

    private String getBoPrefixKey(Long tenantId, String businessObjectCode) {
        return "hmde:bo:" + tenantId + ":" + businessObjectCode;
    }

    private String getBoCombinePrefixKey(Long tenantId, String businessObjectCode) {
        return "hmde:bo_combine:" + tenantId + ":" + businessObjectCode;
    }

    /**
     * Used as the hash field, so each language has its own cached copy of a definition.
     */
    private String getLang() {
        return LanguageHelper.language();
    }

    private ModelMetaData toModelMetaData(BusinessObjectVO modelAndFieldsDetail) {
        Assert.notNull(modelAndFieldsDetail, "modelAndFieldsDetail not null!");
        ModelMetaData modelMetaData = new ModelMetaData();
        modelMetaData.setModelCode(modelAndFieldsDetail.getBusinessObjectCode());
        modelMetaData.setModelName(modelAndFieldsDetail.getBusinessObjectName());
        modelMetaData.setModelTable(modelAndFieldsDetail.getPhysicalModelName());
        modelMetaData.setPrimaryKey(modelAndFieldsDetail.getPrimaryKey());
        modelMetaData.setServiceName(modelAndFieldsDetail.getServiceCode());
        modelMetaData.setSupportMultiLang(modelAndFieldsDetail.getSupportMultiLang());
        modelMetaData.setCombineCode(modelAndFieldsDetail.getBusinessObjectCombineCode());
        modelMetaData.setCombineName(modelAndFieldsDetail.getBusinessObjectCombineName());
        List<BusinessObjectFieldVO> businessObjectFieldVOList = modelAndFieldsDetail.getBusinessObjectFieldVOList();
        // A null or empty field list returns the metadata without setting a field map.
        if (ObjectUtils.isEmpty(businessObjectFieldVOList)) {
            return modelMetaData;
        }

        Map<String, ModelFieldMetaData> modelFieldMetaDataMap = new HashMap<>(32);
        businessObjectFieldVOList.forEach(businessObjectFieldVO -> {
            ModelFieldMetaData modelFieldMetaData = toModelFieldMetaData(businessObjectFieldVO, modelMetaData);
            // Keyed by the underscore code, so two source codes that convert to the same key leave
            // only the later field.
            modelFieldMetaDataMap.put(modelFieldMetaData.getFieldCode(), modelFieldMetaData);
        });
        modelMetaData.setFieldMap(modelFieldMetaDataMap);
        return modelMetaData;
    }

    private ModelFieldMetaData toModelFieldMetaData(BusinessObjectFieldVO businessObjectFieldVO, ModelMetaData modelMetaData) {
        ModelFieldMetaData modelFieldMetaData = new ModelFieldMetaData();
        modelFieldMetaData.setModelCode(modelMetaData.getModelCode());
        // Converts camel case to underscores, so "createdBy" becomes "created_by"; toModelMetaData
        // keys its map by this value.
        modelFieldMetaData.setFieldCode(StringUtil.camelhumpToUnderline(businessObjectFieldVO.getBusinessObjectFieldCode()));
        modelFieldMetaData.setFieldName(businessObjectFieldVO.getBusinessObjectFieldName());
        modelFieldMetaData.setFieldCategory("TABLE_FIELD");
        // Only Boolean.TRUE gives 1; null and false both give 0.
        modelFieldMetaData.setFieldMultiLang(Boolean.TRUE.equals(businessObjectFieldVO.getFieldMultiLang()) ? 1 : 0);
        modelFieldMetaData.setWdgMetaData(toModelFieldWdgMetaData(businessObjectFieldVO));
        return modelFieldMetaData;
    }

    /**
     * Returns blank widget metadata whatever the input field is.
     */
    private ModelFieldWdgMetaData toModelFieldWdgMetaData(BusinessObjectFieldVO businessObjectFieldVO) {
        return new ModelFieldWdgMetaData();
    }
}
