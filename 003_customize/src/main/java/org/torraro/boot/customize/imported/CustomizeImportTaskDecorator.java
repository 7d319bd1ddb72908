/*
 * Carries selected tracing and context headers of the incoming HTTP request into import tasks that
 * run on other threads. decorate reads the headers on the submitting thread. It returns a runnable
 * that exposes them through the httpHeader thread-local while it runs, and
 * CustomizeImportFeignRequestInterceptor reads them from there.
 */
package org.torraro.boot.customize.imported;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.autoconfigure.imported.ImportTaskDecorator;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class CustomizeImportTaskDecorator implements ImportTaskDecorator {
    /**
     * Holds the copied headers only while a decorated runnable is running on that thread.
     */
    public static ThreadLocal<Map<String, String>> httpHeader = new ThreadLocal<>();
    public static String[] SRM_HEADERS = new String[]{"x-request-id", "x-b3-traceid", "x-b3-spanid",
            "x-b3-parentspanid", "x-b3-sampled", "x-b3-flags", "x-ot-span-context_b3", "x-virtual-env", "z-uuap",
            "z-attribute1", "z-attribute2", "z-attribute3", "s-disabled-doc-permission", "s-trace-id"};

    @Override
    public int order() {
        return 0;
    }

    @Override
    public Runnable decorate(Runnable runnable) {
        // With no servlet request bound to the current thread, the task runs without copied
        // headers.
        if(RequestContextHolder.getRequestAttributes() == null || !(RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes)){
            return runnable;
        }
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        Map<String, String> copyHeader = new HashMap<>();
        for (String headerName : SRM_HEADERS) {
            String headerValue = request.getHeader(headerName);
            // Blank or absent headers are left out, so the map may be empty but is never null.
            if(StringUtils.isNotBlank(headerValue)){
                copyHeader.put(headerName, headerValue);
            }
        }
        return () -> {
            try {
                httpHeader.set(copyHeader);
                runnable.run();
            } finally {
                // Removed in finally, so a pooled thread does not carry these headers into its
                // next task.
                httpHeader.remove();
            }
        };
    }
}
