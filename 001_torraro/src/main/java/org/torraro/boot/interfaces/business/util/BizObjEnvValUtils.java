package org.torraro.boot.interfaces.business.util;

import io.pelnetro.core.oauth.CustomUserDetails;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.expression.EvaluationContext;

/**
 * 业务对象环境变量: 当前用户、租户、组织、语言、时区及当前日期时间
 * <p>
 * Keys: userId, username, realName, tenantId, organizationId, roleId, language, timeZone,
 * currentDate, currentDateTime. In an expression they are read as SpEL variables, e.g. #tenantId.
 */
public class BizObjEnvValUtils {

    private BizObjEnvValUtils() {
    }

    /**
     * 将环境变量写入 SpEL 上下文
     */
    public static void initEnvValContext(EvaluationContext context, CustomUserDetails userDetails) {
        envValues(userDetails).forEach(context::setVariable);
    }

    /**
     * @param envKey      环境变量名
     * @param userDetails 当前用户
     * @return 环境变量值, 未知变量为null
     */
    public static Object getEnvValByEnvKey(String envKey, CustomUserDetails userDetails) {
        return envValues(userDetails).get(envKey);
    }

    private static Map<String, Object> envValues(CustomUserDetails userDetails) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (userDetails != null) {
            values.put("userId", userDetails.getUserId());
            values.put("username", userDetails.getUsername());
            values.put("realName", userDetails.getRealName());
            values.put("tenantId", userDetails.getTenantId());
            values.put("organizationId", userDetails.getOrganizationId());
            values.put("roleId", userDetails.getRoleId());
            values.put("language", userDetails.getLanguage());
            values.put("timeZone", userDetails.getTimeZone());
        }
        values.put("currentDate", LocalDate.now());
        values.put("currentDateTime", LocalDateTime.now());
        return values;
    }
}
