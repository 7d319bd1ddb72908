/*
 * Builds a RequestData from an interface definition, its server definition, optional authorization
 * and an optional caller payload, as a fixed sequence of steps on one builder. The steps set the
 * certificate, URL, HTTP method, payload parts and content type, invoke configuration, subclass
 * extras, payload encryption, authorization, merged HTTP config, custom context params and the
 * invoke key. Subclasses supply the URL join and may add protocol data. Encryption reads the
 * payload already placed on the builder, so it must stay after the payload step.
 */
package org.torraro.boot.interfaces.sdk.builder;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.infra.properties.InterfaceClientProperties;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.certificate.CertificateHelper;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.dto.HttpConfigDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.PacketEncryptDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.util.ContentTypeHelpler;
import org.torraro.core.base.BaseConstants;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.template.encrypt.CipherManager;
import org.torraro.integration.sdk.template.encrypt.cipher.Cipher;
import org.torraro.interfaces.oauth.domain.InvokeConfiguration;
import org.torraro.interfaces.oauth.domain.entity.HttpAuthorization;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.util.CollectionUtils;

/**
 * Concrete subclasses are Spring beans, and RequestDataBuilderManager picks them up by
 * serviceType().
 */
public abstract class AbstractRequestBuilder implements RequestDataBuilder {
    private final Logger log = LoggerFactory.getLogger(AbstractRequestBuilder.class);

    @Autowired
    private CipherManager cipherManager;
    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    private InterfaceServerCacheHelper interfaceServerCacheHelper;

    @Override
    public <T> RequestData<T> buildRequestData(InterfaceDTO interfaceDTO, InterfaceServerDTO interfaceServerDTO,
                                               HttpAuthorization httpAuthorization, RequestPayloadDTO requestPayloadDTO, ApiInvokeContext apiInvokeContext) {
        // Read once so that the logging checks below do not repeat the level lookup.
        boolean infoEnabled = log.isInfoEnabled();
        RequestData.Builder<String> builder = RequestData.newBuilder();
        // 添加证书
        buildCertificate(builder, interfaceServerDTO);

        // 构建URL
        buildUrl(builder, interfaceServerDTO.getDomainUrl(), interfaceDTO.getInterfaceUrl());

        // 请求方法
        if (StringUtils.isNotEmpty(interfaceDTO.getRequestMethod())) {
            // A non-blank payload method overrides the interface's method, but only when the
            // interface defines one. For example, interface "POST" and payload "GET" give GET,
            // while a blank payload method gives POST.
            builder.httpMethod(HttpMethod.valueOf(StringUtils.defaultIfBlank(requestPayloadDTO == null ? null : requestPayloadDTO.getRequestMethod(), interfaceDTO.getRequestMethod())));
        }

        // 参数
        if (requestPayloadDTO != null) {
            builder.addHeaders(requestPayloadDTO.getHeaderParamMap())
                    .addPathVariables(requestPayloadDTO.getPathVariableMap())
                    .addRequestParams(requestPayloadDTO.getRequestParamMap())
                    .addMultipartFileMap(requestPayloadDTO.getMultipartFileLinkedListMap())
                    .addMultipartFiles(requestPayloadDTO.getMultipartFileMap())
                    .addBodyParams(requestPayloadDTO.getBodyParamMap())
                    .payload(requestPayloadDTO.getPayload());

            // 设置请求Content-Type（服务域名数据优先）
            String mediaType = requestPayloadDTO.getMediaType();
            // The server's request content type wins over the payload media type. defaultIfNull
            // only replaces null, so an empty server value still hides the media type until the
            // isBlank check below.
            String contentType = ObjectUtils.defaultIfNull(interfaceServerDTO.getRequestContentType(), mediaType);
            if (infoEnabled) {
                this.log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Request Build Media Type From [RequestPayload]:{} <<<<<<<<<<<<<<<<<<<<<<<<<<<", mediaType);
            }
            InterfaceClientProperties interfaceClientProperties = ApplicationContextHelper.getSpringFactory().getBean(InterfaceClientProperties.class, "interfaceClientProperties");
            // The JSON fallback applies only when the property flag is on. Otherwise the fallback
            // is null and no default type is chosen.
            String defaultContentTypeOrNull = Optional.ofNullable(interfaceClientProperties).map(i -> i.isDefaultRequestContentTypeEnabled() ?
                    "application/json" : null).orElse(null);
            // Order of precedence: server type, then payload media type, then the interface
            // request header, then the optional JSON default. For example, a null server type, a
            // blank media type and the header "text/xml" give "text/xml". Content type is only set
            // when a payload is given.
            builder.contentType(ContentTypeHelpler.buildContentType(StringUtils.isBlank(contentType) ? StringUtils.defaultIfEmpty(interfaceDTO.getRequestHeader(), defaultContentTypeOrNull) : contentType));
        }

        // 设置响应类型
        buildInvokeConfiguration(builder, interfaceServerDTO, interfaceDTO);

        // 构造其他参数
        buildAdditionalParameter(builder, interfaceServerDTO, interfaceDTO);

        // 请求数据是否需要加密
        buildEncryptRequestPayload(builder, interfaceServerDTO, interfaceDTO);

        // 构造认证相关信息
        buildAuthentication(builder, httpAuthorization);

        // 构造Http配置项
        Map<String, String> httpConfig = new HashMap<>();
        // Server entries go in first and interface entries are added after them, so an interface
        // value overwrites a server value with the same code. Collectors.toMap throws on a
        // duplicate code inside one list and on a null property value.
        if (!CollectionUtils.isEmpty(interfaceServerDTO.getHttpConfigList())) {
            httpConfig.putAll(interfaceServerDTO.getHttpConfigList().stream().collect(Collectors.toMap(HttpConfigDTO::getPropertyCode, HttpConfigDTO::getPropertyValue)));
        }
        if (!CollectionUtils.isEmpty(interfaceDTO.getHttpConfigList())) {
            httpConfig.putAll(interfaceDTO.getHttpConfigList().stream().collect(Collectors.toMap(HttpConfigDTO::getPropertyCode, HttpConfigDTO::getPropertyValue)));
        }
        builder.httpConfigProperties(httpConfig);

        // 构造apiInvokeContext自定义参数
        ApiInvokeContext.buildCustomParams(builder, interfaceServerDTO, interfaceDTO, objectMapper, apiInvokeContext);
        if (requestPayloadDTO != null) {
            // Set last, after all other steps, and only when a payload exists.
            builder.invokeKeyValue(requestPayloadDTO.getInvokeKeyValue());
        }
        return builder.build();
    }

    /**
     * Each protocol decides how the server domain and the interface path form the request URL.
     */
    protected abstract void buildUrl(RequestData.Builder builder, String domainUrl, String interfaceUrl);

    /**
     * Hook with no default behaviour. It runs after the invoke configuration and before
     * encryption, so a subclass can still add data that the encryption step sees on the builder.
     */
    protected void buildAdditionalParameter(RequestData.Builder builder, InterfaceServerDTO interfaceServerDTO, InterfaceDTO interfaceDTO) {

    }

    /**
     * Builds the same request and response content types without a mapping class.
     */
    private void buildInvokeConfiguration(RequestData.Builder builder, InterfaceServerDTO interfaceServerDTO) {
        InvokeConfiguration invokeConfiguration = InvokeConfiguration.newBuilder()
                // 请求类型
                .requestContentType(ContentTypeHelpler.buildContentType(interfaceServerDTO.getRequestContentType()))
                // 响应类型
                .responseContentType(ContentTypeHelpler.buildContentType(interfaceServerDTO.getResponseContentType()))
                .build();
        builder.invokeConfiguration(invokeConfiguration);
    }

    /**
     * Both content types come only from the server. The interface contributes only the mapping
     * class used for the response.
     */
    private void buildInvokeConfiguration(RequestData.Builder builder, InterfaceServerDTO interfaceServerDTO, InterfaceDTO interfaceDTO) {
        InvokeConfiguration invokeConfiguration = InvokeConfiguration.newBuilder()
                // 请求类型
                .requestContentType(ContentTypeHelpler.buildContentType(interfaceServerDTO.getRequestContentType()))
                // 响应类型
                .responseContentType(ContentTypeHelpler.buildContentType(interfaceServerDTO.getResponseContentType()))
                .mappingClass(interfaceDTO.getMappingClass())
                .build();
        builder.invokeConfiguration(invokeConfiguration);
    }

    /**
     * Encryption settings at interface level ("ITF") take precedence over service level ("SVC"),
     * both for the outbound direction. The lookup is skipped when namespace, server code or
     * interface code is blank, or when the server category is EXTERNAL_FRONTAL.
     */
    private void buildEncryptRequestPayload(RequestData.Builder builder, InterfaceServerDTO interfaceServerDTO, InterfaceDTO interfaceDTO) {
        Long tenantId = interfaceServerDTO.getTenantId();
        String namespace = interfaceServerDTO.getNamespace();
        String serverCode = interfaceServerDTO.getServerCode();
        String interfaceCode = interfaceDTO.getInterfaceCode();
        String serviceCategory = interfaceServerDTO.getServiceCategory();

        if (StringUtils.isNoneBlank(namespace, serverCode, interfaceCode) && !ServiceCategory.EXTERNAL_FRONTAL.name().equalsIgnoreCase(serviceCategory)) {
            PacketEncryptDTO itfPacketEncryptDTO = interfaceServerCacheHelper.fetchPacketEncrypt(tenantId, namespace, serverCode, interfaceCode, "OUT", "ITF", PacketEncryptDTO.class);
            PacketEncryptDTO svcPacketEncryptDTO = interfaceServerCacheHelper.fetchPacketEncrypt(tenantId, namespace, serverCode, interfaceCode, "OUT", "SVC", PacketEncryptDTO.class);
            PacketEncryptDTO packetEncryptDTO = ObjectUtils.defaultIfNull(itfPacketEncryptDTO, svcPacketEncryptDTO);

            // Encryption needs the config to be enabled and its policy to cover packet data.
            if (packetEncryptDTO != null && Boolean.TRUE.equals(packetEncryptDTO.getEnabledFlag()) && packetEncryptDTO.encryptPolicyContainsPacketData()) {
                // A temporary RequestData is built only to read the payload set so far. The
                // nonNull check is needed because Objects.toString(null) yields the text "null",
                // which is not blank.
                RequestData tempRequestData = builder.build();
                String payload = Objects.toString(tempRequestData.getPayload());
                if (Objects.nonNull(tempRequestData.getPayload()) && StringUtils.isNotBlank(payload)) {
                    if (log.isInfoEnabled()) {
                        log.info("origin  req payload | length {}", payload.length());
                    }
                    Cipher cipher = cipherManager.getCipher(packetEncryptDTO.getEncryptAlgorithm());
                    // A blank configured key uses the cipher's own key handling. Otherwise the
                    // configured key is passed in.
                    String encrypt = StringUtils.isBlank(packetEncryptDTO.getEncryptKey()) ? cipher.encrypt(Objects.toString(tempRequestData.getPayload())) : cipher.encrypt(Objects.toString(tempRequestData.getPayload()), packetEncryptDTO.getEncryptKey());
                    if (StringUtils.isNotBlank(encrypt)) {
                        if (log.isInfoEnabled()) {
                            log.info("encrypt req payload | {}", encrypt);
                        }
                        // A blank cipher result leaves the plain payload on the builder.
                        builder.payload(encrypt);
                    }
                }
            }
        }
    }

    /**
     * A null authorization leaves the builder without one. Subclasses override this to add
     * protocol-specific handling.
     */
    protected void buildAuthentication(RequestData.Builder builder, HttpAuthorization httpAuthorization) {
        if (httpAuthorization == null) {
            return;
        }
        builder.httpAuthorization(httpAuthorization);
    }

    /**
     * Certificates load only when the server flag equals BaseConstants.Flag.YES.
     * checkHttpsCertificate runs before any certificate id is read. Both the server certificate
     * and the client certificate with its password are attached. Any other flag value marks the
     * request as plain HTTP.
     */
    private void buildCertificate(RequestData.Builder builder, InterfaceServerDTO interfaceServerDTO) {
        if (Objects.equals(interfaceServerDTO.getEnabledCertificateFlag(), BaseConstants.Flag.YES)) {
            interfaceServerDTO.checkHttpsCertificate();
            builder.certificateStream(CertificateHelper.getCertificateBytes(interfaceServerDTO.getCertificateId()));
            builder.clientCertificateStream(CertificateHelper.getCertificateBytes(interfaceServerDTO.getClientCertificateId()));
            builder.clientCertificatePassword(CertificateHelper.getCertificate(interfaceServerDTO.getClientCertificateId()).getCertificatePassword());
            builder.httpsFlag(true);
            builder.httpsAuthType(interfaceServerDTO.getHttpsAuthType());
        } else {
            builder.httpsFlag(false);
        }
    }
}
