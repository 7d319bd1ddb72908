/*
 * Keeps one live pool per pool name and routes connection requests and returns to it. load
 * compares each configuration with the last one stored under its name. A new name gets a pool
 * built by the registered pool bean of the configuration's type, a changed configuration replaces
 * the old pool, and an equal one is left alone. Pool instances are stored as Object and cast back
 * to IConnectionPool on lookup.
 */
package org.torraro.boot.interfaces.infra.pool;

import io.pelnetro.core.exception.CommonException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Configuration
@Component
public class FileConnectionPoolManager {

    /**
     * 日志对象
     */
    private static final Logger logger = LoggerFactory.getLogger(FileConnectionPoolManager.class);

    /**
     * 扫包
     */
    @Autowired
    private HitfPoolBeanPostProcessor poolBeanPostProcessor;

    /**
     * 存取连接池列表
     */
    private final Map<String, Object> pools = new ConcurrentHashMap<>();
    /**
     * 存放连接池的旧配置信息
     */
    private final Map<String, HitfPoolConfiguration> oldProperties = new ConcurrentHashMap<>();

    /**
     * 加载更新连接池信息
     *
     * @param hitfPoolConfigurationList hitfPoolConfigurationList
     */
    public synchronized void load(List<HitfPoolConfiguration> hitfPoolConfigurationList) {
        // Pools missing from the list are left as they are: each call loads its own pool alone.
        if (CollectionUtils.isNotEmpty(hitfPoolConfigurationList)) {
            for (int i = 0; i < hitfPoolConfigurationList.size(); i++) {
                HitfPoolConfiguration hitfPoolConfiguration = hitfPoolConfigurationList.get(i);
                // Configurations are matched by poolName, so two entries with one name in a list
                // are applied in order, and the later one replaces the earlier pool if they
                // differ.
                HitfPoolConfiguration hitfPoolConfigurationOld = oldProperties.get(hitfPoolConfiguration.getPoolName());
                if (null == hitfPoolConfigurationOld) {
                    IConnectionPool connectionPool = poolBeanPostProcessor.getConnectionPool(hitfPoolConfiguration);
                    if (connectionPool != null) {
                        // initPool returns a fresh pool built from this configuration, and the
                        // registered bean serves only as its factory. The configuration is
                        // recorded only on success, so a later load with the same configuration
                        // tries again after an unknown pool type. An exception from initPool
                        // leaves the rest of the list unloaded.
                        pools.put(hitfPoolConfiguration.getPoolName(), connectionPool.initPool(hitfPoolConfiguration));
                        oldProperties.put(hitfPoolConfiguration.getPoolName(), hitfPoolConfiguration);
                    } else {
                        logger.error("pool manager load pool:{} fail", hitfPoolConfiguration.getPoolName());
                    }
                } else if (!hitfPoolConfiguration.equals(hitfPoolConfigurationOld)) {
                    // The old pool is destroyed and removed before the new one is built. If no
                    // pool type matches, getConnection for this name then fails, yet the new
                    // configuration is still recorded below.
                    this.destroy(hitfPoolConfigurationOld.getPoolName());
                    IConnectionPool connectionPool = poolBeanPostProcessor.getConnectionPool(hitfPoolConfiguration);
                    if (connectionPool != null) {
                        pools.put(hitfPoolConfiguration.getPoolName(), connectionPool.initPool(hitfPoolConfiguration));
                    } else {
                        logger.error("pool manager load pool:{} fail", hitfPoolConfiguration.getPoolName());
                    }
                    oldProperties.put(hitfPoolConfiguration.getPoolName(), hitfPoolConfiguration);
                }
            }
        }
    }

    /**
     * 根据连接池名取得一个连接实例
     *
     * @param poolName 连接池名
     * @return DistributedConnection分布式连接对象
     */
    public Connection getConnection(String poolName, long timeOut) {
        Connection conn = null;
        // An unknown name is an error here, while close ignores one.
        if (pools.size() > 0 && pools.containsKey(poolName)) {
            conn = this.getPool(poolName).getConnection(timeOut);
        } else {
            logger.error("Error:Can't find this connection pool:{}", poolName);
            throw new CommonException("get connection failed");
        }
        return conn;
    }

    /**
     * 连接使用完毕清理动作，将连接归还至缓存池
     *
     * @param poolName poolName
     * @param conn     conn
     */
    public void close(String poolName, Connection conn) {
        // For a pool that was removed or never loaded, the call does nothing with the connection.
        IConnectionPool pool = getPool(poolName);
        if (pool != null) {
            pool.release(conn);
        }
    }

    /**
     * 根据连接池名销毁连接池
     *
     * @param poolName poolName
     */
    public void destroy(String poolName) {
        // Errors from the pool's own destroy are logged and swallowed, and the pool then stays in
        // the map because removal comes after destroy.
        try {
            IConnectionPool pool = getPool(poolName);
            if (pool != null) {
                pool.destroy();
                pools.remove(poolName);
            }
        } catch (Exception e) {
            logger.error("destroy pool has error, the pool name is {}", poolName);
        }
    }

    /**
     * 根据连接池名获取连接池
     *
     * @param poolName poolName
     * @return IConnectionPool
     */
    public IConnectionPool getPool(String poolName) {
        IConnectionPool pool = null;
        if (pools.size() > 0) {
            pool = (IConnectionPool) pools.get(poolName);
        }
        return pool;
    }
}
