/*
 * Fallback for InterfaceFeignClient that does not throw. The trace-log save has no body. Every
 * other method answers with an HTTP 500 response that has no body: the config loaders, the SQL
 * execution, and the interface-server refresh and removal. Callers must check the status code
 * rather than catch an exception, and must not expect a body to read.
 */
package org.torraro.boot.interfaces.infra.feign.fallback;

import java.util.List;

import org.torraro.boot.interfaces.api.dto.SqlTextDTO;
import org.torraro.boot.interfaces.infra.feign.InterfaceFeignClient;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * 接口降级处理
 */
@Component
public class InterfaceFeignClientImpl implements InterfaceFeignClient {

    private static final Logger logger = LoggerFactory.getLogger(InterfaceFeignClientImpl.class);

    /**
     * This method has no body, so trace logs passed here are discarded without any error reaching
     * the caller.
     */
    @Override
    public void saveTraceLog(Long organizationId, List<TraceLogDTO> traceLogDTOList) {
    }

    @Override
    public ResponseEntity<String> loadMatchedTransformConfig(Long organizationId, String namespace, String serverCode, String interfaceCode, String level) {
        // A 500 status with no body stands for "config could not be loaded". Each remaining method
        // builds the same response, whatever its arguments.
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }

    @Override
    public ResponseEntity<String> listByRelatedCompositeInterface(Long organizationId, String applicationCode, String interfaceCode, String level) {
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }

    @Override
    public ResponseEntity<String> loadMatchedCastConfig(Long organizationId, String namespace, String serverCode, String interfaceCode, String level) {
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }

    @Override
    public ResponseEntity<String> loadMatchedApplicationInstCastConfig(Long organizationId, String applicationCode, String interfaceCode, String level) {
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }

    /**
     * The paging arguments are ignored, so the 500 arrives on the first page with no page content
     * to read.
     */
    @Override
    public ResponseEntity<String> loadMatchedDataMappingTargetConfig(Long castLineId, int page, int size) {
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }

    @Override
    public ResponseEntity<String> loadMatchedExprRuleConfig(Long castLineId, int page, int size) {
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }

    /**
     * The SQL execution also returns 500 here instead of throwing, which differs from the
     * orchestration fallback, where executes throws.
     */
    @Override
    public ResponseEntity<String> executes(Long organizationId, String datasourceCode, String schema, SqlTextDTO sqlText, boolean detailFlag) {
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }

    /**
     * Refresh and removal of interface servers report failure only through the 500 status.
     */
    @Override
    public ResponseEntity<String> batchRefreshInterfaceServer(Long organizationId, List<InterfaceServerDTO> interfaceServers) {
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }

    @Override
    public ResponseEntity<String> removeInterfaceServer(Long organizationId, InterfaceServerDTO interfaceServer) {
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }

}
