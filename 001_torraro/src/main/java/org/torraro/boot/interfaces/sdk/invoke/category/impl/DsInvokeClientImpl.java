/*
 * Runs a finished SQL string on a driver session against its current schema and returns the rows
 * as JSON. invoke picks the driver call by execution type: SELECT runs a query, paged or not,
 * UPDATE a single update, and DELETE, INSERT and BATCH_INSERT go through executeAll with their row
 * lists flattened. Only SELECT rows get lower-camel column names. Every result is serialized
 * through convertPage into the platform Page shape, and any failure is rethrown as
 * InvokeTargetException.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.CaseFormat;

import io.pelnetro.core.domain.PageInfo;
import io.pelnetro.core.exception.CommonException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.invoke.category.DsInvokeClient;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.exception.InvokeTargetException;
import org.torraro.starter.driver.core.session.DriverSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/**
 * 数据源调用客户端默认实现
 */
// 必须要数据源插件， 否则不启用
@Component
@ConditionalOnClass(name = "org.torraro.boot.driver.app.service.DriverSessionService")
public class DsInvokeClientImpl implements DsInvokeClient {
    private final ObjectMapper objectMapper;

    @Autowired
    public DsInvokeClientImpl(final ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public <Q, S> ResponseData<S> invoke(RequestData<String> requestData, Pageable pageable, String sql, DriverSession driverSession, ApiInvokeContext apiInvokeContext) {
        try {
            // Empty defaults keep the response well formed for UPDATE, which yields no rows.
            Page<Map<String, Object>> page = new PageImpl<>(Collections.emptyList());
            List<Map<String, Object>> maps = Collections.emptyList();
            String schema = driverSession.currentDB();
            switch (requestData.getDatasourceExecType()) {
                case SELECT:
                    // A non-null pageable other than unpaged asks the driver for one page; the
                    // converted rows are rewrapped with the driver's pageable and total so paging
                    // data survives convertKey.
                    if (Objects.nonNull(pageable) && !Pageable.unpaged().equals(pageable)) {
                        page = driverSession.executeOneQuery(schema, sql, pageable);
                        maps = page.map(this::convertKey).toList();
                        page = new PageImpl<>(maps, page.getPageable(), page.getTotalElements());
                    } else {
                        maps = driverSession.executeOneQuery(schema, sql).stream().map(this::convertKey).collect(Collectors.toList());
                    }
                    break;
                case UPDATE:
                    driverSession.executeOneUpdate(schema, sql);
                    break;
                case DELETE:
                case INSERT:
                case BATCH_INSERT:
                    // A null result leaves maps empty; otherwise the row lists of all statements
                    // are joined into one list.
                    List<List<Map<String, Object>>> results = driverSession.executeAll(schema, sql, true,true, true);
                    if (results != null) {
                        maps = results.stream().flatMap(Collection::stream).collect(Collectors.toList());
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("datasource execution type [" +
                            requestData.getDatasourceExecType() +
                            "] not supported yet, only support [SELECT/UPDATE/INSERT/DELETE] for datasource invoke category");
            }
            // Repeats the SELECT paging test: paged requests return the page, others a single page
            // built from maps; for paged UPDATE or DELETE calls that is the empty default page.
            return ResponseData.<S>newBuilder().status(Objects.toString(HttpStatus.OK.value())).payload((Objects.nonNull(pageable) && !Pageable.unpaged().equals(pageable)) ? (S) buildPageStringResponse(page) : (S) buildPageStringResponse(maps)).build();
        } catch (Exception e) {
            // Also catches the UnsupportedOperationException above, so every failure reaches
            // callers as InvokeTargetException.
            throw new InvokeTargetException("error.invoke_target_server_exception", e);
        }
    }

    /**
     * Convert the Spring Data page to a platform page and serialize it into a JSON string
     *
     * @param page Spring Data Page
     * @return JSON string
     */
    protected String buildPageStringResponse(Page<Map<String, Object>> page) {
        try {
            return objectMapper.writeValueAsString(convertPage(page));
        } catch (JsonProcessingException e) {
            throw new CommonException(e);
        }
    }

    /**
     * Treats all rows as page 0 sized to the row count, falling back to 10 when empty because
     * PageRequest rejects size 0; e.g. 3 rows give page 0, size 3, total 3.
     */
    protected String buildPageStringResponse(List<Map<String, Object>> mapList) {
        if (mapList == null) {
            mapList = new ArrayList<>();
        }
        Page<Map<String, Object>> page = new PageImpl<>(mapList, PageRequest.of(0, (mapList.size() > 0) ? mapList.size() : 10), mapList.size());
        return buildPageStringResponse(page);
    }

    protected io.pelnetro.core.domain.Page<Map<String, Object>> convertPage(Page<Map<String, Object>> page) {
        // An unpaged page, such as the empty default PageImpl, has no page number or size, so page
        // 0 with the content size, or 10 when empty, is used.
        if (Pageable.unpaged().equals(page.getPageable())) {
            return new io.pelnetro.core.domain.Page<>(page.getContent(), new PageInfo(0, page.getContent().size() > 0 ? page.getContent().size() : 10), page.getTotalElements());
        }
        return new io.pelnetro.core.domain.Page<>(page.getContent(), new PageInfo(page.getPageable().getPageNumber(), page.getPageable().getPageSize()), page.getTotalElements());
    }

    /**
     * Lowercases each key before converting snake case to camel, e.g. USER_NAME to user_name to
     * userName; keys that differ only in case end as one entry holding the last value iterated.
     * Doubling the capacity avoids rehashing at the default load factor.
     */
    protected Map<String, Object> convertKey(Map<String, Object> map) {
        Map<String, Object> newMap = new HashMap<>(map.size() * 2);
        map.keySet().forEach(key -> newMap.put(CaseFormat.LOWER_UNDERSCORE.converterTo(CaseFormat.LOWER_CAMEL).convert(key.toLowerCase()), map.get(key)));
        return newMap;
    }
}
