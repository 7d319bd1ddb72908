/*
 * Spring component implementing ParamAdapter as a pass-through that hands back the request and
 * response payload objects it is given and ignores the instance mappings.
 */
package org.torraro.boot.interfaces.sdk.adapter.impl;

import java.util.List;

import org.torraro.boot.interfaces.sdk.adapter.ParamAdapter;
import org.torraro.boot.interfaces.sdk.dto.ApplicationInstMapDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.springframework.stereotype.Component;

/**
 * 默认参数适配器: 源租户与目标租户报文一致, 原样返回
 */
@Component
public class DefaultParamAdapter implements ParamAdapter {

    @Override
    public RequestPayloadDTO reqParamReflect(RequestPayloadDTO requestPayload, List<ApplicationInstMapDTO> insts) {
        // This is the same instance, not a copy, so editing the result also edits the caller's
        // request.
        return requestPayload;
    }

    @Override
    public ResponsePayloadDTO rspParamReflect(ResponsePayloadDTO responsePayload, List<ApplicationInstMapDTO> insts) {
        return responsePayload;
    }
}
