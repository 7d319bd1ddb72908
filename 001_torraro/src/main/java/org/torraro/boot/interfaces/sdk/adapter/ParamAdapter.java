package org.torraro.boot.interfaces.sdk.adapter;

import java.util.List;

import org.torraro.boot.interfaces.sdk.dto.ApplicationInstMapDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;

/**
 * 参数适配器
 */
public interface ParamAdapter {

    /**
     * 反射处理请求报文，将源租户报文转化为目标租户报文
     *
     * @param requestPayload 请求参数报文
     * @param insts          映射实例配置
     * @return 请求参数报文
     */
    RequestPayloadDTO reqParamReflect(RequestPayloadDTO requestPayload, List<ApplicationInstMapDTO> insts);

    /**
     * 反射处理响应参数报文，将目标租户报文转化为源租户报文
     *
     * @param responsePayload 响应参数报文
     * @param insts           映射实例配置
     * @return 响应参数报文
     */
    ResponsePayloadDTO rspParamReflect(ResponsePayloadDTO responsePayload, List<ApplicationInstMapDTO> insts);
}
