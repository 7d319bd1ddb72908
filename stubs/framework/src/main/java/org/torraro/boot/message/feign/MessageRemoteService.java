package org.torraro.boot.message.feign;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Stand-in for the framework's client of the message service (served by torraro-platform): a message template of a
 * tenant by code and language, as JSON.
 */
@FeignClient(value = "${torraro.service.platform.name:torraro-platform}", contextId = "messageRemoteService")
public interface MessageRemoteService {

    @GetMapping("/v1/{organizationId}/message/templates/{templateCode}")
    ResponseEntity<String> queryMessageTemplate(@PathVariable("organizationId") Long tenantId,
                                                @PathVariable("templateCode") String templateCode,
                                                @RequestParam("lang") String lang);
}
