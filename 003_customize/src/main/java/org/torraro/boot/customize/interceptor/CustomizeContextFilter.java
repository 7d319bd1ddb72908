/*
 * Servlet filter that sets up thread-bound customization state before each request and clears it
 * afterwards. For JSON requests it first swaps in a wrapper that buffers the body and publishes
 * that wrapper as the current request attributes. It then builds an LOV search context from
 * request headers and a "<field>_LIKE" parameter, and builds a SQL interceptor context from the
 * customize client's unit codes. Both contexts are stored through CustomizeHelper before the chain
 * runs. The finally block clears CustomizeHelper and puts the caller's request attributes back.
 */
package org.torraro.boot.customize.interceptor;

import io.pelnetro.core.oauth.DetailsHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.torraro.boot.customize.service.CustomizeClient;
import org.torraro.boot.customize.util.CustomizeHelper;
import org.torraro.boot.platform.lov.adapter.LovAdapter;
import org.torraro.boot.platform.lov.dto.LovViewDTO;
import org.torraro.core.redis.RedisHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
@Order(2147483547)
public class CustomizeContextFilter implements Filter {
    public static final Logger logger = LoggerFactory.getLogger(CustomizeContextFilter.class);

    @Autowired
    private CustomizeClient customizeClient;

    @Autowired
    private LovAdapter lovAdapter;

    @Autowired
    private RedisHelper redisHelper;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Kept so the finally block can restore the caller's attributes after the wrapper's own
        // attributes were installed.
        RequestAttributes callerAttributes = RequestContextHolder.getRequestAttributes();
        ServletRequestAttributes bodyAttributes = null;
        try {
            // a JSON body is read once, here: each search-bar unit and the application read it again
            if (StringUtils.startsWithIgnoreCase(request.getContentType(), MediaType.APPLICATION_JSON_VALUE)) {
                // Spring's startsWithIgnoreCase returns false for a null content type, so requests
                // without one are not wrapped; "application/json;charset=UTF-8" does match. An
                // IOException while buffering the body leaves doFilter, and the finally block
                // still runs.
                request = new BodyRequest((HttpServletRequest) request);
                // Without these attributes, code that fetches the request from
                // RequestContextHolder would get the original request, whose stream the wrapper
                // has already drained.
                bodyAttributes = new ServletRequestAttributes((HttpServletRequest) request, (HttpServletResponse) response);
                RequestContextHolder.setRequestAttributes(bodyAttributes);
            }

            //初始化LOV查询上下文
            initLovSearchContext(request);

            //初始化SQL上下文
            CustomizeSQLInterceptorContext interceptorContext = getAttributeContext();
            // A null context from the client leaves CustomizeHelper without a SQL context for this
            // request.
            if (interceptorContext != null) {
                CustomizeHelper.setCustomizeSQLInterceptorContext(interceptorContext);
            }


            chain.doFilter(request, response);
        } finally {
            // Placed in finally so the thread-bound state is cleared on success and on exceptions
            // thrown downstream.
            CustomizeHelper.clearAll();
            if (bodyAttributes != null) {
                // Marks the wrapper's attributes finished, which runs their destruction callbacks,
                // before the caller's attributes are reinstated.
                bodyAttributes.requestCompleted();
                RequestContextHolder.setRequestAttributes(callerAttributes);
            }
        }
    }

    /**
     * Gives up quietly unless all of these hold: a user is logged in, the s-lov-view-code header
     * is set, the view exists and has a display field, and the request has a "<displayField>_LIKE"
     * parameter. The s-lov-display-field header overrides the view's display field. For example,
     * field "name" with name_LIKE=a,b yields search text [a, b]. Any exception, including a failed
     * cast to HttpServletRequest, is logged as a warning and does not stop the request.
     */
    public void initLovSearchContext(ServletRequest request) {
        try {
            HttpServletRequest httpServletRequest = (HttpServletRequest) request;
            if (DetailsHelper.getUserDetails() == null) {
                return;
            }

            String lovViewCode = httpServletRequest.getHeader("s-lov-view-code");
            if (StringUtils.isEmpty(lovViewCode)) {
                return;
            }


            LovViewDTO viewDTO = lovAdapter.queryLovViewInfo(lovViewCode, DetailsHelper.getUserDetails().getTenantId());
            if (viewDTO == null) {
                return;
            }

            if (StringUtils.isEmpty(viewDTO.getDisplayField())) {
                return;
            }

            String displayField = httpServletRequest.getHeader("s-lov-display-field");

            if (StringUtils.isEmpty(displayField)) {
                displayField = viewDTO.getDisplayField();
            }

            String searchText = request.getParameter(displayField + "_LIKE");
            if (StringUtils.isEmpty(searchText)) {
                return;
            }


            LovSearchContext lovContext = new LovSearchContext();
            lovContext.setFieldCode(displayField);
            lovContext.setLovViewCode(lovViewCode);
            // Splitting does not trim, so "a, b" yields "a" and " b".
            lovContext.setSearchText(Arrays.asList(StringUtils.commaDelimitedListToStringArray(searchText)));
            lovContext.setOriginRequestParam(request.getParameterMap());

            CustomizeHelper.setLovSearchContext(lovContext);

        } catch (Exception e) {
            logger.warn("initLovViewQueryContext error!", e);
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * The unit codes come from the client first and are then passed back to it to build the
     * context.
     */
    private CustomizeSQLInterceptorContext getAttributeContext() {
        Set<String> unitCodes = customizeClient.getUnitCode();
        return customizeClient.getAttributeContext(unitCodes);
    }

    /**
     * A request whose body, read once, can be read again.
     */
    private static class BodyRequest extends HttpServletRequestWrapper {

        /**
         * The whole body, held in memory. Each getInputStream or getReader call starts a fresh
         * stream at byte 0, so any number of readers each see the full body.
         */
        private final byte[] body;

        BodyRequest(HttpServletRequest request) throws IOException {
            super(request);
            // This drains the original stream, so from here on only this wrapper can supply the
            // body.
            this.body = StreamUtils.copyToByteArray(request.getInputStream());
        }

        @Override
        public ServletInputStream getInputStream() {
            ByteArrayInputStream in = new ByteArrayInputStream(body);
            return new ServletInputStream() {
                @Override
                public boolean isFinished() {
                    // True once every buffered byte has been read; an empty body is finished
                    // immediately.
                    return in.available() == 0;
                }

                @Override
                public boolean isReady() {
                    // The data is already in memory, so reads never block and asynchronous
                    // listeners are refused.
                    return true;
                }

                @Override
                public void setReadListener(ReadListener readListener) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public int read() {
                    // Returns -1 after the last byte, as ByteArrayInputStream does.
                    return in.read();
                }
            };
        }

        @Override
        public BufferedReader getReader() throws IOException {
            // With no declared charset, the body is decoded as UTF-8. An unknown charset name
            // makes the InputStreamReader constructor throw UnsupportedEncodingException.
            String encoding = getCharacterEncoding();
            ByteArrayInputStream in = new ByteArrayInputStream(body);
            if (encoding == null) {
                return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            return new BufferedReader(new InputStreamReader(in, encoding));
        }
    }
}
