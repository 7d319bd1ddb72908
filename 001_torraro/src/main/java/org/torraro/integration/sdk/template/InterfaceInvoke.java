package org.torraro.integration.sdk.template;

import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;
import org.torraro.integration.sdk.template.marshall.PayloadUnmarshaller;

/**
 * 接口调用
 */

public interface InterfaceInvoke {
  /**
   * 发送请求到目标
   *
   * @param request      请求载荷信息
   * @param marshaller   请求对象序列化器
   * @param unmarshaller 响应反序列化
   * @param <REQ>        请求
   * @param <RESP>       响应
   * @return 响应信息
   */
  <REQ, RESP> ResponseData<RESP> invoke(RequestData<REQ> request,
                                        PayloadMarshaller<REQ> marshaller,
                                        PayloadUnmarshaller<RESP> unmarshaller,
                                        ApiInvokeContext apiInvokeContext) throws Exception;

}
