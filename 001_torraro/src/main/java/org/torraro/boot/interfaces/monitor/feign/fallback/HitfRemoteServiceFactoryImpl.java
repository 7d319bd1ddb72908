/*
 * Acts as the Feign fallback for HitfRemoteService and is registered as a Spring component. Each
 * method runs when the matching remote call to the interface service fails, and each one logs the
 * failure. createLog, getAllEnabledConfig, checkPermission and saveInvokeStatistics throw
 * CommonException with "error.network", so their callers see the failure as an exception.
 * saveTraceLogs hands the list to TraceLogErrorToRedis and returns null. The query and config
 * methods just return null, so callers must check the ResponseEntity for null before reading its
 * status or body.
 */
package org.torraro.boot.interfaces.monitor.feign.fallback;

import io.pelnetro.core.exception.CommonException;

import java.util.List;

import org.torraro.boot.interfaces.logging.utils.TraceLogErrorToRedis;
import org.torraro.boot.interfaces.monitor.dto.InterfaceLogDTO;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.boot.interfaces.monitor.feign.HitfRemoteService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * HitfRemoteService 的降级实现
 *
 */
@Component
public class HitfRemoteServiceFactoryImpl implements HitfRemoteService {

    private static final Logger logger = LoggerFactory.getLogger(HitfRemoteServiceFactoryImpl.class);

    /**
     * Injected store, used only by saveTraceLogs to keep trace logs that could not be sent
     * remotely.
     */
    @Autowired
    private TraceLogErrorToRedis logErrorToRedis;

    @Override
    public Integer createLog(Long organizationId, InterfaceLogDTO interfaceLogDTO) {
        logger.error("Error Occurred When createLog, organizationId={}, interfaceLogDTO={}", organizationId, interfaceLogDTO);
        // Because this throws instead of returning, a caller of createLog never receives a null
        // Integer from the fallback.
        throw new CommonException("error.network");
    }

    @Override
    public ResponseEntity<String> getAllEnabledConfig(Long tenantId) {
        logger.error("Error Occurred When getAllEnabledConfig, tenantId={}", tenantId);
        throw new CommonException("error.network");
    }

    @Override
    public ResponseEntity<String> checkPermission(String namespace, String serverCode, String interfaceCode, String type, String checkScope, Long userId, String clientName) {
        logger.error("Error Occurred When checkPermission, namespace={}, serverCode={}, interfaceCode={}, type={}, checkScope={}, userId={}, clientName={}",
                namespace, serverCode, interfaceCode, type, checkScope, userId, clientName);
        throw new CommonException("error.network");
    }

    @Override
    public ResponseEntity<String> saveTraceLogs(Long organizationId, List<TraceLogDTO> traceLogs) {
        // Unlike the other methods, this log line includes no arguments, so the trace log content
        // is not written to the log; the list goes to Redis instead.
        logger.error("Error Occurred When saveTraceLogs");
        // 远程保存失败时暂存到 Redis
        logErrorToRedis.saveToRedis(traceLogs);
        // null is returned after the list is stashed, so a caller that reads the response status
        // has to treat null as a failed send.
        return null;
    }

    @Override
    public ResponseEntity<Void> saveInvokeStatistics(Long organizationId, List<TraceLogDTO> traceLogs) {
        logger.error("Error Occurred When Create Invoke Statistics, organizationId={}, traceLogs={}", organizationId, traceLogs);
        // The whole traceLogs list is formatted into the log message, and unlike saveTraceLogs it
        // is not passed to the Redis store.
        throw new CommonException("error.network");
    }

    @Override
    public ResponseEntity<String> queryByServerCode(Long organizationId,
                                                    String namespace,
                                                    String serverCode) {
        // The placeholder is filled with the constant "error.network", not with any request
        // parameter, so this log does not record which namespace or serverCode failed.
        logger.error("get interface server detail error : {}", "error.network");
        return null;
    }

    @Override
    public ResponseEntity<String> queryInterfaceByFullCode(Long organizationId,
                                                           String namespace,
                                                           String serverCode,
                                                           String interfaceCode) {
        // Same convention as queryByServerCode: a constant in the log message and a null return
        // instead of an exception.
        logger.error("get interface detail error : {}", "error.network");
        return null;
    }

    @Override
    public ResponseEntity<String> queryMonitorByFullCode(Long organizationId,
                                                         String namespace,
                                                         String serverCode,
                                                         String interfaceCode) {
        logger.error("get interface monitor detail error : {}", "error.network");
        return null;
    }

    @Override
    public ResponseEntity<String> queryDocumentByFullCode(Long organizationId,
                                                          String namespace,
                                                          String serverCode,
                                                          String interfaceCode) {
        logger.error("get interface document detail error : {}", "error.network");
        return null;
    }

    @Override
    public ResponseEntity<String> queryAllDocParams(Long organizationId,
                                                    String namespace,
                                                    String serverCode) {
        logger.error("get interface document params error : {}", "error.network");
        return null;
    }

    @Override
    public ResponseEntity<String> queryModelConfigByFullCode(Long organizationId,
                                                             String namespace,
                                                             String serverCode,
                                                             String interfaceCode) {
        logger.error("get interface model config detail error : {}", "error.network");
        return null;
    }

    @Override
    public ResponseEntity<String> queryApplicationByInterfaceId(Long organizationId, Long interfaceId) {
        logger.error("get interface application error : {}", "error.network");
        return null;
    }

    @Override
    public ResponseEntity<String> getConfigValue(Long organizationId, String configCode, Boolean nullableGetFromSite) {
        // nullableGetFromSite is ignored here, and callers receive null whether or not a
        // site-level value might have existed.
        logger.error("get config value error : {}", "error.network");
        return null;
    }

}
