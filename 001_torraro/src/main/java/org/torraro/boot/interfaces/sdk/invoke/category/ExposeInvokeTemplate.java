/*
 * Declares the monitored endpoint that sends a prepared request through caller-supplied
 * marshalling. The request payload of type Q goes out through the marshaller, the response comes
 * back through the unmarshaller as type S, and an invoker type string and the call's monitoring
 * context are passed alongside.
 */
package org.torraro.boot.interfaces.sdk.invoke.category;

import org.torraro.boot.interfaces.monitor.aop.ExternalMonitorEndpoint;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;
import org.torraro.integration.sdk.template.marshall.PayloadUnmarshaller;

public interface ExposeInvokeTemplate extends ExternalMonitorEndpoint {

    <Q, S> ResponseData<S> invoke(RequestData<Q> requestData,
                                  PayloadMarshaller<Q> payloadMarshaller,
                                  PayloadUnmarshaller<S> payloadUnmarshaller,
                                  String invokerType,
                                  ApiInvokeContext apiInvokeContext) throws Exception;

}
