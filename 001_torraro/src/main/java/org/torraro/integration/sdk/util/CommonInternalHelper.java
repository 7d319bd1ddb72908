/*
 * Resolves the tenant a caller may act for from the OAuth user details. Both getContextTenantId
 * overloads delegate to limitContextTenantId with no input, so the context's own tenant goes
 * through the same allowed-list check as an explicit one. The class holds no state and cannot be
 * instantiated.
 */
package org.torraro.integration.sdk.util;

import io.pelnetro.core.exception.CommonException;
import io.pelnetro.core.oauth.CustomUserDetails;
import io.pelnetro.core.oauth.DetailsHelper;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonInternalHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonInternalHelper.class);

    /**
     * Throwing here makes even reflective instantiation fail, so the class stays static-only.
     */
    private CommonInternalHelper() throws IllegalAccessException {
        throw new IllegalAccessException("Cannot be accessed");
    }

    /**
     * 从OAuth上下文中获取租户ID（tenantId和organizationId取其一）
     */
    public static Long getContextTenantId() {
        // If this yields null, the overload below returns null.
        final CustomUserDetails userDetails = DetailsHelper.getUserDetails();
        return getContextTenantId(userDetails);
    }

    public static Long getContextTenantId(CustomUserDetails userDetails) {
        return limitContextTenantId(null, userDetails);
    }

    /**
     * 依赖于OAuth上下文中提供的租户ID(tenantId和organizationId取其一)， 对输入的租户ID进行限制（input=context),
     * 返回有效值（不能变权限范围）
     */
    public static Long limitContextTenantId(String inputTenantIdStr, CustomUserDetails userDetails) {
        final boolean isDebugEnabled = LOGGER.isDebugEnabled();
        try {
            if (isDebugEnabled) {
                LOGGER.debug("%% inputTenantIdStr:({}), userDetails: ({})", inputTenantIdStr, userDetails);
            }
            Long resultTenantId = null;

            // Without user details no tenant can be confirmed, so null is returned before any
            // lookup.
            if (!Objects.nonNull(userDetails)) {
                return null;
            }

            // 基于context的tenantId/organizationId强制限制
            final Long tenantId = userDetails.getTenantId();
            if (isDebugEnabled) {
                LOGGER.debug("%% tenantId: ({})", tenantId);
            }
            final Long organizationId = userDetails.getOrganizationId();
            if (isDebugEnabled) {
                LOGGER.debug("%% organizationId: ({})", organizationId);
            }

            /*
             * 基于输入的基础上，进行限制
             */
            final Long inputTenantId;
            // A blank input falls back to the context tenantId, then organizationId. A non-numeric
            // input throws NumberFormatException, which the catch below turns into a
            // CommonException.
            if (StringUtils.isBlank(inputTenantIdStr)) {
                inputTenantId = Optional.ofNullable(tenantId).orElse(organizationId);
            } else {
                inputTenantId = Long.parseLong(inputTenantIdStr);
            }
            if (isDebugEnabled) {
                LOGGER.debug("%% inputTenantId: ({})", inputTenantId);
            }

            // 基于context的tenantIds（可访问的租户id）来限制
            final List<Long> tenantIds =
                    CollectionUtils.isNotEmpty(userDetails.getTenantIds()) ? userDetails.getTenantIds()
                            : Collections.singletonList(organizationId);
            if (isDebugEnabled) {
                LOGGER.debug("%% tenantIds: ({})", tenantIds);
            }
            // The input is kept only if it is in the allowed list, which is tenantIds or, when
            // that is empty, just organizationId. For example, input "9" with tenantIds [7, 8]
            // gives null, while blank input with tenantId null, organizationId 7 and no tenantIds
            // gives 7.
            if (tenantIds.contains(inputTenantId)) {
                resultTenantId = inputTenantId;
            }

            if (isDebugEnabled) {
                LOGGER.debug("%% resultTenantId: ({})", resultTenantId);
            }
            return resultTenantId;
        } catch (Exception e) {
            // Every failure, including the parse error above, surfaces as this single error code,
            // and the original exception is not attached.
            throw new CommonException("error.hitf.bad.tenant-id.format");
        }
    }

}
