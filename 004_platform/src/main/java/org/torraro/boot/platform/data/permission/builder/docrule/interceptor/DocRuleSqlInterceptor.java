/*
 * Narrows a table's permission range with document permission rules. process asks DocRuleService
 * for the range matching the user, service, SQL id and table name. levelComparison then merges
 * that range with the incoming one. A true skip flag in PermissionSqlContext bypasses the lookup.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.interceptor;

import io.pelnetro.core.oauth.CustomUserDetails;

import java.util.HashMap;
import java.util.Objects;

import net.sf.jsqlparser.schema.Table;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.torraro.boot.platform.data.permission.builder.PermissionSqlContext;
import org.torraro.boot.platform.data.permission.builder.docrule.service.DocRuleService;
import org.torraro.boot.platform.data.permission.interceptor.FilterSqlInterceptor;
import org.torraro.boot.platform.data.permission.vo.PermissionRangeVO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocRuleSqlInterceptor implements FilterSqlInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(DocRuleSqlInterceptor.class);
    private final DocRuleService docRuleService;

    public DocRuleSqlInterceptor(DocRuleService docRuleService) {
        this.docRuleService = docRuleService;
    }

    @Override
    public PermissionRangeVO process(String serviceName, String sqlId, CustomUserDetails userDetails, Table table, PermissionRangeVO permissionRange) {
        // 单据权限跳过标识
        if (BooleanUtils.isTrue(PermissionSqlContext.getSkipFlag())) {
            // The incoming range is returned as is, possibly null.
            return permissionRange;
        }
        PermissionRangeVO range = docRuleService.getRange(userDetails, serviceName, sqlId, table.getName());
        return levelComparison(range, permissionRange);
    }

    /**
     * Checked in order: no incoming range returns the document range; no document range returns
     * the incoming one, and both null gives null. An incoming range with an empty SQL map takes
     * the document map. Otherwise the levels decide. Past the null checks the result is a copy of
     * the incoming range and keeps the incoming level.
     */
    private PermissionRangeVO levelComparison(PermissionRangeVO range, PermissionRangeVO permissionRange) {
        if (Objects.isNull(permissionRange) && Objects.nonNull(range)) {
            LOGGER.info("单据权限[{}]生成数据规则生效，层级值为[{}]。", range.getDocTypeCode(), range.getLevel().unionKey());
            return range;
        }
        if (Objects.isNull(range)) {
            return permissionRange;
        }

        PermissionRangeVO rangeVO = permissionRange.copy();
        // 自定义数据权限没有生效的sql时，取单据权限生成规则sql
        if (MapUtils.isEmpty(permissionRange.getEffectiveSqlMap())) {
            LOGGER.info("层级值为[{}],单据权限[{}]生成规则和自定义数据屏蔽规则同时生效", permissionRange.getLevel().unionKey(), range.getDocTypeCode());
            rangeVO.setEffectiveSqlMap(range.getEffectiveSqlMap());
            return rangeVO;
        }

        if (permissionRange.getLevel().compareTo(range.getLevel()) == 0) {
            // 层级优先级相同时，两个地方的数据都生效
            LOGGER.info("层级优先级相同，层级值为[{}],单据权限[{}]生成规则和自定义数据屏蔽规则同时生效", permissionRange.getLevel().unionKey(), range.getDocTypeCode());
            // A new map leaves both source maps untouched. putAll lets document entries overwrite
            // incoming entries with the same key, e.g. incoming {1:a, 2:b} plus document {2:c}
            // gives {1:a, 2:c}.
            HashMap<Long, String> map = new HashMap<>(rangeVO.getEffectiveSqlMap());
            map.putAll(range.getEffectiveSqlMap());
            rangeVO.setEffectiveSqlMap(map);
        } else if (permissionRange.getLevel().compareTo(range.getLevel()) < 0) {
            // 单据权限优先级高
            LOGGER.info("单据权限[{}]层级优先级高，层级值为[{}],单据权限生成规则生效", range.getDocTypeCode(), permissionRange.getLevel().unionKey());
            rangeVO.setEffectiveSqlMap(range.getEffectiveSqlMap());
        }
        // When the incoming level compares greater, the copy keeps its own SQL map and the
        // document map is dropped.
        return rangeVO;
    }

}
