/*
 * Decrypts response payloads in the parameter handler chain when the packet-encryption setting
 * cached for the call turns it on; requests pass straight through. The setting comes from
 * InterfaceServerCacheHelper, its algorithm selects a Cipher from CipherManager, and the decrypted
 * text replaces the payload before control moves to the next handler. Any failure is written into
 * the response as status 500 with a localized message and then rethrown, which stops the remaining
 * response handlers.
 */
package org.torraro.boot.interfaces.sdk.handler.impl;

import io.pelnetro.core.exception.CommonException;

import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.PacketEncryptDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.handler.ParamHandler;
import org.torraro.core.message.MessageAccessor;
import org.torraro.integration.sdk.template.encrypt.CipherManager;
import org.torraro.integration.sdk.template.encrypt.cipher.Cipher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
public class CipherHandler implements ParamHandler {

    private static final Logger logger = LoggerFactory.getLogger(CipherHandler.class);
    @Autowired
    private CipherManager cipherManager;
    @Autowired
    private InterfaceServerCacheHelper interfaceServerCacheHelper;

    /**
     * Does no work on the request and only hands control to the next handler, so the chain keeps
     * moving.
     */
    @Override
    public void doHandlerRequest(Long tenantId, String namespace, String serverCode, String interfaceCode, RequestPayloadDTO requestPayloadDTO, DefaultParamHandlerChainImpl requestHandlerChain, ApiInvokeContext apiInvokeContext) {
        requestHandlerChain.doHandleRequest(tenantId, namespace, serverCode, interfaceCode, requestPayloadDTO, apiInvokeContext);
    }

    @Override
    public void doHandlerResponse(Long tenantId, String namespace, String serverCode, String interfaceCode, ResponsePayloadDTO responsePayloadDTO, DefaultParamHandlerChainImpl responseHandlerChain, ApiInvokeContext apiInvokeContext) {
        try {
            InterfaceServerDTO interfaceServerDTO = apiInvokeContext.getInterfaceServer();
            String serviceCategory = interfaceServerDTO.getServiceCategory();
            // Decryption is skipped when namespace, server code or interface code is blank, or
            // when the service category equals EXTERNAL_FRONTAL ignoring case. A null category is
            // not equal to it, so that case still proceeds.
            if (StringUtils.isNoneBlank(namespace, serverCode, interfaceCode) && !ServiceCategory.EXTERNAL_FRONTAL.name().equalsIgnoreCase(serviceCategory)) {
                // Two cached settings are looked up for direction OUT, one keyed ITF and one keyed
                // SVC. The ITF setting wins whenever it exists, and SVC is used only when ITF is
                // null.
                PacketEncryptDTO itfPacketEncryptDTO = interfaceServerCacheHelper.fetchPacketEncrypt(tenantId, namespace, serverCode, interfaceCode, "OUT", "ITF", PacketEncryptDTO.class);
                PacketEncryptDTO svcPacketEncryptDTO = interfaceServerCacheHelper.fetchPacketEncrypt(tenantId, namespace, serverCode, interfaceCode, "OUT", "SVC", PacketEncryptDTO.class);
                PacketEncryptDTO packetEncryptDTO = ObjectUtils.defaultIfNull(itfPacketEncryptDTO, svcPacketEncryptDTO);
                // All four conditions must hold: a setting was found, its enabled flag is exactly
                // Boolean.TRUE (a null flag counts as off), its policy covers packet data, and the
                // payload is not blank.
                if (packetEncryptDTO != null && Boolean.TRUE.equals(packetEncryptDTO.getEnabledFlag()) && packetEncryptDTO.encryptPolicyContainsPacketData()
                        && StringUtils.isNotBlank(responsePayloadDTO.getPayload())) {
                    String payload = responsePayloadDTO.getPayload();
                    if (logger.isInfoEnabled()) {
                        logger.info("encrypt req payload | {}", payload);
                    }
                    // The cipher implementation is selected by the algorithm name stored in the
                    // setting.
                    Cipher cipher = cipherManager.getCipher(packetEncryptDTO.getEncryptAlgorithm());
                    // A blank key selects the cipher's keyless decrypt. Only a non-blank payload
                    // reaches this point.
                    String decrypt = StringUtils.isBlank(packetEncryptDTO.getEncryptKey())
                            ? cipher.decrypt(Objects.toString(payload))
                            : cipher.decrypt(Objects.toString(payload), packetEncryptDTO.getEncryptKey());
                    // A blank decrypt result keeps the original payload rather than replacing it
                    // with empty text.
                    if (StringUtils.isNotBlank(decrypt)) {
                        if (logger.isInfoEnabled()) {
                            logger.info("decrypt req payload | length {}", decrypt.length());
                        }
                        responsePayloadDTO.setPayload(decrypt);
                    }
                }
            }
        } catch (Exception e) {
            // Errors from the cache lookups, cipher selection or decryption all end up here.
            logger.error("packet decrypt failed, {}", e.getMessage(), e);
            // The message is built from the key with the root-cause message as its argument. It is
            // stored on the response together with status 500 before the rethrow, so the chain
            // call after the try block is not reached.
            String message = MessageAccessor.getMessage("error.hitf.packet_encrypt.decrypt_failed", new Object[]{ExceptionUtils.getRootCauseMessage(e)}).getDesc();
            responsePayloadDTO.setMessage(message);
            responsePayloadDTO.setStatus(Objects.toString(HttpStatus.INTERNAL_SERVER_ERROR.value()));

            throw new CommonException(message);
        }
        // This is reached on every path that did not throw, whether or not any decryption took
        // place.
        responseHandlerChain.doHandleResponse(tenantId, namespace, serverCode, interfaceCode, responsePayloadDTO, apiInvokeContext);
    }

    @Override
    public int getOrder() {
        // Largest possible order value, above the 0 and 4 returned by the other handlers here.
        return Integer.MAX_VALUE;
    }

    @Override
    public String name() {
        // This label becomes the StopWatch task name when the chain times this handler.
        return "报文密文转化处理";
    }

}
