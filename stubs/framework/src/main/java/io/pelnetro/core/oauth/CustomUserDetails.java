package io.pelnetro.core.oauth;

import java.util.List;
import java.util.Map;

import org.torraro.core.util.JsonUtils;

/**
 * Stand-in for the framework's signed-in user: who the user is, the tenant worked in and the user's preferences.
 */
public class CustomUserDetails {

    private Long userId;
    private String username;
    private String realName;
    private Long tenantId;
    private List<Long> tenantIds;
    private Long organizationId;
    private Long roleId;
    private List<Long> roleIds;
    private String language;
    private String timeZone;
    private String dateFormat;
    private String timeFormat;
    private Map<String, Object> additionInfo;

    public CustomUserDetails(Long userId, String username, Long tenantId) {
        this.userId = userId;
        this.username = username;
        this.tenantId = tenantId;
    }

    public String toJSONString() {
        return JsonUtils.toJson(this);
    }

    public Long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getRealName() {
        return realName;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public List<Long> getTenantIds() {
        return tenantIds;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public Long getRoleId() {
        return roleId;
    }

    public List<Long> getRoleIds() {
        return roleIds;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public Map<String, Object> getAdditionInfo() {
        return additionInfo;
    }
}
