package org.torraro.boot.platform.data.permission.builder.docrule.service;

import io.pelnetro.core.oauth.CustomUserDetails;
import org.torraro.boot.platform.data.permission.vo.PermissionRangeVO;

/**
 * 单据权限服务
 */
public interface DocRuleService {

    /**
     * 获取表的单据权限范围
     *
     * @return the range of the document type that applies to the table, null when none does
     */
    PermissionRangeVO getRange(CustomUserDetails userDetails, String serviceName, String sqlId, String tableName);
}
