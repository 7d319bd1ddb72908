/*
 * Contract for handlers that produce a business object parameter value;
 * BizObjValueHandlerContainer indexes implementations by valueType.
 */
package org.torraro.boot.interfaces.sdk.handler;

import java.util.Map;

import org.torraro.boot.interfaces.business.dto.BizObjectConfigDTO;
import org.torraro.boot.interfaces.business.dto.BizObjectReqParamDTO;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;

/**
 * 业务对象参数值处理器
 */
public interface IBizObjectParamValueHandler {

    Object doHandler(BizObjectConfigDTO bizObjectConfigDTO, BizObjectReqParamDTO requestParam,
                     Map<String, Object> source, ApiInvokeContext apiInvokeContext);

    /**
     * Key under which BizObjValueHandlerContainer stores this handler; a duplicate key overwrites
     * the handler stored before it.
     */
    String valueType();
}
