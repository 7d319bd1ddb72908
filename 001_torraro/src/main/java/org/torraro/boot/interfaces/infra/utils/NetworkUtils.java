/*
 * Determines the client IP of a servlet request by checking proxy forwarding headers in a fixed
 * order, falling back to the connection's remote address.
 */
package org.torraro.boot.interfaces.infra.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.infra.constant.BootInterfaceConstant;

/**
 * 网络工具
 */
public class NetworkUtils {

    /**
     * Headers are tried in this order and the first usable value wins; X-Real-IP is consulted
     * last.
     */
    private static final String[] IP_HEADERS = {BootInterfaceConstant.X_FORWARDED_FOR, BootInterfaceConstant.PROXY_CLIENT_IP,
            BootInterfaceConstant.WL_PROXY_CLIENT_IP, "X-Real-IP"};

    private NetworkUtils() {
    }

    /**
     * 获取请求方IP: 依次取代理转发头, 多级代理时取第一个, 都没有时取连接的远端地址
     *
     * @param request 请求
     * @return IP
     */
    public static String getIpAddress(HttpServletRequest request) {
        for (String header : IP_HEADERS) {
            String ip = request.getHeader(header);
            if (StringUtils.isNotBlank(ip) && !BootInterfaceConstant.IP_UNKNOW.equalsIgnoreCase(ip)) {
                return StringUtils.trim(StringUtils.substringBefore(ip, ","));
            }
        }
        return request.getRemoteAddr();
    }
}
