package org.torraro.boot.platform.data.permission.interceptor;

import io.pelnetro.core.oauth.CustomUserDetails;
import net.sf.jsqlparser.schema.Table;
import org.torraro.boot.platform.data.permission.vo.PermissionRangeVO;

/**
 * 开放接口: 数据权限范围拦截器, called for each table of a statement with the range built so far
 */
public interface FilterSqlInterceptor {

    /**
     * @param serviceName     服务名
     * @param sqlId           statement id
     * @param userDetails     当前用户
     * @param table           表
     * @param permissionRange the range so far, may be null
     * @return the range that takes effect, may be null
     */
    PermissionRangeVO process(String serviceName, String sqlId, CustomUserDetails userDetails, Table table, PermissionRangeVO permissionRange);
}
