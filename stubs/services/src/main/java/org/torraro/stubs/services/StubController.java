package org.torraro.stubs.services;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the remote services' endpoints: answers every request from the data files named by
 * {@code stub.data-file} (comma-separated, patterns allowed; a later file's key replaces an earlier one's). A file
 * maps each service to its endpoints: {@code {"torraro-modeler": {"GET /v1/model-fields/{id}/list": [...], ...}, ...}}.
 * A key is a method and a path pattern, optionally followed by {@code ?name=value&...} that the request's parameters
 * must hold; the matching key with the most parameters wins. Every request is kept and logged;
 * {@code GET /stub/requests} lists them. A request no key matches gets 404; a body posted to no key is answered with
 * itself.
 */
@RestController
public class StubController {

    private static final Logger LOGGER = LoggerFactory.getLogger(StubController.class);

    private final AntPathMatcher matcher = new AntPathMatcher();
    private final Map<String, JsonNode> answers = new LinkedHashMap<>();
    private final List<Map<String, Object>> requests = Collections.synchronizedList(new ArrayList<>());
    private final ObjectMapper objectMapper;

    public StubController(@Value("#{'${stub.data-file:classpath:stub-data.json}'.split(',')}") Resource[] dataFiles, ObjectMapper objectMapper)
            throws IOException {
        this.objectMapper = objectMapper;
        for (Resource dataFile : dataFiles) {
            try (InputStream in = dataFile.getInputStream()) {
                Iterator<Map.Entry<String, JsonNode>> services = objectMapper.readTree(in).fields();
                services.forEachRemaining(service -> service.getValue().fields()
                        .forEachRemaining(endpoint -> answers.put(endpoint.getKey(), endpoint.getValue())));
            }
        }
        LOGGER.info("stub services answer {} endpoints from {}", answers.size(), Arrays.toString(dataFiles));
    }

    @GetMapping("/stub/requests")
    public List<Map<String, Object>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @RequestMapping("/**")
    public ResponseEntity<String> answer(HttpServletRequest request, @RequestBody(required = false) String body)
            throws IOException {
        String method = request.getMethod();
        String path = request.getRequestURI();
        Map<String, Object> kept = new LinkedHashMap<>();
        kept.put("method", method);
        kept.put("path", path);
        kept.put("query", request.getQueryString());
        kept.put("body", body);
        requests.add(kept);
        LOGGER.info("{} {}{} {}", method, path, request.getQueryString() == null ? "" : "?" + request.getQueryString(),
                body == null ? "" : body);
        JsonNode answer = null;
        int bestParams = -1;
        for (Map.Entry<String, JsonNode> entry : answers.entrySet()) {
            int params = matches(entry.getKey(), method, path, request);
            if (params > bestParams) {
                bestParams = params;
                answer = entry.getValue();
            }
        }
        if (answer == null) {
            return body == null ? ResponseEntity.status(HttpStatus.NOT_FOUND).build()
                    : ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(body);
        }
        String text = answer.isTextual() ? answer.asText() : objectMapper.writeValueAsString(answer);
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(text);
    }

    /**
     * @return the number of parameters the key asks for when it matches, else -1
     */
    private int matches(String key, String method, String path, HttpServletRequest request) {
        String[] methodAndTarget = key.split(" ", 2);
        String[] pathAndQuery = methodAndTarget[1].split("\\?", 2);
        if (!methodAndTarget[0].equalsIgnoreCase(method) || !matcher.match(pathAndQuery[0], path)) {
            return -1;
        }
        if (pathAndQuery.length == 1) {
            return 0;
        }
        String[] params = pathAndQuery[1].split("&");
        for (String param : params) {
            String[] nameAndValue = param.split("=", 2);
            if (!nameAndValue[1].equals(request.getParameter(nameAndValue[0]))) {
                return -1;
            }
        }
        return params.length;
    }
}
