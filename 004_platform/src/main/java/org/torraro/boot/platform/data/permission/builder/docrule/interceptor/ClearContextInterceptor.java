/*
 * Clears PermissionSqlContext once Spring MVC finishes each request, so values set there while
 * handling it do not outlive that request.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.torraro.boot.platform.data.permission.builder.PermissionSqlContext;
import org.springframework.web.servlet.HandlerInterceptor;

public class ClearContextInterceptor implements HandlerInterceptor {
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // Spring runs this even when the handler threw, provided preHandle passed.
        PermissionSqlContext.cleanContext();
    }
}
