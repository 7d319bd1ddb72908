package org.torraro.boot.docauth.domain.vo;

import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import org.torraro.boot.docauth.infra.constant.TokenStatus;

/**
 * Stand-in for a user's verified document-authorization token of one dimension: its state, the dimension, and the
 * user, menu, roles and security groups it was issued for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DimensionToken {

    private TokenStatus tokenStatus;
    private String dimensionCode;
    private Long userId;
    private Long menuId;
    private Set<Long> roleIds;
    private Set<Long> secGrpIds;

    public TokenStatus getTokenStatus() {
        return tokenStatus;
    }

    public void setTokenStatus(TokenStatus tokenStatus) {
        this.tokenStatus = tokenStatus;
    }

    public String getDimensionCode() {
        return dimensionCode;
    }

    public void setDimensionCode(String dimensionCode) {
        this.dimensionCode = dimensionCode;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public Set<Long> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(Set<Long> roleIds) {
        this.roleIds = roleIds;
    }

    public Set<Long> getSecGrpIds() {
        return secGrpIds;
    }

    public void setSecGrpIds(Set<Long> secGrpIds) {
        this.secGrpIds = secGrpIds;
    }
}
