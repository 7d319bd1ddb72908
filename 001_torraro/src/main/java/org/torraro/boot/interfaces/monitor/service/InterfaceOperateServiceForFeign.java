/*
 * Implements the abstract interface operation service over Feign, answering interface, server,
 * document, monitor, model, mapping, tenant and basic-config lookups by calling remote clients and
 * parsing their String response bodies with ResponseUtils. Trace logs are handled in two ways:
 * saveLog forwards them to a transport log handle, and saveInvokeStatistics sends them
 * asynchronously to the remote statistics endpoint. The class holds no state beyond its injected
 * clients, so its methods are independent and need no particular call order. getSupportType
 * reports FEIGN as the support type of this implementation.
 */
package org.torraro.boot.interfaces.monitor.service;

import com.fasterxml.jackson.core.type.TypeReference;

import io.pelnetro.core.domain.Page;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.domain.vo.FieldMappingConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.ds.dto.ModelConfigDTO;
import org.torraro.boot.interfaces.infra.feign.HiamRemoteFeignClient;
import org.torraro.boot.interfaces.infra.feign.InterfaceFeignClient;
import org.torraro.boot.interfaces.infra.log.TransportLogContainer;
import org.torraro.boot.interfaces.infra.log.TransportLogHandle;
import org.torraro.boot.interfaces.sdk.dto.InterfaceMonitorDTO;
import org.torraro.boot.interfaces.monitor.dto.SupportTypeEnum;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.boot.interfaces.monitor.feign.HitfRemoteService;
import org.torraro.boot.interfaces.sdk.dto.DocumentDTO;
import org.torraro.boot.interfaces.sdk.dto.DocumentParamDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.TenantVO;
import org.torraro.core.util.ResponseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class InterfaceOperateServiceForFeign extends AbstractInterfaceOperateService {
    private static final Logger logger = LoggerFactory.getLogger(InterfaceOperateServiceForFeign.class);

    /**
     * Remote service behind most configuration lookups and the invoke statistics upload; its
     * responses arrive as String bodies that are parsed here.
     */
    @Autowired
    private HitfRemoteService hitfRemoteService;

    /**
     * Supplies the transport log handle; saveLog asks for it on each call rather than caching it,
     * so a handle that is not available yet is simply reported as missing.
     */
    @Autowired
    private TransportLogContainer transportLogContainer;

    /**
     * Feign client for the matched value-cast and field-transform configurations.
     */
    @Autowired
    private InterfaceFeignClient interfaceFeignClient;
    /**
     * Feign client used only by getTenant to fetch tenant details by tenant number.
     */
    @Autowired
    private HiamRemoteFeignClient hiamRemoteFeignClient;

    @Override
    public void saveLog(List<TraceLogDTO> traceLogs) {
        // A null or empty batch returns here, before the handle lookup, so it produces no log
        // output at all.
        if (CollectionUtils.isEmpty(traceLogs)) {
            return;
        }
        TransportLogHandle logTransportHandle = transportLogContainer.getTransportLogHandle();
        // A missing handle is logged as an error and the batch is dropped, so this case does not
        // raise an exception to the caller.
        if (Objects.isNull(logTransportHandle)) {
            logger.error("Transport Log Handle Not Found");
            return;
        }
        logTransportHandle.transportTraceLog(traceLogs);
    }

    /**
     * Runs on the named executor, so the caller returns before the remote call finishes and any
     * exception from it is not thrown back to the caller.
     */
    @Async("torraro-boot-interface-executor")
    @Override
    public void saveInvokeStatistics(List<TraceLogDTO> traceLogs) {
        if (CollectionUtils.isEmpty(traceLogs)) {
            return;
        }
        // The whole batch is filed under the tenant id of its first entry, so a batch is expected
        // to hold one tenant's logs; for entries from tenants 1 and then 2, all of them are sent
        // under tenant 1.
        hitfRemoteService.saveInvokeStatistics(traceLogs.get(0).getTenantId(), traceLogs);
    }

    @Override
    public SupportTypeEnum getSupportType() {
        return SupportTypeEnum.FEIGN;
    }

    @Override
    public Map<String, String> queryApplication(Long tenantId, Long interfaceId) {

        ResponseEntity<String> responseEntity =
                hitfRemoteService.queryApplicationByInterfaceId(tenantId, interfaceId);
        return ResponseUtils.getResponse(responseEntity, Map.class);
    }

    @Override
    public List<ValueMappingLineConfigVO> getCastConfig(Long tenantId,
                                                        String namespace,
                                                        String serverCode,
                                                        String interfaceCode,
                                                        String castLevel) {
        // The error callback only logs the exception message; a null result from getResponse is
        // turned into an empty list, so callers receive an empty list instead of null.
        return Optional.ofNullable(ResponseUtils.getResponse(
                interfaceFeignClient.loadMatchedCastConfig(tenantId, namespace, serverCode, interfaceCode, castLevel),
                new TypeReference<List<ValueMappingLineConfigVO>>() {
                },
                ResponseUtils.DEFAULT_NOT_2XX_SUCCESSFUL,
                ex -> logger.error("error occurs when fetch mapping configs, cause {}", ex.getMessage())))
                .orElse(Collections.emptyList());
    }

    @Override
    public FieldMappingConfigVO getTransform(Long tenantId,
                                             String namespace,
                                             String serverCode,
                                             String interfaceCode,
                                             String transformLevel) {
        // The endpoint returns a list, but only one element is used: findAny picks an element, so
        // when several configurations match, this code does not fix which one is returned; a null
        // or empty list yields null.
        return Optional.ofNullable(ResponseUtils.getResponse(
                interfaceFeignClient.loadMatchedTransformConfig(tenantId, namespace, serverCode, interfaceCode, transformLevel),
                new TypeReference<List<FieldMappingConfigVO>>() {
                },
                ResponseUtils.DEFAULT_NOT_2XX_SUCCESSFUL,
                ex -> logger.error("error occurs when fetch mapping configs, cause {}", ex.getMessage())))
                .flatMap(list -> list.stream().findAny()).orElse(null);
    }

    @Override
    public ModelConfigDTO getModelConfig(Long tenantId, String namespace, String serverCode, String interfaceCode) {
        ResponseEntity<String> responseEntity =
                hitfRemoteService.queryModelConfigByFullCode(tenantId, namespace, serverCode, interfaceCode);
        // A null response entity yields null instead of being parsed; the document, monitor,
        // interface, server and basic-config lookups below use the same guard.
        return Objects.isNull(responseEntity) ? null : ResponseUtils.getResponse(responseEntity, ModelConfigDTO.class);
    }

    @Override
    public DocumentDTO getDocument(Long tenantId, String namespace, String serverCode, String interfaceCode) {
        ResponseEntity<String> responseEntity =
                hitfRemoteService.queryDocumentByFullCode(tenantId, namespace, serverCode, interfaceCode);
        return Objects.isNull(responseEntity) ? null : ResponseUtils.getResponse(responseEntity, DocumentDTO.class);
    }

    @Override
    public List<DocumentParamDTO> queryAllDocParams(Long tenantId, String namespace, String serverCode) {
        // The anonymous TypeReference keeps the element type, so Jackson reads the body as
        // DocumentParamDTO objects rather than as generic maps.
        return ResponseUtils.getResponse(hitfRemoteService.queryAllDocParams(tenantId, namespace, serverCode), new TypeReference<List<DocumentParamDTO>>() {
        });
    }

    @Override
    public InterfaceMonitorDTO getMonitor(Long tenantId, String namespace, String serverCode, String interfaceCode) {
        ResponseEntity<String> responseEntity =
                hitfRemoteService.queryMonitorByFullCode(tenantId, namespace, serverCode, interfaceCode);
        return Objects.isNull(responseEntity) ? null : ResponseUtils.getResponse(responseEntity, InterfaceMonitorDTO.class);
    }

    @Override
    public InterfaceDTO getInterface(Long tenantId, String namespace, String serverCode, String interfaceCode) {
        ResponseEntity<String> responseEntity =
                hitfRemoteService.queryInterfaceByFullCode(tenantId, namespace, serverCode, interfaceCode);
        return Objects.isNull(responseEntity) ? null : ResponseUtils.getResponse(responseEntity, InterfaceDTO.class);
    }

    @Override
    public InterfaceServerDTO getInterfaceServer(Long tenantId, String namespace, String serverCode) {
        ResponseEntity<String> responseEntity = hitfRemoteService.queryByServerCode(tenantId, namespace, serverCode);
        return Objects.isNull(responseEntity) ? null : ResponseUtils.getResponse(responseEntity, InterfaceServerDTO.class);
    }

    @Override
    public TenantVO getTenant(String tenantNum) {
        // A null from getResponse, or a null page content, becomes an empty list through the
        // Optional chain, so the check below only has to deal with emptiness.
        List<TenantVO> tenants =
                Optional.ofNullable(ResponseUtils.getResponse(hiamRemoteFeignClient.detailTenant(tenantNum),
                                new TypeReference<Page<TenantVO>>() {
                                },
                                ResponseUtils.DEFAULT_NOT_2XX_SUCCESSFUL,
                                ex -> logger.error("error occurs when fetch tenant info, cause {}", ex.getMessage())))
                        .map(Page::getContent)
                        .orElse(Collections.emptyList());

        // The returned page is filtered again for an exact tenant number match; for tenant number
        // T1 with results T10 and T1, only the T1 entry is returned. The blank check also keeps
        // tenantNum.equals from running on a null argument.
        if (CollectionUtils.isNotEmpty(tenants) && StringUtils.isNotBlank(tenantNum)) {
            return tenants.stream().filter(tenantVO -> tenantNum.equals(tenantVO.getTenantNum()))
                    .findFirst().orElse(null);
        }
        // Reached only when no tenants came back or tenantNum is blank; a non-empty result with no
        // exact match returns null from the filter above without this warning.
        logger.warn("fetch tenant info has an empty result,tenant num is: [{}]", tenantNum);
        return null;
    }

    @Override
    public String getBasicConfig(Long tenantId, String configCode) {
        ResponseEntity<String> responseEntity = hitfRemoteService.getConfigValue(tenantId, configCode, true);
        // A null response gives null; otherwise the body is read as a plain String value.
        return Objects.isNull(responseEntity) ? null : ResponseUtils.getResponse(responseEntity, String.class);
    }
}
