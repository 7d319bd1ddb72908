package org.torraro.integration.sdk.builder;

import org.apache.http.client.methods.RequestBuilder;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;

/**
 * 请求数据生成器
 *
 */
public interface IHttpRequestBuilder {

    /**
     * 生成请求数据
     *
     * @param requestData 请求数据
     * @param requestPayloadMarshaller 自定义请求负载序列化功能,可选
     * @param apiInvokeContext 接口调用上下文
     * @return RequestBuilder
     */
    RequestBuilder buildHttpRequest(RequestData requestData,
                                    PayloadMarshaller requestPayloadMarshaller,
                                    ApiInvokeContext apiInvokeContext);

    /**
     * 生成请求数据
     *
     * @param requestData 请求数据
     * @param rawRequestBuilder 原始请求构造器
     * @param requestPayloadMarshaller 自定义请求负载序列化功能,可选
     * @param apiInvokeContext 接口调用上下文
     * @return RequestBuilder
     */
    RequestBuilder buildHttpRequest(RequestData requestData,
                                    RequestBuilder rawRequestBuilder,
                                    PayloadMarshaller requestPayloadMarshaller,
                                    ApiInvokeContext apiInvokeContext);
}
