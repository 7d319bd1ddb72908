/*
 * Holds the settings of one interface definition, along with fields about the server it belongs
 * to, and works out a few facts from them. The status field drives hasPublished and allowsInvoke.
 * The publishType field and a passed-in server decide the URL that createPublishUrl builds. The
 * raw customParams JSON text becomes CustomParamDTO objects only when a caller asks for it through
 * an ObjectMapper. Values come in through setters, many of which return this for chaining, or
 * through the nested builder, which fills one instance through those same setters. Setters accept
 * any value; validCache rejects a missing tenant, interface code or server code, but only when a
 * caller invokes it.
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
import org.torraro.boot.interfaces.infra.constant.BootInterfaceConstant;

/**
 * 接口定义信息dto
 */
public class InterfaceDTO implements Serializable {
    /**
     * Fixed at 1, so serialized instances still deserialize after a recompile as long as the
     * fields stay compatible; changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    private Long interfaceId;

    private Long tenantId;

    private Long interfaceServerId;

    private String interfaceCode;

    private String interfaceName;

    private String interfaceUrl;

    /**
     * Matched exactly against the names of the REST and SOAP publish types in createPublishUrl; a
     * value that matches neither gives an empty URL.
     */
    private String publishType;

    private String mappingClass;

    private String requestMethod;

    private String requestHeader;

    private String soapVersion;

    private String soapAction;

    private Integer invokeRecordDetails;

    /**
     * Compared by hasPublished against the exact, case-sensitive text ENABLED; any other value,
     * including null or lower-case text, counts as not published.
     */
    private String status;

    private String statusMeaning;

    private String remark;

    /**
     * 重试次数
     */
    private Long retryTimes;

    /**
     * 重试间隔
     */
    private Long retryInterval;

    /**
     * APT返回Code断言
     */
    private String assertJson;

    /**
     * APT业务状态断言
     */
    private String businessStateAssert;

    /**
     * 告警编码
     */
    private String alertCode;

    private Long objectVersionNumber;

    /**
     * Body命名空间标识
     */
    private Integer bodyNamespaceFlag;

    /**
     * 同步异步标识
     */
    private Integer asyncFlag;

    /**
     * The constructor leaves this null, and only init sets it to false; the setter and the builder
     * can overwrite it either way.
     */
    private Boolean autoFlag;

    private Long version;

    private Long requestTransformId;

    private Long responseTransformId;

    private Long requestCastId;

    private Long responseCastId;

    private Boolean transmissionFileFlag;

    private String timeZone;

    private String dateTimeFormat;

    private Boolean mockFlag;

    private Long mockGroupId;

    /**
     * Raw JSON text expected to hold an array of custom parameter objects.
     * getCustomParamList(ObjectMapper) parses it again on each call, and nothing here keeps it in
     * step with customParamList.
     */
    @ApiModelProperty("\u81ea\u5b9a\u4e49\u53c2\u6570\uff1bJOSN\u6570\u7ec4")
    private String customParams;

    /**
     * Stored as given, possibly null; the getter reads null as false.
     */
    @ApiModelProperty("\u662f\u5426\u4f20\u9012\u81ea\u5b9a\u4e49\u53c2\u6570")
    private Boolean customParamsFlag;

    private String customLogRule;

    private String soapRequestTemplate;

    private Long errResponseTransformId;

    /**
     * Kept apart from the value createPublishUrl computes; that method neither reads nor writes
     * this field.
     */
    private String publishUrl;

    /**
     * Checked by validCache together with tenantId and interfaceCode.
     */
    private String serverCode;

    private String serverName;

    /**
     * 服务类型
     */
    private String serverType;

    /**
     * 是否需要认证
     */
    private Boolean authFlag;

    private String namespace;

    /**
     * The setter and the builder store the caller's list object itself, so later changes to that
     * list show through this DTO.
     */
    private List<HttpConfigDTO> httpConfigList;

    /**
     * 自定义参数列表
     */
    private List<CustomParamDTO> customParamList;

    /**
     * 初始化接口，设置部分字段默认值
     */
    public void init() {
        // Only autoFlag gets a default; every other field is left alone, so calling init after
        // setting autoFlag resets it to false.
        this.autoFlag = Boolean.FALSE;
    }

    /**
     * Each call starts a fresh InterfaceDTO. The builder covers only part of the fields, for
     * example not customParams, the mock fields, time zone or date format, so those must be set on
     * the built object.
     */
    public static InterfaceDTOBuilder builder() {
        return new InterfaceDTOBuilder();
    }

    /**
     * Needs a non-null tenant id and non-empty interface and server codes. StringUtils.isEmpty
     * treats null and "" alike but accepts blanks, so a code made of one space passes. On failure
     * it throws CommonException with the code error.data_invalid.
     */
    public void validCache() {
        if (null == this.getTenantId() || StringUtils.isEmpty(this.getInterfaceCode()) || StringUtils.isEmpty(this.getServerCode())) {
            throw new CommonException("error.data_invalid");
        }
    }

    /**
     * True only when a server is given, this interface's status is ENABLED, and the server's own
     * hasPublished returns true. The null check comes first, so a missing server gives false
     * instead of an exception.
     */
    public boolean allowsInvoke(final InterfaceServerDTO interfaceServerDTO) {
        return interfaceServerDTO != null && this.hasPublished() && interfaceServerDTO.hasPublished();
    }

    /**
     * The constant is on the left, so a null status gives false rather than a
     * NullPointerException.
     */
    public boolean hasPublished() {
        return "ENABLED".equals(this.status);
    }

    /**
     * Builds a relative path from the publish type and the server's public flag. The server must
     * not be null, because its public flag is read before publishType is checked.
     */
    public String createPublishUrl(final InterfaceServerDTO interfaceServer) {
        final StringBuilder sb = new StringBuilder();
        String urlPrefix = "/v1";
        // Objects.equals with Boolean.TRUE makes a null public flag count as false, so only an
        // explicit true switches the prefix to /public.
        if (Objects.equals(Boolean.TRUE, interfaceServer.getPublicFlag())) {
            urlPrefix = "/public";
        }
        // Example: a REST interface with code ic1 on a non-public server with namespace ns and
        // code sc gives /v1/rest/invoke?namespace=ns&serverCode=sc&interfaceCode=ic1.
        if (BootInterfaceConstant.PublishType.REST.name().equals(publishType)) {
            sb.append(urlPrefix);
            sb.append("/").append(BootInterfaceConstant.PublishType.REST.name().toLowerCase()).append("/invoke");
            // Values are appended without URL encoding, and StringBuilder writes a null value as
            // the text null, so a server without a namespace yields namespace=null in the query.
            sb.append("?namespace=").append(interfaceServer.getNamespace());
            sb.append("&serverCode=").append(interfaceServer.getServerCode());
            sb.append("&interfaceCode=").append(this.interfaceCode);
        } else if (BootInterfaceConstant.PublishType.SOAP.name().equals(publishType)) {
            // SOAP paths carry no query beyond wsdl. A public server gives
            // /public/soap/invoke?wsdl, the same path for every SOAP interface on that server.
            sb.append(urlPrefix);
            sb.append("/").append(BootInterfaceConstant.PublishType.SOAP.name().toLowerCase()).append("/invoke?wsdl");
        }
        // Any publishType other than REST or SOAP, including null, passes both branches and
        // returns an empty string.
        return sb.toString();
    }

    public String getCustomParams() {
        return customParams;
    }

    public void setCustomParams(final String customParams) {
        this.customParams = customParams;
    }

    /**
     * Never returns null: a null field becomes false, so callers can unbox the result without a
     * null check.
     */
    public Boolean getCustomParamsFlag() {
        return customParamsFlag != null && customParamsFlag;
    }

    public void setCustomParamsFlag(final Boolean customParamsFlag) {
        this.customParamsFlag = customParamsFlag;
    }

    /**
     * Returns the list set directly, or null if none was set; it does not parse customParams,
     * which the ObjectMapper overload does.
     */
    public List<CustomParamDTO> getCustomParamList() {
        return customParamList;
    }

    /**
     * 使用传入的ObjectMapper解析自定义参数
     *
     * @param objectMapper ObjectMapper
     */
    public List<CustomParamDTO> getCustomParamList(final ObjectMapper objectMapper) {
        // Null or empty text returns a new empty ArrayList, so callers get a list they can add to
        // instead of null.
        if (StringUtils.isEmpty(this.customParams)) {
            return new ArrayList<>();
        }
        try {
            // The anonymous TypeReference subclass keeps the generic element type, so Jackson
            // builds CustomParamDTO elements rather than maps. The result is not stored in
            // customParamList, so each call parses again.
            return objectMapper.readValue(customParams, new TypeReference<List<CustomParamDTO>>() {
            });
        } catch (final JsonProcessingException e) {
            // Malformed JSON is rethrown wrapped in CommonException, which this method can throw
            // without declaring a checked exception.
            throw new CommonException(e);
        }
    }

    public void setCustomParamList(final List<CustomParamDTO> customParamList) {
        this.customParamList = customParamList;
    }

    public Boolean getTransmissionFileFlag() {
        return transmissionFileFlag;
    }

    /**
     * Returns this so calls can be chained; setters that return void, such as setAsyncFlag, cannot
     * be chained this way.
     */
    public InterfaceDTO setTransmissionFileFlag(final Boolean transmissionFileFlag) {
        this.transmissionFileFlag = transmissionFileFlag;
        return this;
    }

    public Long getMockGroupId() {
        return mockGroupId;
    }

    public InterfaceDTO setMockGroupId(final Long mockGroupId) {
        this.mockGroupId = mockGroupId;
        return this;
    }

    public Boolean getMockFlag() {
        return mockFlag;
    }

    public InterfaceDTO setMockFlag(final Boolean mockFlag) {
        this.mockFlag = mockFlag;
        return this;
    }

    public Integer getAsyncFlag() {
        return asyncFlag;
    }

    public void setAsyncFlag(Integer asyncFlag) {
        this.asyncFlag = asyncFlag;
    }

    public Integer getBodyNamespaceFlag() {
        return bodyNamespaceFlag;
    }

    public void setBodyNamespaceFlag(Integer bodyNamespaceFlag) {
        this.bodyNamespaceFlag = bodyNamespaceFlag;
    }

    public Long getInterfaceId() {
        return interfaceId;
    }

    public InterfaceDTO setInterfaceId(Long interfaceId) {
        this.interfaceId = interfaceId;
        return this;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public InterfaceDTO setTenantId(Long tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public Long getInterfaceServerId() {
        return interfaceServerId;
    }

    public InterfaceDTO setInterfaceServerId(Long interfaceServerId) {
        this.interfaceServerId = interfaceServerId;
        return this;
    }

    public String getInterfaceCode() {
        return interfaceCode;
    }

    /**
     * interfaceCode goes unencoded into the REST publish URL, and validCache requires it to be
     * non-empty.
     */
    public InterfaceDTO setInterfaceCode(String interfaceCode) {
        this.interfaceCode = interfaceCode;
        return this;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public InterfaceDTO setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
        return this;
    }

    public String getInterfaceUrl() {
        return interfaceUrl;
    }

    public InterfaceDTO setInterfaceUrl(String interfaceUrl) {
        this.interfaceUrl = interfaceUrl;
        return this;
    }

    public String getPublishType() {
        return publishType;
    }

    public InterfaceDTO setPublishType(String publishType) {
        this.publishType = publishType;
        return this;
    }

    public String getMappingClass() {
        return mappingClass;
    }

    public InterfaceDTO setMappingClass(String mappingClass) {
        this.mappingClass = mappingClass;
        return this;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public InterfaceDTO setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public String getRequestHeader() {
        return requestHeader;
    }

    public InterfaceDTO setRequestHeader(String requestHeader) {
        this.requestHeader = requestHeader;
        return this;
    }

    public String getSoapVersion() {
        return soapVersion;
    }

    public InterfaceDTO setSoapVersion(String soapVersion) {
        this.soapVersion = soapVersion;
        return this;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public InterfaceDTO setSoapAction(String soapAction) {
        this.soapAction = soapAction;
        return this;
    }

    public Integer getInvokeRecordDetails() {
        return invokeRecordDetails;
    }

    public InterfaceDTO setInvokeRecordDetails(Integer invokeRecordDetails) {
        this.invokeRecordDetails = invokeRecordDetails;
        return this;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any text is accepted; only ENABLED makes hasPublished and allowsInvoke return true.
     */
    public InterfaceDTO setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getStatusMeaning() {
        return statusMeaning;
    }

    public InterfaceDTO setStatusMeaning(String statusMeaning) {
        this.statusMeaning = statusMeaning;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public InterfaceDTO setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public String getPublishUrl() {
        return publishUrl;
    }

    public InterfaceDTO setPublishUrl(String publishUrl) {
        this.publishUrl = publishUrl;
        return this;
    }

    public String getServerCode() {
        return serverCode;
    }

    public InterfaceDTO setServerCode(String serverCode) {
        this.serverCode = serverCode;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public Boolean getAuthFlag() {
        return authFlag;
    }

    public void setAuthFlag(Boolean authFlag) {
        this.authFlag = authFlag;
    }

    public Boolean getAutoFlag() {
        return autoFlag;
    }

    public InterfaceDTO setAutoFlag(final Boolean autoFlag) {
        this.autoFlag = autoFlag;
        return this;
    }

    public Long getObjectVersionNumber() {
        return objectVersionNumber;
    }

    public void setObjectVersionNumber(Long objectVersionNumber) {
        this.objectVersionNumber = objectVersionNumber;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(final Long version) {
        this.version = version;
    }

    public Long getRequestTransformId() {
        return requestTransformId;
    }

    public void setRequestTransformId(final Long requestTransformId) {
        this.requestTransformId = requestTransformId;
    }

    public Long getResponseTransformId() {
        return responseTransformId;
    }

    public void setResponseTransformId(final Long responseTransformId) {
        this.responseTransformId = responseTransformId;
    }

    public Long getRequestCastId() {
        return requestCastId;
    }

    public void setRequestCastId(final Long requestCastId) {
        this.requestCastId = requestCastId;
    }

    public Long getResponseCastId() {
        return responseCastId;
    }

    public void setResponseCastId(final Long responseCastId) {
        this.responseCastId = responseCastId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(final String timeZone) {
        this.timeZone = timeZone;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public void setDateTimeFormat(final String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    public String getSoapRequestTemplate() {
        return soapRequestTemplate;
    }

    public void setSoapRequestTemplate(final String soapRequestTemplate) {
        this.soapRequestTemplate = soapRequestTemplate;
    }

    public Long getErrResponseTransformId() {
        return errResponseTransformId;
    }

    public void setErrResponseTransformId(final Long errResponseTransformId) {
        this.errResponseTransformId = errResponseTransformId;
    }

    @Override
    public String toString() {
        // Only some fields are printed. Among those left out are the retry, assertion, alert,
        // mock, time zone, date format, custom parameter and custom log fields, namespace and
        // httpConfigList. requestHeader and soapRequestTemplate are printed in full.
        return new StringBuilder()
                .append("InterfaceDTO{")
                .append("interfaceId=").append(interfaceId)
                .append(", tenantId=").append(tenantId)
                .append(", interfaceServerId=").append(interfaceServerId)
                .append(", interfaceCode='").append(interfaceCode).append('\'')
                .append(", interfaceName='").append(interfaceName).append('\'')
                .append(", interfaceUrl='").append(interfaceUrl).append('\'')
                .append(", publishType='").append(publishType).append('\'')
                .append(", mappingClass='").append(mappingClass).append('\'')
                .append(", requestMethod='").append(requestMethod).append('\'')
                .append(", requestHeader='").append(requestHeader).append('\'')
                .append(", soapVersion='").append(soapVersion).append('\'')
                .append(", soapAction='").append(soapAction).append('\'')
                .append(", invokeRecordDetails=").append(invokeRecordDetails)
                .append(", status='").append(status).append('\'')
                .append(", statusMeaning='").append(statusMeaning).append('\'')
                .append(", remark='").append(remark).append('\'')
                .append(", objectVersionNumber=").append(objectVersionNumber)
                .append(", publishUrl='").append(publishUrl).append('\'')
                .append(", serverCode='").append(serverCode).append('\'')
                .append(", serverName='").append(serverName).append('\'')
                .append(", serverType='").append(serverType).append('\'')
                .append(", authFlag=").append(authFlag)
                .append(", version=").append(version)
                .append(", requestTransformId=").append(requestTransformId)
                .append(", responseTransformId=").append(responseTransformId)
                .append(", requestCastId=").append(requestCastId)
                .append(", responseCastId=").append(responseCastId)
                .append(", soapRequestTemplate").append(soapRequestTemplate)
                .append(", errResponseTransformId").append(errResponseTransformId).append('}').toString();
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(final String namespace) {
        this.namespace = namespace;
    }

    public List<HttpConfigDTO> getHttpConfigList() {
        return httpConfigList;
    }

    public void setHttpConfigList(final List<HttpConfigDTO> httpConfigList) {
        this.httpConfigList = httpConfigList;
    }

    public Long getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(final Long retryTimes) {
        this.retryTimes = retryTimes;
    }

    public Long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(final Long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public String getAssertJson() {
        return assertJson;
    }

    public void setAssertJson(final String assertJson) {
        this.assertJson = assertJson;
    }

    public String getBusinessStateAssert() {
        return businessStateAssert;
    }

    public void setBusinessStateAssert(final String businessStateAssert) {
        this.businessStateAssert = businessStateAssert;
    }

    public String getAlertCode() {
        return alertCode;
    }

    public void setAlertCode(final String alertCode) {
        this.alertCode = alertCode;
    }

    public String getCustomLogRule() {
        return customLogRule;
    }

    public void setCustomLogRule(final String customLogRule) {
        this.customLogRule = customLogRule;
    }

    /**
     * Wraps a single InterfaceDTO created in the private constructor; each method forwards to the
     * matching setter and returns the builder.
     */
    public static final class InterfaceDTOBuilder {
        /**
         * Final and shared across calls: build hands out this same instance, so using the builder
         * after build changes the object already returned, and a second build returns that same
         * object.
         */
        private final InterfaceDTO interfaceDTO;

        /**
         * Private, so instances come only from InterfaceDTO.builder().
         */
        private InterfaceDTOBuilder() {
            interfaceDTO = new InterfaceDTO();
        }

        public InterfaceDTOBuilder interfaceId(Long interfaceId) {
            interfaceDTO.setInterfaceId(interfaceId);
            return this;
        }

        public InterfaceDTOBuilder tenantId(Long tenantId) {
            interfaceDTO.setTenantId(tenantId);
            return this;
        }

        public InterfaceDTOBuilder interfaceServerId(Long interfaceServerId) {
            interfaceDTO.setInterfaceServerId(interfaceServerId);
            return this;
        }

        public InterfaceDTOBuilder interfaceCode(String interfaceCode) {
            interfaceDTO.setInterfaceCode(interfaceCode);
            return this;
        }

        public InterfaceDTOBuilder interfaceName(String interfaceName) {
            interfaceDTO.setInterfaceName(interfaceName);
            return this;
        }

        public InterfaceDTOBuilder interfaceUrl(String interfaceUrl) {
            interfaceDTO.setInterfaceUrl(interfaceUrl);
            return this;
        }

        public InterfaceDTOBuilder publishType(String publishType) {
            interfaceDTO.setPublishType(publishType);
            return this;
        }

        public InterfaceDTOBuilder mappingClass(String mappingClass) {
            interfaceDTO.setMappingClass(mappingClass);
            return this;
        }

        public InterfaceDTOBuilder requestMethod(String requestMethod) {
            interfaceDTO.setRequestMethod(requestMethod);
            return this;
        }

        public InterfaceDTOBuilder requestHeader(String requestHeader) {
            interfaceDTO.setRequestHeader(requestHeader);
            return this;
        }

        public InterfaceDTOBuilder soapVersion(String soapVersion) {
            interfaceDTO.setSoapVersion(soapVersion);
            return this;
        }

        public InterfaceDTOBuilder soapAction(String soapAction) {
            interfaceDTO.setSoapAction(soapAction);
            return this;
        }

        public InterfaceDTOBuilder invokeRecordDetails(Integer invokeRecordDetails) {
            interfaceDTO.setInvokeRecordDetails(invokeRecordDetails);
            return this;
        }

        public InterfaceDTOBuilder status(String status) {
            interfaceDTO.setStatus(status);
            return this;
        }

        public InterfaceDTOBuilder statusMeaning(String statusMeaning) {
            interfaceDTO.setStatusMeaning(statusMeaning);
            return this;
        }

        public InterfaceDTOBuilder remark(String remark) {
            interfaceDTO.setRemark(remark);
            return this;
        }

        public InterfaceDTOBuilder retryTimes(Long retryTimes) {
            interfaceDTO.setRetryTimes(retryTimes);
            return this;
        }

        public InterfaceDTOBuilder retryInterval(Long retryInterval) {
            interfaceDTO.setRetryInterval(retryInterval);
            return this;
        }

        public InterfaceDTOBuilder assertJson(String assertJson) {
            interfaceDTO.setAssertJson(assertJson);
            return this;
        }

        public InterfaceDTOBuilder businessStateAssert(String businessStateAssert) {
            interfaceDTO.setBusinessStateAssert(businessStateAssert);
            return this;
        }

        public InterfaceDTOBuilder alertCode(String alertCode) {
            interfaceDTO.setAlertCode(alertCode);
            return this;
        }

        public InterfaceDTOBuilder objectVersionNumber(Long objectVersionNumber) {
            interfaceDTO.setObjectVersionNumber(objectVersionNumber);
            return this;
        }

        public InterfaceDTOBuilder bodyNamespaceFlag(Integer bodyNamespaceFlag) {
            interfaceDTO.setBodyNamespaceFlag(bodyNamespaceFlag);
            return this;
        }

        public InterfaceDTOBuilder asyncFlag(Integer asyncFlag) {
            interfaceDTO.setAsyncFlag(asyncFlag);
            return this;
        }

        /**
         * The builder never calls init, so autoFlag stays null unless it is set here.
         */
        public InterfaceDTOBuilder autoFlag(Boolean autoFlag) {
            interfaceDTO.setAutoFlag(autoFlag);
            return this;
        }

        public InterfaceDTOBuilder version(Long version) {
            interfaceDTO.setVersion(version);
            return this;
        }

        public InterfaceDTOBuilder requestTransformId(Long requestTransformId) {
            interfaceDTO.setRequestTransformId(requestTransformId);
            return this;
        }

        public InterfaceDTOBuilder responseTransformId(Long responseTransformId) {
            interfaceDTO.setResponseTransformId(responseTransformId);
            return this;
        }

        public InterfaceDTOBuilder requestCastId(Long requestCastId) {
            interfaceDTO.setRequestCastId(requestCastId);
            return this;
        }

        public InterfaceDTOBuilder responseCastId(Long responseCastId) {
            interfaceDTO.setResponseCastId(responseCastId);
            return this;
        }

        public InterfaceDTOBuilder publishUrl(String publishUrl) {
            interfaceDTO.setPublishUrl(publishUrl);
            return this;
        }

        public InterfaceDTOBuilder serverCode(String serverCode) {
            interfaceDTO.setServerCode(serverCode);
            return this;
        }

        public InterfaceDTOBuilder serverName(String serverName) {
            interfaceDTO.setServerName(serverName);
            return this;
        }

        public InterfaceDTOBuilder serverType(String serverType) {
            interfaceDTO.setServerType(serverType);
            return this;
        }

        public InterfaceDTOBuilder authFlag(Boolean authFlag) {
            interfaceDTO.setAuthFlag(authFlag);
            return this;
        }

        public InterfaceDTOBuilder namespace(String namespace) {
            interfaceDTO.setNamespace(namespace);
            return this;
        }

        /**
         * Stores the caller's list object itself, as the setter does.
         */
        public InterfaceDTOBuilder httpConfigList(List<HttpConfigDTO> httpConfigList) {
            interfaceDTO.setHttpConfigList(httpConfigList);
            return this;
        }

        public InterfaceDTOBuilder transmissionFileFlag(Boolean transmissionFileFlag) {
            interfaceDTO.setTransmissionFileFlag(transmissionFileFlag);
            return this;
        }

        /**
         * Does no validation; call validCache on the result where a tenant and both codes are
         * required.
         */
        public InterfaceDTO build() {
            return interfaceDTO;
        }
    }
}
