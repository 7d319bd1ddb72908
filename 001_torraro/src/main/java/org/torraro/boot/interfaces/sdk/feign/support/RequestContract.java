/*
 * Feign contract that keeps Spring MVC annotation parsing and changes only class-level processing.
 * When the interface being parsed is one that BootInterfaceFeignInvokeProxyImpl implements, or a
 * parent of one, the request template is preset to GET before the usual class annotations are
 * applied. Any other interface goes straight to the parent.
 */
package org.torraro.boot.interfaces.sdk.feign.support;

import feign.MethodMetadata;
import feign.Request;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.torraro.boot.interfaces.sdk.feign.impl.BootInterfaceFeignInvokeProxyImpl;
import org.springframework.cloud.openfeign.AnnotatedParameterProcessor;
import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.core.convert.ConversionService;
import org.springframework.http.HttpMethod;

/**
 * 获取方法的HTTP方法类型
 */
@Deprecated
public class RequestContract extends SpringMvcContract {

    /**
     * 构造函数
     *
     * @param annotatedParameterProcessors {@link AnnotatedParameterProcessor}
     * @param conversionService            转换服务
     */
    public RequestContract(final List<AnnotatedParameterProcessor> annotatedParameterProcessors,
                           final ConversionService conversionService) {
        super(annotatedParameterProcessors, conversionService);
    }

    @Override
    protected void processAnnotationOnClass(final MethodMetadata data, final Class<?> clz) {
        // getInterfaces lists only the interfaces the proxy class declares directly, so a parent
        // interface matches through isAssignableFrom: if the proxy declares A and A extends B,
        // parsing B gives B.isAssignableFrom(A) true.
        Class<?>[] itfs = BootInterfaceFeignInvokeProxyImpl.class.getInterfaces();
        if (ArrayUtils.isNotEmpty(itfs)) {
            for (Class<?> itf : itfs) {
                // 如果 clz 是 boot 接口代理实现的接口(或其父接口), 说明调用的是 boot 的接口动态代理方法, 默认使用 GET
                if (clz.isAssignableFrom(itf)) {
                    // Feign and Spring use separate enums, so GET is carried across by name.
                    data.template().method(Request.HttpMethod.valueOf(HttpMethod.GET.name()));
                    super.processAnnotationOnClass(data, clz);
                    return;
                }
            }
        }
        super.processAnnotationOnClass(data, clz);
    }
}
