package org.torraro.boot.interfaces.infra.pool;

public interface IConnectionPool {

    /**
     * 连接池初始化
     *
     * @param configuration 配置
     * @return IConnectionPool
     */
    Object initPool(HitfPoolConfiguration configuration);



    /**
     * 获取连接
     *
     * @param timeout 超时时间（单位毫秒）
     */
    Connection getConnection(long timeout);

    /**
     * 释放连接
     *
     * @param conn 连接
     */
    void release(Connection conn);

    /**
     * 摧毁连接池，释放所有资源
     */
    void destroy();

    /**
     * 检查连接池
     */
    void checkPool();

    /**
     * 返回连接池类型
     */
    String type();
}
