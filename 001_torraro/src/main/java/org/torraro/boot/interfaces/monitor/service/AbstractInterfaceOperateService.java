/*
 * Holds the shared logic behind InterfaceOperateService beans: a static lookup that picks the bean
 * matching the invocation mode, and an async pipeline that post-processes one call's trace logs.
 * The pipeline changes the record's log details in a fixed order. First it encrypts request and
 * response bodies when an enabled packet-encrypt config covers trace logs. Next it masks bodies
 * that are still unencrypted, using the cast handler's desensitize configs. It then passes the log
 * list to the subclass's saveLog and finally may raise an alert. Encryption sets a flag on each
 * body it replaces, and masking only touches bodies whose flag is still null, so encrypted bodies
 * stay as ciphertext.
 */
package org.torraro.boot.interfaces.monitor.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.alert.service.AlertMessageHandler;
import org.torraro.boot.alert.vo.InboundMessage;
import org.torraro.boot.interfaces.domain.vo.ConfigVO;
import org.torraro.boot.interfaces.infra.utils.SoapUtils;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeRecord;
import org.torraro.boot.interfaces.monitor.dto.SupportTypeEnum;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDtlDTO;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.PacketEncryptDTO;
import org.torraro.boot.interfaces.sdk.handler.impl.CastHandler;
import org.torraro.boot.interfaces.template.support.DesensitizationUtils;
import org.torraro.core.base.BaseConstants;
import org.torraro.integration.sdk.template.encrypt.CipherManager;
import org.torraro.integration.sdk.template.encrypt.cipher.Cipher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.util.Assert;

/**
 * 抽象InterfaceOperateService,公共实现放本类中
 */
public abstract class AbstractInterfaceOperateService implements InterfaceOperateService {

    /**
     * Used for the pipeline's debug traces, the ciphertext info lines and the swallowed masking
     * failures.
     */
    private static final Logger logger = LoggerFactory.getLogger(AbstractInterfaceOperateService.class);

    /**
     * Supplies the packet-encrypt configs per tenant, namespace, server, interface, direction and
     * level; encryption is the only user.
     */
    @Autowired
    private InterfaceServerCacheHelper interfaceServerCacheHelper;

    /**
     * Resolves a Cipher from the algorithm named in the packet-encrypt config.
     */
    @Autowired
    private CipherManager cipherManager;

    /**
     * Parses trace-log bodies into JSON trees and writes them back as strings after masking.
     */
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Provides the REQUEST and RESPONSE desensitize configs that drive masking.
     */
    @Autowired
    private CastHandler castHandler;


    /**
     * Resolves the implementation for the current invocation mode from all InterfaceOperateService
     * beans in the Spring context.
     */
    public static InterfaceOperateService getSupportInstance(Boolean isSdkInvoke) {
        SupportTypeEnum supportTypeEnum;
        // isSdkInvoke is unboxed here, so it must not be null; true selects FEIGN and false
        // selects INTERNAL.
        if (isSdkInvoke) {
            supportTypeEnum = SupportTypeEnum.FEIGN;
        } else {
            // for self
            supportTypeEnum = SupportTypeEnum.INTERNAL;
        }

        // 1. get the spring bean
        // 2. depends on SupportTypeEnum
        Map<String, InterfaceOperateService> interfaceOperateServiceBeans = ApplicationContextHelper.getContext().getBeansOfType(InterfaceOperateService.class);
        // Spring's Assert throws IllegalArgumentException with this message when the context holds
        // no InterfaceOperateService bean.
        Assert.isTrue(MapUtils.isNotEmpty(interfaceOperateServiceBeans),"no bean of interfaceOperateService");
        // The first bean in the map's iteration order whose getSupportType equals the wanted type
        // is returned; if none match, the bean named "interfaceOperateServiceForFeign" is looked
        // up instead.
        for (Map.Entry<String, InterfaceOperateService> entry : interfaceOperateServiceBeans.entrySet()) {
            if (entry.getValue().getSupportType().equals(supportTypeEnum)) {
                return entry.getValue();
            }
        }

        // un-support return feign
        return interfaceOperateServiceBeans.get("interfaceOperateServiceForFeign");
    }


    /**
     * 异步处理接口入/出站的日志并且触发告警
     *
     * @param apiInvokeRecord  本次调用记录
     * @param apiInvokeContext 接口请求上下文
     */
    @Async(value = "torraro-boot-interface-log")
    @Override
    public void asyncSaveLogAndAlert(ApiInvokeRecord apiInvokeRecord, ApiInvokeContext apiInvokeContext) {

        // When called through the Spring proxy, this runs on the "torraro-boot-interface-log"
        // executor. It changes the record's log details in place before they are saved.
        logger.debug("----------asyncSaveLogAndAlert-------start---------");

        //① 对日志进行加密
        encryptTraceLogContent(apiInvokeContext, apiInvokeRecord);

        // ② 脱敏（在加密后执行）
        try {
            // Masking runs after encryption because it skips any body whose encrypt flag has been
            // set.
            desensitizeTraceLogContent(apiInvokeContext, apiInvokeRecord);
        } catch (Exception e) {
            // A masking failure, such as unparsable JSON, is only logged, so saving and alerting
            // still run with whatever masking had already been applied.
            logger.warn("desensitize trace log error:", e);
        }

        // ③ 保存日志
        saveLog(apiInvokeRecord.getTraceLogList());

        // ④ 发送告警
        sendAlertMsg(apiInvokeRecord.getThirdPartyLog(), apiInvokeRecord.getPlatformLog(), apiInvokeContext);

    }

    /**
     * Subclasses persist the record's trace logs; it receives them after encryption and masking
     * have rewritten the bodies in place.
     */
    public abstract void saveLog(List<TraceLogDTO> traceLogList);


    /**
     * 报文跟踪对报文加密
     *
     * @param apiInvokeContext 接口请求上下文
     * @param apiInvokeRecord  本次调用记录
     */
    private void encryptTraceLogContent(ApiInvokeContext apiInvokeContext, ApiInvokeRecord apiInvokeRecord) {
        Long tenantId = apiInvokeContext.getTenantId();
        String namespace = apiInvokeContext.getNamespace();
        String serverCode = apiInvokeContext.getServerCode();
        String interfaceCode = apiInvokeContext.getInterfaceCode();
        // Encryption is attempted only when namespace, server code and interface code are all
        // non-blank; otherwise both logs keep their plain bodies.
        if (StringUtils.isNoneBlank(namespace, serverCode, interfaceCode)) {
            // 调第三方
            if (apiInvokeRecord.getThirdPartyLog() != null &&
                    apiInvokeRecord.getThirdPartyLog().getTraceLogDtlDTO() != null) {
                TraceLogDtlDTO thirdPartyLogDtl = apiInvokeRecord.getThirdPartyLog().getTraceLogDtlDTO();
                // The third-party log uses direction "OUT" and the platform log below uses "IN";
                // for each direction the "ITF" config wins and the "SVC" one is used only when the
                // former is null.
                PacketEncryptDTO itfPacketEncryptDTO = interfaceServerCacheHelper.fetchPacketEncrypt(tenantId, namespace, serverCode, interfaceCode, "OUT", "ITF", PacketEncryptDTO.class);
                PacketEncryptDTO svcPacketEncryptDTO = interfaceServerCacheHelper.fetchPacketEncrypt(tenantId, namespace, serverCode, interfaceCode, "OUT", "SVC", PacketEncryptDTO.class);
                PacketEncryptDTO packetEncryptDTO = ObjectUtils.defaultIfNull(itfPacketEncryptDTO, svcPacketEncryptDTO);

                // All three conditions must hold: a config exists, its enabled flag is exactly
                // Boolean.TRUE (a null flag counts as off), and its encrypt policy includes trace
                // logs.
                boolean willRecordEncryptTraceLog = packetEncryptDTO != null
                        && Boolean.TRUE.equals(packetEncryptDTO.getEnabledFlag())
                        && packetEncryptDTO.encryptPolicyContainsTraceLog();
                if (willRecordEncryptTraceLog) {
                    // One cipher serves both the request and the response body of this log.
                    Cipher cipher = cipherManager.getCipher(packetEncryptDTO.getEncryptAlgorithm());
                    // reqBodyParam
                    String reqPayload = Objects.toString(thirdPartyLogDtl.getReqBodyParam());
                    // A null body becomes the text "null" through Objects.toString and is
                    // encrypted as that text; a blank encrypt key selects the cipher's keyless
                    // encrypt, otherwise the configured key is passed.
                    String reqPayloadEncrypt = StringUtils.isBlank(packetEncryptDTO.getEncryptKey())
                            ? cipher.encrypt(Objects.toString(reqPayload))
                            : cipher.encrypt(Objects.toString(reqPayload), packetEncryptDTO.getEncryptKey());
                    // The body is replaced only when the cipher returns non-blank text; a blank
                    // result leaves the plain body with a null flag, so masking may still process
                    // it.
                    if (StringUtils.isNotBlank(reqPayloadEncrypt)) {
                        if (logger.isInfoEnabled()) {
                            logger.info("encrypt req payload sending by caller | {}", reqPayloadEncrypt);
                        }
                        thirdPartyLogDtl.setReqBodyParam(reqPayloadEncrypt);
                        // This flag makes desensitizeTraceLogContent skip the request body of this
                        // log.
                        thirdPartyLogDtl.setReqBodyParamEncryptFlag(true);

                    }
                    // respContent
                    String resPayload = Objects.toString(thirdPartyLogDtl.getRespContent());
                    // Same rule as the request body: the key decides the encrypt overload and a
                    // blank result leaves the response unchanged.
                    String resPayloadEncrypt = StringUtils.isBlank(packetEncryptDTO.getEncryptKey())
                            ? cipher.encrypt(Objects.toString(resPayload))
                            : cipher.encrypt(Objects.toString(resPayload), packetEncryptDTO.getEncryptKey());
                    if (StringUtils.isNotBlank(resPayloadEncrypt)) {
                        if (logger.isInfoEnabled()) {
                            logger.info("encrypt res payload from esb | {}", resPayloadEncrypt);
                        }
                        thirdPartyLogDtl.setRespContent(resPayloadEncrypt);
                        // This flag makes desensitizeTraceLogContent skip the response body of
                        // this log.
                        thirdPartyLogDtl.setRespContentEncryptFlag(true);
                    }
                }
            }

            // 被第三方调
            if (apiInvokeRecord.getPlatformLog() != null &&
                    apiInvokeRecord.getPlatformLog().getTraceLogDtlDTO() != null) {

                TraceLogDtlDTO platformFormLogDtl = apiInvokeRecord.getPlatformLog().getTraceLogDtlDTO();
                PacketEncryptDTO itfPacketEncryptDTO = interfaceServerCacheHelper.fetchPacketEncrypt(tenantId, namespace, serverCode, interfaceCode, "IN", "ITF", PacketEncryptDTO.class);
                PacketEncryptDTO svcPacketEncryptDTO = interfaceServerCacheHelper.fetchPacketEncrypt(tenantId, namespace, serverCode, interfaceCode, "IN", "SVC", PacketEncryptDTO.class);
                PacketEncryptDTO packetEncryptDTO = ObjectUtils.defaultIfNull(itfPacketEncryptDTO, svcPacketEncryptDTO);
                // Same enablement test as the third-party branch, applied to the "IN" configs.
                if (packetEncryptDTO != null
                        && Boolean.TRUE.equals(packetEncryptDTO.getEnabledFlag())
                        && packetEncryptDTO.encryptPolicyContainsTraceLog()) {
                    Cipher cipher = cipherManager.getCipher(packetEncryptDTO.getEncryptAlgorithm());
                    // reqBodyParam
                    String reqPayload = Objects.toString(platformFormLogDtl.getReqBodyParam());
                    // The platform request body is encrypted the same way: the keyless overload
                    // when the key is blank, the keyed one otherwise.
                    String reqPayloadEncrypt = StringUtils.isBlank(packetEncryptDTO.getEncryptKey())
                            ? cipher.encrypt(Objects.toString(reqPayload))
                            : cipher.encrypt(Objects.toString(reqPayload), packetEncryptDTO.getEncryptKey());
                    // Only non-blank ciphertext replaces the body and sets its flag.
                    if (StringUtils.isNotBlank(reqPayloadEncrypt)) {
                        if (logger.isInfoEnabled()) {
                            logger.info("encrypt req payload sending to 3rd | {}", reqPayloadEncrypt);
                        }
                        platformFormLogDtl.setReqBodyParam(reqPayloadEncrypt);
                        platformFormLogDtl.setReqBodyParamEncryptFlag(true);

                    }
                    // respContent
                    String resPayload = Objects.toString(platformFormLogDtl.getRespContent());
                    String resPayloadEncrypt = StringUtils.isBlank(packetEncryptDTO.getEncryptKey())
                            ? cipher.encrypt(Objects.toString(resPayload))
                            : cipher.encrypt(Objects.toString(resPayload), packetEncryptDTO.getEncryptKey());
                    // Only non-blank ciphertext replaces the platform response and sets its flag.
                    if (StringUtils.isNotBlank(resPayloadEncrypt)) {
                        if (logger.isInfoEnabled()) {
                            logger.info("encrypt res payload from 3rd | {}", resPayloadEncrypt);
                        }
                        platformFormLogDtl.setRespContent(resPayloadEncrypt);
                        platformFormLogDtl.setRespContentEncryptFlag(true);
                    }
                }
            }
        }
    }


    /**
     * 报文跟踪对报文脱敏
     *
     * @param apiInvokeContext 接口请求上下文
     * @param apiInvokeRecord  本次调用记录
     */
    private void desensitizeTraceLogContent(ApiInvokeContext apiInvokeContext, ApiInvokeRecord apiInvokeRecord)
            throws JsonProcessingException {

        // The interface's request and response cast ids decide whether each masking phase runs at
        // all.
        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();

        // Masking needs both the platform and the third-party log; if either is missing nothing is
        // masked.
        if (Objects.isNull(apiInvokeRecord.getPlatformLog()) || Objects.isNull(apiInvokeRecord.getThirdPartyLog())) {
            return;
        }

        // 1 获取平台与第三方的日志明细
        TraceLogDtlDTO platformLog = apiInvokeRecord.getPlatformLog().getTraceLogDtlDTO();
        TraceLogDtlDTO thirdPartyLog = apiInvokeRecord.getThirdPartyLog().getTraceLogDtlDTO();

        // 2 获取转换包的接口脱敏配置信息 请求脱敏
        ConfigVO desensitizeValueConfig = interfaceDTO.getRequestCastId() == null ? null
                : castHandler.getDesensitizeValueConfig(apiInvokeContext, "REQUEST");
        // Request masking runs only when the interface has a request cast id and the cast handler
        // returns a REQUEST config.
        if (desensitizeValueConfig != null) {
            // 未加密的请求数据才做脱敏
            if (StringUtils.isNotBlank(platformLog.getReqBodyParam()) && platformLog.getReqBodyParamEncryptFlag() == null) {
                // This tree is read before desensitizationContent writes to platformLog. In the
                // SOAP case, the SOAP branch below therefore replaces that write with the processed SOAP body.
                JsonNode reqBodyParamJsonNode = objectMapper.readTree(platformLog.getReqBodyParam());
                // 脱敏
                String desensitizeCastRequestPayload = desensitizationContent(apiInvokeContext, desensitizeValueConfig, platformLog, "REQ");
                // 发送给第三方的入参 还原为soap协议
                if ("SOAP".equals(apiInvokeContext.getInterfaceServer().getServiceType())
                        && StringUtils.isNotBlank(desensitizeCastRequestPayload)) {
                    //soap入参为去掉了sorp包头的
                    desensitizeCastRequestPayload = SoapUtils.processSoapBody(SoapUtils.getSoapBody(desensitizeCastRequestPayload, false), true);
                    //转换成字符串
                    ((ObjectNode) reqBodyParamJsonNode).put("payload", desensitizeCastRequestPayload);
                    // Serializing the tree parsed before masking overwrites what
                    // desensitizationContent stored, so the stored body keeps the platform log's
                    // other members and only its payload becomes the processed SOAP body.
                    platformLog.setReqBodyParam(objectMapper.writeValueAsString(reqBodyParamJsonNode));
                }
            }

            // 未加密的请求数据才做脱敏
            if (StringUtils.isNotBlank(thirdPartyLog.getReqBodyParam()) && thirdPartyLog.getReqBodyParamEncryptFlag() == null) {
                // The third-party request uses the same REQUEST config; its return value is not
                // needed because no SOAP rewrap applies to it.
                desensitizationContent(apiInvokeContext, desensitizeValueConfig, thirdPartyLog, "REQ");
            }
        }
        // 3 获取转换包的接口脱敏配置信息 响应脱敏
        if (interfaceDTO.getResponseCastId() != null) {
            // The RESPONSE config is fetched only when the interface has a response cast id.
            desensitizeValueConfig = castHandler.getDesensitizeValueConfig(apiInvokeContext, "RESPONSE");
            if (desensitizeValueConfig == null) {
                // A null RESPONSE config ends masking; any request masking above has already been
                // written.
                return;
            }

            // Each response body is masked on its own, skipping blank bodies and bodies already
            // encrypted.
            if (StringUtils.isNotBlank(platformLog.getRespContent()) && platformLog.getRespContentEncryptFlag() == null) {
                desensitizationContent(apiInvokeContext, desensitizeValueConfig, platformLog, "RESP");
            }
            if (StringUtils.isNotBlank(thirdPartyLog.getRespContent()) && thirdPartyLog.getRespContentEncryptFlag() == null) {
                desensitizationContent(apiInvokeContext, desensitizeValueConfig, thirdPartyLog, "RESP");
            }
        }

    }


    /**
     * 执行脱敏替换
     *
     * @param apiInvokeContext      接口请求上下文
     * @param desensitizeValueConfig 脱敏配置
     * @param log                   请求响应日志
     * @param desensitizeContentType 脱敏内容类型
     * @throws JsonProcessingException 脱敏异常
     */
    private String desensitizationContent(ApiInvokeContext apiInvokeContext, ConfigVO desensitizeValueConfig, TraceLogDtlDTO log, String desensitizeContentType) throws JsonProcessingException {
        // Stays null when nothing was masked, which the SOAP branch of the caller treats as no
        // rewrite.
        String desensitizePayload = null;
        JsonNode jsonNode;
        if ("REQ".equals(desensitizeContentType)) {
            // For SOAP requests the tree is read from the third-party request held by the
            // context's invoke record, not from the log passed in, but the masked result is still
            // written to the passed log.
            if ("SOAP".equals(apiInvokeContext.getInterfaceServer().getServiceType())) {
                // 取调用第三方的入参
                jsonNode = objectMapper.readTree(apiInvokeContext.getApiInvokeRecord().getThirdPartyLog().getTraceLogDtlDTO().getReqBodyParam());
            } else {
                jsonNode = objectMapper.readTree(log.getReqBodyParam());
            }
        } else {
            // Every content type other than "REQ" is read from the response body.
            jsonNode = objectMapper.readTree(log.getRespContent());
        }

        // The body must parse to a JSON object with a "payload" member, because the later cast to
        // ObjectNode and the put need an object.
        JsonNode payloadNode = jsonNode.get("payload");
        // A text payload is taken as is and any other node as its JSON text; for example, the
        // object {"a":1} is passed on as the string {"a":1}.
        String reqBodyParamPayload = payloadNode.isTextual() ? payloadNode.asText() : payloadNode.toString();
        //脱敏内容致为null即不需要被脱敏，则直接返回
        if ("NULL".equals(StringUtils.defaultIfEmpty(reqBodyParamPayload, "NULL"))) {
            // An empty payload maps to "NULL" through defaultIfEmpty, as does the literal text
            // "NULL", and both return null without changing the log.
            return desensitizePayload;
        }
        // The masking rules come from the config and the context; the result is the masked payload
        // text.
        desensitizePayload = DesensitizationUtils.getDesensitizeContent(apiInvokeContext, desensitizeValueConfig, reqBodyParamPayload);
        // A blank masking result leaves the log untouched; otherwise only the payload member is
        // replaced and the whole object is serialized back.
        if (StringUtils.isNotBlank(desensitizePayload)) {
            ((ObjectNode) jsonNode).put("payload", desensitizePayload);

            // The content type chooses whether the request body or the response content receives
            // the rewritten JSON.
            if ("REQ".equals(desensitizeContentType)) {
                log.setReqBodyParam(objectMapper.writeValueAsString(jsonNode));
            } else {
                log.setRespContent(objectMapper.writeValueAsString(jsonNode));
            }
        }
        // Returns the masked payload, which the SOAP request branch of desensitizeTraceLogContent
        // rewraps into a SOAP body.
        return desensitizePayload;
    }

    /**
     * 发送告警消息
     *
     * @param thirdPartyLog    第三方日志
     * @param platformLog      平台日志
     * @param apiInvokeContext 接口请求上下文
     */
    private void sendAlertMsg(TraceLogDTO thirdPartyLog, TraceLogDTO platformLog, ApiInvokeContext apiInvokeContext) {

        // The third-party log is chosen only when it exists and its status is "fail"; in every
        // other case the platform log is used.
        TraceLogDTO externalLog = thirdPartyLog;
        if (Objects.isNull(thirdPartyLog)) {
            externalLog = platformLog;
        }
        // For example, a third-party status of "success" with a platform status of "fail" selects
        // the platform log and raises the request-failure alert.
        if (Objects.nonNull(thirdPartyLog) && !"fail".equals(thirdPartyLog.getResponseStatus())) {
            externalLog = platformLog;
        }

        logger.debug("----------sendAlertMsg-------start---------");

        // With neither log present there is nothing to alert on.
        if (null == externalLog) {
            return;
        }
        logger.debug("ResponseStatus is :{} , alertCode-------is:{}", externalLog.getResponseStatus(), apiInvokeContext.getAlertCode());
        logger.debug("BusinessState is :{} , alertCode-------is:{}", externalLog.getBusinessState(), apiInvokeContext.getAnInterface().getAlertCode());

        // A "fail" response status raises the alert code held on the context; otherwise a business
        // state equal to BaseConstants.Flag.NO raises the interface's own alert code.
        if ("fail".equals(externalLog.getResponseStatus())) {
            String alertCode = apiInvokeContext.getAlertCode();
            // A blank alert code means no alert is configured, so no message is sent.
            if (StringUtils.isBlank(alertCode)) {
                return;
            }
            // The failure payload carries the error stack, while the business branch below carries
            // the response data instead.
            Map<String, Object> map = new HashMap<>();
            map.put("serverCode", apiInvokeContext.getServerCode());
            map.put("serverName", apiInvokeContext.getInterfaceServer().getServerName());
            map.put("systemName", apiInvokeContext.getInterfaceServer().getSystemName());
            map.put("systemCode", apiInvokeContext.getInterfaceServer().getSystemCode());
            map.put("interfaceCode", apiInvokeContext.getInterfaceCode());
            map.put("interfaceName", apiInvokeContext.getAnInterface().getInterfaceName());
            map.put("sourceCode", externalLog.getSourceCode());
            map.put("sourceName", externalLog.getSourceName());
            // The chosen log must carry trace-log details here, since three of the values are read
            // from them.
            map.put("errorStack", externalLog.getTraceLogDtlDTO().getErrorStack());
            map.put("reqHeaderParam", externalLog.getTraceLogDtlDTO().getReqHeaderParam());
            map.put("reqBodyParam", externalLog.getTraceLogDtlDTO().getReqBodyParam());
            map.put("requestTime", externalLog.getRequestTime());
            sendMsg(map, alertCode, externalLog);

        } else if (BaseConstants.Flag.NO.equals(externalLog.getBusinessState())) {

            // Business failures use the code configured on the interface, not the one on the
            // context.
            String alertCode = apiInvokeContext.getAnInterface().getAlertCode();
            if (StringUtils.isBlank(alertCode)) {
                return;
            }
            // The map is built from the same context and log values as the failure branch, except
            // responseData replaces errorStack.
            Map<String, Object> map = new HashMap<>();
            map.put("reqHeaderParam", externalLog.getTraceLogDtlDTO().getReqHeaderParam());
            map.put("serverCode", apiInvokeContext.getServerCode());
            map.put("serverName", apiInvokeContext.getInterfaceServer().getServerName());
            map.put("systemName", apiInvokeContext.getInterfaceServer().getSystemName());
            map.put("systemCode", apiInvokeContext.getInterfaceServer().getSystemCode());
            map.put("interfaceCode", apiInvokeContext.getInterfaceCode());
            map.put("interfaceName", apiInvokeContext.getAnInterface().getInterfaceName());
            map.put("sourceCode", externalLog.getSourceCode());
            map.put("sourceName", externalLog.getSourceName());
            // The response body is sent as it stands after the encryption and masking steps.
            map.put("responseData", externalLog.getTraceLogDtlDTO().getRespContent());
            map.put("reqBodyParam", externalLog.getTraceLogDtlDTO().getReqBodyParam());
            map.put("requestTime", externalLog.getRequestTime());
            sendMsg(map, alertCode, externalLog);
        }
    }

    /**
     * 封装消息通知参数
     *
     * @param responseParamMap 响应参数
     * @param alertCode        消息通知编码
     * @param externalLog      日志信息
     */
    private void sendMsg(Map<String, Object> responseParamMap, String alertCode, TraceLogDTO externalLog) {
        // The handler bean is looked up from the application context on every call, not injected.
        AlertMessageHandler alertMessageHandler = ApplicationContextHelper.getContext().getBean(AlertMessageHandler.class);
        // The single parameter map becomes a one-element data set.
        List<Map<String, Object>> dataSet = new ArrayList<>();
        InboundMessage message = new InboundMessage();
        message.setAlertCode(alertCode);
        // Tenant and data source come from the chosen log, not from the invoke context.
        message.setTenantId(externalLog.getTenantId());
        message.setDataSource(externalLog.getSourceCode());
        dataSet.add(responseParamMap);
        message.setDataSet(dataSet);
        // The asyncFlag is set to BaseConstants.Flag.NO on the message before it is handed to the
        // handler.
        message.setAsyncFlag(BaseConstants.Flag.NO);
        alertMessageHandler.sendMessage(message);
    }

}
