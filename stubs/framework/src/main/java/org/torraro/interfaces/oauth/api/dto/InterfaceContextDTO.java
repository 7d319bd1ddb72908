package org.torraro.interfaces.oauth.api.dto;

import java.util.Map;

/**
 * Stand-in for the framework's context of an interface call, handed to authorization and to the mapping scripts
 * and returned with the answer: the interface's codes, its tenant and publish URL, extra values, and the durations
 * (ms) of the platform call and of the third-party call.
 */
public class InterfaceContextDTO {

    private String namespace;
    private String serverCode;
    private String interfaceCode;
    private String publishUrl;
    private Long tenantId;
    private Map<String, Object> extraContext;
    private Long platformInvokeDuration;
    private Long thirdPartyInvokeDuration;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getServerCode() {
        return serverCode;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public String getInterfaceCode() {
        return interfaceCode;
    }

    public void setInterfaceCode(String interfaceCode) {
        this.interfaceCode = interfaceCode;
    }

    public String getPublishUrl() {
        return publishUrl;
    }

    public void setPublishUrl(String publishUrl) {
        this.publishUrl = publishUrl;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Map<String, Object> getExtraContext() {
        return extraContext;
    }

    public void setExtraContext(Map<String, Object> extraContext) {
        this.extraContext = extraContext;
    }

    public Long getPlatformInvokeDuration() {
        return platformInvokeDuration;
    }

    public void setPlatformInvokeDuration(Long platformInvokeDuration) {
        this.platformInvokeDuration = platformInvokeDuration;
    }

    public Long getThirdPartyInvokeDuration() {
        return thirdPartyInvokeDuration;
    }

    public void setThirdPartyInvokeDuration(Long thirdPartyInvokeDuration) {
        this.thirdPartyInvokeDuration = thirdPartyInvokeDuration;
    }

    @Override
    public String toString() {
        return "InterfaceContextDTO{namespace='" + namespace + "', serverCode='" + serverCode + "', interfaceCode='"
                + interfaceCode + "', publishUrl='" + publishUrl + "', tenantId=" + tenantId + ", extraContext="
                + extraContext + ", platformInvokeDuration=" + platformInvokeDuration + ", thirdPartyInvokeDuration="
                + thirdPartyInvokeDuration + '}';
    }

    public static final class Builder {
        private final InterfaceContextDTO dto = new InterfaceContextDTO();

        private Builder() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public Builder namespace(String namespace) {
            dto.setNamespace(namespace);
            return this;
        }

        public Builder serverCode(String serverCode) {
            dto.setServerCode(serverCode);
            return this;
        }

        public Builder interfaceCode(String interfaceCode) {
            dto.setInterfaceCode(interfaceCode);
            return this;
        }

        public Builder publishUrl(String publishUrl) {
            dto.setPublishUrl(publishUrl);
            return this;
        }

        public Builder tenantId(Long tenantId) {
            dto.setTenantId(tenantId);
            return this;
        }

        public Builder extraContext(Map<String, Object> extraContext) {
            dto.setExtraContext(extraContext);
            return this;
        }

        public InterfaceContextDTO build() {
            return dto;
        }
    }
}
