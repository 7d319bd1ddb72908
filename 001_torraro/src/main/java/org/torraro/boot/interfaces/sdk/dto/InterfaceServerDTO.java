/*
 * Carries one interface-platform server definition: addressing, SOAP and content-type settings,
 * authentication, HTTPS certificates, custom parameters and nested configs, plus a few checks over
 * those fields. Instances come from the builder, which writes straight into one DTO through its
 * setters, or from plain construction, where init() can fill defaults. The builder never calls
 * init(), so fields it is not given stay null. validCache(), hasPublished() and
 * checkHttpsCertificate() only read the current field values, so they give meaningful results only
 * after the fields they test are set. Custom parameters are held twice and kept apart: as raw JSON
 * text parsed on demand, and as a separately stored list.
 */
package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.pelnetro.core.exception.CommonException;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.torraro.core.base.BaseConstants;
import org.torraro.core.message.MessageAccessor;
import org.springframework.util.Assert;

/**
 * 接口平台 服务器表DTO
 *
 */
public class InterfaceServerDTO implements Serializable {

    /**
     * Fixed serialization version stamp, so serialized forms stay readable across compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fills defaults for a fresh server: enabled, no sign verification, not public, status
     * PUBLISHED, authType NONE, EXTERNAL category and DEFAULT domain code. It overwrites these
     * seven fields unconditionally, so calling it after setters or the builder discards their
     * values. Right after init(), hasPublished() returns true, because both enabledFlag and status
     * match its test.
     */
    public void init (){
        this.enabledFlag = BaseConstants.Flag.YES;
        this.invokeVerifySignFlag = Boolean.FALSE;
        this.publicFlag = Boolean.FALSE;
        this.status = "PUBLISHED";
        this.authType = "NONE";
        this.serviceCategory="EXTERNAL";
        this.serverDomainCode="DEFAULT";
    }

    /**
     * Starts a builder around a new, empty DTO; defaults from init() are not applied, so unset
     * fields remain null.
     */
    public static InterfaceServerDTOBuilder builder(){
        return new InterfaceServerDTOBuilder();
    }
    /**
     * Rejects the DTO unless serverCode is neither null nor empty and tenantId is non-null,
     * throwing CommonException with the error.data_invalid code; no other field is checked.
     * Example: serverCode "" with tenantId 7 fails, and serverCode "S1" with tenantId null also
     * fails.
     */
    public void validCache(){
        if(StringUtils.isEmpty(this.getServerCode()) || null == this.getTenantId()){
            throw new CommonException("error.data_invalid");
        }
    }
    /**
     * True only when enabledFlag equals BaseConstants.Flag.YES and status is exactly PUBLISHED.
     * The constants sit on the left of equals, so null fields give false rather than a
     * NullPointerException. A disabled server with status PUBLISHED, or an enabled one with any
     * other status, returns false.
     */
    public boolean hasPublished(){
       return (BaseConstants.Flag.YES.equals(enabledFlag) && "PUBLISHED".equals(status));
    }

    /**
     * 按HTTPS认证类型校验所需证书是否已配置
     */
    public void checkHttpsCertificate(){
        // httpsAuthType must be set first, otherwise Spring's Assert throws
        // IllegalArgumentException with the resolved message. Each message is looked up before its
        // assertion runs, because Java evaluates the argument even when the check passes.
        Assert.notNull(httpsAuthType, MessageAccessor.getMessage("error.hitf.https.auth_type.not_empty").desc());
        // ONE_WAY_AUTH needs only certificateId; clientCertificateId is neither required nor
        // checked here.
        if("ONE_WAY_AUTH".equals(httpsAuthType)){
            Assert.notNull(certificateId, MessageAccessor.getMessage("error.hitf.https.trust_store.not_empty").desc());
        } else if("TWO_WAY_AUTH_SIMPLE".equals(httpsAuthType)){
            // TWO_WAY_AUTH_SIMPLE needs only clientCertificateId; certificateId may be null.
            Assert.notNull(clientCertificateId, MessageAccessor.getMessage("error.hitf.https.key_store.not_empty").desc());
        } else if("TWO_WAY_AUTH".equals(httpsAuthType)){
            // TWO_WAY_AUTH needs both ids and reports a missing one under a single message; for
            // example, certificateId 10 with clientCertificateId null fails. Any other
            // httpsAuthType value leaves the method without any certificate check.
            Assert.isTrue(Objects.nonNull(certificateId) && Objects.nonNull(clientCertificateId),
                    MessageAccessor.getMessage("error.hitf.https.trust_and_key_store.not_empty").desc());
        }
    }

    /**
     * Fluent builder that mutates the single DTO created in its constructor; each method forwards
     * to the matching setter and returns the builder. httpsAuthType, clientCertificateId and the
     * custom-parameter fields have no builder method and are set only through setters.
     */
    public static final class InterfaceServerDTOBuilder {
        /**
         * The one instance that every builder method writes to and that build() returns.
         */
        private final InterfaceServerDTO interfaceServerDTO;
        /**
         * Private, so builders are obtained only through InterfaceServerDTO.builder().
         */
        private InterfaceServerDTOBuilder() {
            this.interfaceServerDTO = new InterfaceServerDTO();
        }
        public InterfaceServerDTOBuilder interfaceServerId(Long interfaceServerId) {
            this.interfaceServerDTO.setInterfaceServerId(interfaceServerId);
            return this;
        }
        public InterfaceServerDTOBuilder tenantId(Long tenantId) {
            this.interfaceServerDTO.setTenantId(tenantId);
            return this;
        }
        public InterfaceServerDTOBuilder serverCode(String serverCode) {
            this.interfaceServerDTO.setServerCode(serverCode);
            return this;
        }
        public InterfaceServerDTOBuilder serverName(String serverName) {
            this.interfaceServerDTO.setServerName(serverName);
            return this;
        }
        public InterfaceServerDTOBuilder serviceType(String serviceType) {
            this.interfaceServerDTO.setServiceType(serviceType);
            return this;
        }
        public InterfaceServerDTOBuilder domainUrl(String domainUrl) {
            this.interfaceServerDTO.setDomainUrl(domainUrl);
            return this;
        }
        public InterfaceServerDTOBuilder soapNamespace(String soapNamespace) {
            this.interfaceServerDTO.setSoapNamespace(soapNamespace);
            return this;
        }
        public InterfaceServerDTOBuilder soapElementPrefix(String soapElementPrefix) {
            this.interfaceServerDTO.setSoapElementPrefix(soapElementPrefix);
            return this;
        }
        /**
         * Takes the Integer flag that hasPublished() compares with BaseConstants.Flag.YES.
         */
        public InterfaceServerDTOBuilder enabledFlag(Integer enabledFlag) {
            this.interfaceServerDTO.setEnabledFlag(enabledFlag);
            return this;
        }

        public InterfaceServerDTOBuilder serviceCategory(String serviceCategory) {
            this.interfaceServerDTO.setServiceCategory(serviceCategory);
            return this;
        }

        public InterfaceServerDTOBuilder namespace(String namespace) {
            this.interfaceServerDTO.setNamespace(namespace);
            return this;
        }

        public InterfaceServerDTOBuilder enabledCertificateFlag(Integer enabledCertificateFlag) {
            this.interfaceServerDTO.setEnabledCertificateFlag(enabledCertificateFlag);
            return this;
        }

        public InterfaceServerDTOBuilder certificateId(Long certificateId) {
            this.interfaceServerDTO.setCertificateId(certificateId);
            return this;
        }

        public InterfaceServerDTOBuilder publicFlag(Boolean publicFlag) {
            this.interfaceServerDTO.setPublicFlag(publicFlag);
            return this;
        }

        public InterfaceServerDTOBuilder invokeVerifySignFlag(Boolean invokeVerifySignFlag) {
            this.interfaceServerDTO.setInvokeVerifySignFlag(invokeVerifySignFlag);
            return this;
        }

        public InterfaceServerDTOBuilder soapDataNode(String soapDataNode) {
            this.interfaceServerDTO.setSoapDataNode(soapDataNode);
            return this;
        }

        public InterfaceServerDTOBuilder requestContentType(String requestContentType) {
            this.interfaceServerDTO.setRequestContentType(requestContentType);
            return this;
        }

        public InterfaceServerDTOBuilder responseContentType(String responseContentType) {
            this.interfaceServerDTO.setResponseContentType(responseContentType);
            return this;
        }

        public InterfaceServerDTOBuilder authId(Long authId) {
            this.interfaceServerDTO.setAuthId(authId);
            return this;
        }

        public InterfaceServerDTOBuilder version(Long version) {
            this.interfaceServerDTO.setVersion(version);
            return this;
        }

        /**
         * Only PUBLISHED, together with an enabled flag, makes hasPublished() true.
         */
        public InterfaceServerDTOBuilder status(String status) {
            this.interfaceServerDTO.setStatus(status);
            return this;
        }
        public InterfaceServerDTOBuilder authType(String authType) {
            this.interfaceServerDTO.setAuthType(authType);
            return this;
        }
        public InterfaceServerDTOBuilder publishUrl(String publishUrl) {
            this.interfaceServerDTO.setPublishUrl(publishUrl);
            return this;
        }
        public InterfaceServerDTOBuilder importUrl(String importUrl) {
            this.interfaceServerDTO.setImportUrl(importUrl);
            return this;
        }
        public InterfaceServerDTOBuilder tenantName(String tenantName) {
            this.interfaceServerDTO.setTenantName(tenantName);
            return this;
        }
        public InterfaceServerDTOBuilder interfaceAuthId(Long interfaceAuthId) {
            this.interfaceServerDTO.setInterfaceAuthId(interfaceAuthId);
            return this;
        }
        public InterfaceServerDTOBuilder authObjectVersionNumber(Long authObjectVersionNumber) {
            this.interfaceServerDTO.setAuthObjectVersionNumber(authObjectVersionNumber);
            return this;
        }
        public InterfaceServerDTOBuilder objectVersionNumber(Long objectVersionNumber) {
            this.interfaceServerDTO.setObjectVersionNumber(objectVersionNumber);
            return this;
        }
        public InterfaceServerDTOBuilder serverDomainCode(String serverDomainCode) {
            this.interfaceServerDTO.setServerDomainCode(serverDomainCode);
            return this;
        }
        /**
         * The setter stores the caller's list reference as is, so later changes to that list show
         * through the DTO.
         */
        public InterfaceServerDTOBuilder httpConfigList(List<HttpConfigDTO> httpConfigList) {
            this.interfaceServerDTO.setHttpConfigList(httpConfigList);
            return this;
        }
        public InterfaceServerDTOBuilder interfaces(List<InterfaceDTO> interfaces) {
            this.interfaceServerDTO.setInterfaces(interfaces);
            return this;
        }
        public InterfaceServerDTOBuilder httpAuthorization(HttpAuthorizationDTO httpAuthorization) {
            this.interfaceServerDTO.setHttpAuthorization(httpAuthorization);
            return this;
        }

        public InterfaceServerDTOBuilder systemId(Long systemId) {
            this.interfaceServerDTO.setSystemId(systemId);
            return this;
        }

        public InterfaceServerDTOBuilder systemCode(String systemCode) {
            this.interfaceServerDTO.setSystemCode(systemCode);
            return this;
        }

        public InterfaceServerDTOBuilder systemName(String systemName) {
            this.interfaceServerDTO.setSystemName(systemName);
            return this;
        }

        /**
         * Returns the same instance each time rather than a copy. Calling build() twice, or
         * calling builder methods after build(), changes the DTO already handed out.
         */
        public InterfaceServerDTO build() {
            return interfaceServerDTO;
        }
    }

    private Long interfaceServerId;
    /**
     * Must be non-null for validCache() to pass.
     */
    private Long tenantId;
    /**
     * Must be neither null nor empty for validCache() to pass.
     */
    private String serverCode;
    private String serverName;
    private String serviceType;
    private String domainUrl;
    private String soapNamespace;
    private String soapElementPrefix;
    /**
     * Integer flag that init() sets to BaseConstants.Flag.YES and that hasPublished() compares
     * against it.
     */
    private Integer enabledFlag;

    private String serviceCategory;
    private String namespace;
    private Integer enabledCertificateFlag;
    /**
     * Required by checkHttpsCertificate() for ONE_WAY_AUTH and TWO_WAY_AUTH.
     */
    private Long certificateId;
    /**
     * Selects which certificate ids checkHttpsCertificate() requires; the values it recognises are
     * ONE_WAY_AUTH, TWO_WAY_AUTH_SIMPLE and TWO_WAY_AUTH.
     */
    private String httpsAuthType;
    /**
     * Required by checkHttpsCertificate() for TWO_WAY_AUTH_SIMPLE and TWO_WAY_AUTH.
     */
    private Long clientCertificateId;
    private Boolean publicFlag;
    private Boolean invokeVerifySignFlag;
    private String soapDataNode;
    private String requestContentType;
    private String responseContentType;
    private Long authId;
    private Long version;
    /**
     * Compared with PUBLISHED in hasPublished(); init() sets that value.
     */
    private String status;
    /**
     * Raw JSON array text; getCustomParamList(ObjectMapper) parses it into CustomParamDTO items on
     * every call.
     */
    @ApiModelProperty(value = "自定义参数；JOSN数组")
    private String customParams;
    /**
     * May hold null; getCustomParamsFlag() reads null as false.
     */
    @ApiModelProperty(value = "是否传递自定义参数")
    private Boolean customParamsFlag;

    /**
     * init() sets NONE here.
     */
    private String authType;

    private String publishUrl;

    private String importUrl;

    private String tenantName;

    private Long interfaceAuthId;

    private Long authObjectVersionNumber;

    private Long objectVersionNumber;

    private String serverDomainCode;

    private List<HttpConfigDTO> httpConfigList;

    private List<InterfaceDTO> interfaces;

    private HttpAuthorizationDTO httpAuthorization;

    /**
     * Held apart from customParams: setCustomParamList and the no-argument getter use only this
     * field, and the parsing overload neither reads nor fills it.
     */
    private List<CustomParamDTO> customParamList;

    private Long systemId;
    private String systemCode;
    private String systemName;
    public String getCustomParams() {
        return customParams;
    }

    public void setCustomParams(String customParams) {
        this.customParams = customParams;
    }

    /**
     * Returns false for a stored null, so callers never get null from this getter, although the
     * field itself may hold null.
     */
    public Boolean getCustomParamsFlag() {
        return customParamsFlag != null && customParamsFlag;
    }

    public void setCustomParamsFlag(Boolean customParamsFlag) {
        this.customParamsFlag = customParamsFlag;
    }


    /**
     * Returns only what setCustomParamList stored, possibly null; it does not parse customParams.
     */
    public List<CustomParamDTO> getCustomParamList() {
        return customParamList;
    }

    /**
     * Parses customParams with the given mapper into a fresh list on every call, so changes to the
     * returned list are not kept. Malformed JSON surfaces as a JsonProcessingException wrapped in
     * CommonException. For example, text "[]" gives an empty list, while text "{" throws.
     */
    public List<CustomParamDTO> getCustomParamList(ObjectMapper objectMapper) {
        // StringUtils.isEmpty treats null and "" alike, so either returns a new empty ArrayList
        // before the mapper is used.
        if(StringUtils.isEmpty(customParams)){
            return new ArrayList<>();
        }
        try {
            return objectMapper.readValue(customParams, new TypeReference<List<CustomParamDTO>>() {
            });
        } catch (JsonProcessingException e) {
            throw new CommonException(e);
        }
    }


    public void setCustomParamList(List<CustomParamDTO> customParamList) {
        this.customParamList = customParamList;
    }




    public Long getAuthId() {
        return authId;
    }

    public void setAuthId(Long authId) {
        this.authId = authId;
    }

    public Long getInterfaceServerId() {
        return interfaceServerId;
    }

    /**
     * Identity and addressing setters return this so they can be chained; several setters further
     * down return void, and the builder calls both kinds only as statements.
     */
    public InterfaceServerDTO setInterfaceServerId(Long interfaceServerId) {
        this.interfaceServerId = interfaceServerId;
        return this;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public InterfaceServerDTO setTenantId(Long tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getServerCode() {
        return serverCode;
    }

    public InterfaceServerDTO setServerCode(String serverCode) {
        this.serverCode = serverCode;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public InterfaceServerDTO setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getServiceType() {
        return serviceType;
    }

    public InterfaceServerDTO setServiceType(String serviceType) {
        this.serviceType = serviceType;
        return this;
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    public InterfaceServerDTO setDomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
        return this;
    }

    public String getSoapNamespace() {
        return soapNamespace;
    }

    public InterfaceServerDTO setSoapNamespace(String soapNamespace) {
        this.soapNamespace = soapNamespace;
        return this;
    }

    public String getSoapElementPrefix() {
        return soapElementPrefix;
    }

    public InterfaceServerDTO setSoapElementPrefix(String soapElementPrefix) {
        this.soapElementPrefix = soapElementPrefix;
        return this;
    }

    public Integer getEnabledFlag() {
        return enabledFlag;
    }

    public InterfaceServerDTO setEnabledFlag(Integer enabledFlag) {
        this.enabledFlag = enabledFlag;
        return this;
    }

    public String getAuthType() {
        return authType;
    }

    public InterfaceServerDTO setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    public String getPublishUrl() {
        return publishUrl;
    }

    public InterfaceServerDTO setPublishUrl(String publishUrl) {
        this.publishUrl = publishUrl;
        return this;
    }

    public String getImportUrl() {
        return importUrl;
    }

    public InterfaceServerDTO setImportUrl(String importUrl) {
        this.importUrl = importUrl;
        return this;
    }

    public String getTenantName() {
        return tenantName;
    }

    public InterfaceServerDTO setTenantName(String tenantName) {
        this.tenantName = tenantName;
        return this;
    }

    public Long getInterfaceAuthId() {
        return interfaceAuthId;
    }

    public void setInterfaceAuthId(Long interfaceAuthId) {
        this.interfaceAuthId = interfaceAuthId;
    }

    public Long getAuthObjectVersionNumber() {
        return authObjectVersionNumber;
    }

    public void setAuthObjectVersionNumber(Long authObjectVersionNumber) {
        this.authObjectVersionNumber = authObjectVersionNumber;
    }

    public Long getObjectVersionNumber() {
        return objectVersionNumber;
    }

    public void setObjectVersionNumber(Long objectVersionNumber) {
        this.objectVersionNumber = objectVersionNumber;
    }

    /**
     * Prints only identity, addressing, enabled-flag, URL, tenant, version-number, version and
     * status fields. Category, namespace, certificate, publish and sign flags, content types,
     * auth, custom parameters, domain code, nested objects and system fields are left out of the
     * output.
     */
    @Override
    public String toString() {
        return "InterfaceServerDTO{" +
                "interfaceServerId=" + interfaceServerId +
                ", tenantId=" + tenantId +
                ", serverCode='" + serverCode + '\'' +
                ", serverName='" + serverName + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", domainUrl='" + domainUrl + '\'' +
                ", soapNamespace='" + soapNamespace + '\'' +
                ", soapElementPrefix='" + soapElementPrefix + '\'' +
                ", enabledFlag=" + enabledFlag +
                ", publishUrl='" + publishUrl + '\'' +
                ", importUrl='" + importUrl + '\'' +
                ", tenantName='" + tenantName + '\'' +
                ", interfaceAuthId=" + interfaceAuthId +
                ", authObjectVersionNumber=" + authObjectVersionNumber +
                ", objectVersionNumber=" + objectVersionNumber +
                ", version=" + version +
                ", status='" + status + '\'' +
                '}';
    }

    public String getServiceCategory() {
        return serviceCategory;
    }

    public void setServiceCategory(String serviceCategory) {
        this.serviceCategory = serviceCategory;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public Integer getEnabledCertificateFlag() {
        return enabledCertificateFlag;
    }

    public void setEnabledCertificateFlag(Integer enabledCertificateFlag) {
        this.enabledCertificateFlag = enabledCertificateFlag;
    }

    public Long getCertificateId() {
        return certificateId;
    }

    public void setCertificateId(Long certificateId) {
        this.certificateId = certificateId;
    }


    public String getHttpsAuthType() {
        return httpsAuthType;
    }

    public void setHttpsAuthType(String httpsAuthType) {
        this.httpsAuthType = httpsAuthType;
    }

    public Long getClientCertificateId() {
        return clientCertificateId;
    }

    public void setClientCertificateId(Long clientCertificateId) {
        this.clientCertificateId = clientCertificateId;
    }

    public String getServerDomainCode() {
        return serverDomainCode;
    }

    /**
     * Returns this for chaining; init() sets DEFAULT here.
     */
    public InterfaceServerDTO setServerDomainCode(String serverDomainCode) {
        this.serverDomainCode = serverDomainCode;
        return this;
    }

    public List<HttpConfigDTO> getHttpConfigList() {
        return httpConfigList;
    }

    public void setHttpConfigList(List<HttpConfigDTO> httpConfigList) {
        this.httpConfigList = httpConfigList;
    }

    public List<InterfaceDTO> getInterfaces() {
        return interfaces;
    }

    public InterfaceServerDTO setInterfaces(List<InterfaceDTO> interfaces) {
        this.interfaces = interfaces;
        return this;
    }

    public HttpAuthorizationDTO getHttpAuthorization() {
        return httpAuthorization;
    }

    public InterfaceServerDTO setHttpAuthorization(HttpAuthorizationDTO httpAuthorization) {
        this.httpAuthorization = httpAuthorization;
        return this;
    }

    /**
     * init() sets false here; otherwise the field stays null until a setter or builder method
     * assigns it.
     */
    public Boolean getPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(Boolean publicFlag) {
        this.publicFlag = publicFlag;
    }

    public Boolean getInvokeVerifySignFlag() {
        return invokeVerifySignFlag;
    }

    public void setInvokeVerifySignFlag(Boolean invokeVerifySignFlag) {
        this.invokeVerifySignFlag = invokeVerifySignFlag;
    }

    public String getSoapDataNode() {
        return soapDataNode;
    }

    public void setSoapDataNode(String soapDataNode) {
        this.soapDataNode = soapDataNode;
    }

    public String getRequestContentType() {
        return requestContentType;
    }

    public void setRequestContentType(String requestContentType) {
        this.requestContentType = requestContentType;
    }

    public String getResponseContentType() {
        return responseContentType;
    }

    public void setResponseContentType(String responseContentType) {
        this.responseContentType = responseContentType;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }
}
