/*
 * Builds SOAP requests by posting to the server domain URL and attaching a SoapData description of
 * the envelope. The interface URL is used as the SOAP operation name. The envelope comes from a
 * known SoapVersion, or from a template fetched from the message template service when the
 * interface names a custom template or an unknown version. A missing template falls back to the
 * SOAP 1.1 template.
 */
package org.torraro.boot.interfaces.sdk.builder;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.integration.sdk.util.Html2TextUtil;
import org.torraro.boot.message.entity.MessageTemplate;
import org.torraro.boot.message.feign.MessageRemoteService;
import org.torraro.core.util.ResponseUtils;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.interfaces.oauth.constant.SoapVersion;
import org.torraro.interfaces.oauth.domain.SoapData;
import org.torraro.interfaces.oauth.domain.entity.HttpAuthorization;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class SoapRequestDataBuilder extends AbstractRequestBuilder {
    @Autowired
    private MessageRemoteService messageRemoteService;
    @Autowired
    private ObjectMapper objectMapper;

    @Override
    protected void buildUrl(RequestData.Builder builder, String domainUrl, String interfaceUrl) {
        // The interface URL is not part of the address. It is passed on as the SOAP operation in
        // buildAdditionalParameter.
        builder.url(domainUrl);
    }

    @Override
    protected void buildAdditionalParameter(RequestData.Builder builder, InterfaceServerDTO interfaceServerDTO, InterfaceDTO interfaceDTO) {
        String soapTemplate = "";
        SoapVersion soapVersion = null;
        // Matches the interface value against each constant's version() string, not its enum name.
        boolean matchSoapVersion = Arrays.stream(SoapVersion.values()).anyMatch(version -> version.version().equals(interfaceDTO.getSoapVersion()));
        // a custom request template or an unknown version is resolved through the message template service
        if (StringUtils.isNotBlank(interfaceDTO.getSoapRequestTemplate()) || !matchSoapVersion) {
            // The template code is the custom template, or the version string when the template is
            // blank. The locale is always "zh_CN".
            ResponseEntity<String> responseEntity = messageRemoteService.queryMessageTemplate(interfaceDTO.getTenantId(),
                    StringUtils.defaultIfBlank(interfaceDTO.getSoapRequestTemplate(), interfaceDTO.getSoapVersion()), "zh_CN");
            MessageTemplate messageTemplate = ResponseUtils.getResponse(responseEntity, MessageTemplate.class);
            if (messageTemplate != null) {
                soapTemplate = Html2TextUtil.toPlainText(messageTemplate.getTemplateContent());
            } else {
                // Used when the service finds no template for the code.
                soapTemplate = SoapVersion.SOAP11.template();
            }
        } else {
            // Resolved by enum constant name. On this branch soapTemplate stays empty, while on
            // the template branch soapVersion stays null.
            soapVersion = SoapVersion.valueOf(interfaceDTO.getSoapVersion());
        }
        // Operation, action and the body-namespace flag come from the interface. Namespace,
        // element prefix and data node come from the server.
        SoapData soapData = SoapData.newBuilder()
                .soapVersion(soapVersion)
                .soapOperation(interfaceDTO.getInterfaceUrl())
                .soapNamespace(interfaceServerDTO.getSoapNamespace())
                .soapElementPrefix(interfaceServerDTO.getSoapElementPrefix())
                .soapAction(interfaceDTO.getSoapAction())
                .soapDataNode(interfaceServerDTO.getSoapDataNode())
                .soapTemplate(soapTemplate)
                .bodyNamespaceFlag(interfaceDTO.getBodyNamespaceFlag())
                .build();
        builder.soapData(soapData);
    }

    @Override
    protected void buildAuthentication(RequestData.Builder builder, HttpAuthorization httpAuthorization) {
        if (httpAuthorization == null) {
            return;
        }
        builder.httpAuthorization(httpAuthorization);
        super.buildAuthentication(builder, httpAuthorization);
    }

    @Override
    public String serviceType() {
        return "SOAP";
    }
}
