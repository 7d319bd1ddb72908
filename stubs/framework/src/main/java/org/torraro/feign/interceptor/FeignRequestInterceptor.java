package org.torraro.feign.interceptor;

import feign.RequestInterceptor;
import org.springframework.core.Ordered;

/**
 * Stand-in for the framework's Feign interceptor type: a Feign RequestInterceptor that the framework applies to
 * every Feign client, in the order it gives.
 */
public interface FeignRequestInterceptor extends RequestInterceptor, Ordered {
}
