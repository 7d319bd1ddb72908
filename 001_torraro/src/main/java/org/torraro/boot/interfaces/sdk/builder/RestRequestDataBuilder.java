/*
 * Builds REST requests by joining the server domain and the interface path with a single slash. It
 * also passes the interface's transmission-file flag on to the request.
 */
package org.torraro.boot.interfaces.sdk.builder;

import java.util.Optional;

import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.integration.sdk.domain.RequestData;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class RestRequestDataBuilder extends AbstractRequestBuilder {

    @Override
    protected void buildUrl(RequestData.Builder builder, String domainUrl, String interfaceUrl) {
        builder.url(urlJoin(domainUrl, interfaceUrl));
    }

    private static String urlJoin(String domainUrl, String interfaceUrl) {
        domainUrl = StringUtils.trimTrailingCharacter(Optional.ofNullable(domainUrl).orElse(""), "/".charAt(0));
        interfaceUrl = StringUtils.trimLeadingCharacter(Optional.ofNullable(interfaceUrl).orElse(""), "/".charAt(0));
        return domainUrl + "/" + interfaceUrl;
    }

    @Override
    protected void buildAdditionalParameter(RequestData.Builder builder, InterfaceServerDTO interfaceServerDTO, InterfaceDTO interfaceDTO) {
        // Runs before encryption, so this flag is on the builder when the temporary RequestData is
        // built.
        builder.transmissionFileFlag(interfaceDTO.getTransmissionFileFlag());
    }

    @Override
    public String serviceType() {
        return "REST";
    }
}
