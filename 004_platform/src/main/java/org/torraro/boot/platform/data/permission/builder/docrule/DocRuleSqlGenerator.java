package org.torraro.boot.platform.data.permission.builder.docrule;

import java.util.Set;

import org.torraro.boot.docauth.infra.constant.TokenStatus;
import org.torraro.boot.platform.data.permission.vo.RangeInput;

/**
 * 开放接口: 单据授权规则生成器
 */
public interface DocRuleSqlGenerator {

    /**
     * 单据授权类型 权限编码占位符
     */
    String DOC_TYPE_PERMISSION_REPLACE = "#{authorityTypeCode}";

    /**
     * 单据授权类型 字段名占位符
     */
    String DOC_TYPE_FIELD_REPLACE = "${fieldName}";

    /**
     * 单据授权类型 ID占位符
     */
    String DOC_TYPE_ID_REPLACE = "${docTypeId}";

    /**
     * 公共数据 replace 占位符
     */
    String PUBLIC_WITHOUT_DIM_FLAG = "${publicWithoutDimFlag}";

    /**
     * 生成器支持的 TokenStatus；未支持的token不会进行处理
     *
     * @see TokenStatus
     * @return TokenStatus set
     */
    Set<TokenStatus> supports();

    /**
     * 根据范围配置信息生成最终sql
     *
     * @param input 范围配置
     * @return sql 规则sql脚本
     */
    String generateRangeSql(RangeInput input);
}
