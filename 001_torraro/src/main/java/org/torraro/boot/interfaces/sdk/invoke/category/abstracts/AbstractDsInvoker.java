/*
 * Runs a datasource interface call. It loads the interface's model config from the cache helper,
 * builds a driver session from it, has the subclass build the SQL with that session, and then
 * works out paging. Only SELECT executions are paged, by default page 0 with size 10, and page and
 * size request parameters override that with the size capped; every other execution type runs
 * unpaged. The subclass's doInvoke receives the paging, the request parameter map, the execution
 * type, the SQL and the session.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.abstracts;

import io.pelnetro.core.exception.CommonException;
import io.pelnetro.core.oauth.CustomUserDetails;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.torraro.boot.interfaces.ds.dto.ModelConfigDTO;
import org.torraro.boot.interfaces.infra.enums.DatasourceExecType;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.core.message.MessageAccessor;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.starter.driver.core.session.DriverSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

/**
 * 数据源接口调用器
 *
 */
public abstract class AbstractDsInvoker<Q> extends AbstractGeneralInvoker<Q> {

    private static final int MIN_PAGE = 0;
    /**
     * Upper bound on page size; larger requested sizes are clamped to it rather than rejected.
     */
    private static final int MAX_PAGE_SIZE = 1000;

    private static final Logger log = LoggerFactory.getLogger(AbstractDsInvoker.class);

    @Override
    protected ResponseData handleActualInvoke(RequestPayloadDTO requestPayloadDTO,
                                              CustomUserDetails customUserDetails,
                                              ApiInvokeContext apiInvokeContext) throws Exception {
        // 获取数据源配置信息
        InterfaceServerDTO interfaceServerDTO = apiInvokeContext.getInterfaceServer();
        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
        // A null result stops the call with the localized description of
        // error.hitf.ds.model_config_not_exists.
        ModelConfigDTO modelConfigDTO = getInterfaceServerCacheHelper().fetchDs(interfaceServerDTO.getTenantId(),
                interfaceServerDTO.getNamespace(),
                interfaceServerDTO.getServerCode(),
                interfaceDTO.getInterfaceCode(),
                ModelConfigDTO.class);
        // Copies the datasource id onto the nested datasource object and stamps the tenant before
        // the driver session is built, since loadDriverSession receives only modelConfigDTO.
        Optional.ofNullable(modelConfigDTO).orElseThrow(() -> new CommonException(MessageAccessor.getMessage("error.hitf.ds.model_config_not_exists").getDesc()));
        modelConfigDTO.getDatasourceVO().setDatasourceId(modelConfigDTO.getDatasourceId());
        modelConfigDTO.setTenantId(interfaceServerDTO.getTenantId());

        // 构建驱动Session
        DriverSession driverSession = loadDriverSession(modelConfigDTO);

        // 构建请求数据
        String sql = constructRequestData(modelConfigDTO, requestPayloadDTO, driverSession);

        // 构建逻辑分页参数
        DatasourceExecType dsExecType = DatasourceExecType.resolve(Objects.toString(requestPayloadDTO.getExtraAttributes().get(ServiceCategory.DS)
                .get("dsExecType")));
        Pageable pageable;
        if (DatasourceExecType.SELECT.equals(dsExecType)) {
            // 构建可能的逻辑分页
            pageable = PageRequest.of(MIN_PAGE, 10);
            Map<String, String> requestParamMap = requestPayloadDTO.getRequestParamMap();

            // Paging parameters apply only when the map holds page or size; otherwise the default
            // of page 0 with size 10 stands. compute writes any missing default back into the map,
            // so doInvoke later receives a map with both keys. For example, giving only page=3
            // yields size=10 and PageRequest.of(3, 10). A non-numeric value throws
            // NumberFormatException.
            if (MapUtils.isNotEmpty(requestParamMap) && (requestParamMap.containsKey("page") || requestParamMap.containsKey("size"))) {
                // 处理逻辑分页参数 - 当前页从0开始 [0, ∞)
                int reasonablePage = Integer.parseInt(requestParamMap.compute("page", (k, v) -> v == null ? "0" : v));
                // 处理逻辑分页参数 - 每页大小，最大1000
                int reasonableSize = Integer.parseInt(requestParamMap.compute("size", (k, v) -> v == null ? "10" : v));
                // A negative page, such as page=-1, turns paging off entirely instead of being
                // rejected.
                if (reasonablePage < MIN_PAGE) {
                    // 如果当前页小于0，则不分页查询
                    pageable = Pageable.unpaged();
                } else {
                    // Only the upper bound is checked here: size=5000 becomes PageRequest.of(page,
                    // 1000), while a size of zero or below reaches PageRequest.of, which rejects
                    // sizes under one with IllegalArgumentException.
                    if (reasonableSize <= MAX_PAGE_SIZE) {
                        // 如果每页小于等于单页最大值， 使用指定的
                        pageable = PageRequest.of(reasonablePage, reasonableSize);
                    } else {
                        // 如果每页大于单页最大值，则使用单页最大值
                        pageable = PageRequest.of(reasonablePage, MAX_PAGE_SIZE);
                    }
                }
            }
        } else {
            pageable = Pageable.unpaged();
        }
        return doInvoke(pageable, requestPayloadDTO.getRequestParamMap(), dsExecType, sql, driverSession, apiInvokeContext);
    }

    abstract protected String constructRequestData(final ModelConfigDTO modelConfigDTO, RequestPayloadDTO requestPayloadDTO, final DriverSession driverSession);

    abstract protected ResponseData<Q> doInvoke(Pageable pageable, final Map<String, String> requestParamMap, final DatasourceExecType dsExecType, final String sql, final DriverSession driverSession, final ApiInvokeContext apiInvokeContext) throws Exception;

    /**
     * Called before constructRequestData, which needs the session; by then the model config
     * already has its tenant and datasource id set.
     */
    abstract protected DriverSession loadDriverSession(ModelConfigDTO modelConfigDTO);

}
