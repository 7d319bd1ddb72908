package org.torraro.feign.interceptor;

import feign.RequestInterceptor;

/**
 * Stand-in for the framework's Feign interceptor type: a Feign RequestInterceptor that the framework applies to
 * every Feign client.
 */
public interface FeignRequestInterceptor extends RequestInterceptor {
}
