/*
 * Holds a bounded set of file-transfer connections for one configuration and leaves creating,
 * checking and closing them to subclasses. Connections move between three lists guarded by the
 * pool's monitor: free ones wait for reuse, handed-out ones sit in the active list, and unusable
 * or surplus ones are parked in a cache until a timer closes them. init fills the free list and
 * starts the free-list check timer. getConnection(long) waits for room under the active limit, and
 * release returns a connection and wakes waiters. The counter tracks every connection created and
 * not yet dropped, across all three lists.
 */
package org.torraro.boot.interfaces.infra.pool;

import io.pelnetro.core.exception.CommonException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 此类封装了文件传送通道池，可以初始化时预建立一定数量的连接，也可以while动态建立连接，同时实现了动态连接在使用后的归还操作，连接状态维护、不可用连接废弃
 * </p>
 *
 */
@Component
public abstract class FileConnectionPool implements IConnectionPool {

    /**
     * 日志对象
     */
    private static final Logger logger = LoggerFactory.getLogger(FileConnectionPool.class);

    /**
     * 连接池配置
     */
    protected HitfPoolConfiguration hitfPoolConfiguration;

    /**
     * <p>
     * 连接池是否活动状态
     * </p>
     */
    protected boolean isActive = false;
    /**
     * <p>
     * 连接池持有连接的总数量
     * </p>
     */
    protected AtomicInteger contActive = new AtomicInteger(0);

    /**
     * <p>
     * 空闲连接
     * </p>
     */
    protected List<Connection> freeConnection = new ArrayList<>();
    /**
     * <p>
     * 活动连接
     * </p>
     */
    protected List<Connection> activeConnection = new ArrayList<>();
    /**
     * <p>
     * 存放被废弃的连接的缓存
     * </p>
     */
    protected List<Connection> cacheConnection = new ArrayList<>();

    /**
     * 属性注入
     *
     * @param hitfPoolConfiguration 属性
     */
    @Autowired
    public void setHitfPoolConfiguration(HitfPoolConfiguration hitfPoolConfiguration) {
        this.hitfPoolConfiguration = hitfPoolConfiguration;
    }

    /**
     * <p>
     * 初始化连接池
     * </p>
     */
    public void init() {
        // Builds initConnections connections up front; a null from newConnection is skipped and
        // not counted. Any failure marks the pool inactive and is rethrown as a RuntimeException.
        try {
            for (int i = 0; i < hitfPoolConfiguration.getInitConnections(); i++) {
                Connection conn = newConnection();
                if (conn != null) {
                    freeConnection.add(conn);
                    contActive.incrementAndGet();
                }
            }
            // The flag is set before the check timer starts because each timer run cancels itself
            // when it finds the pool inactive.
            isActive = true;
            checkPool();
        } catch (Exception e) {
            isActive = false;
            throw new RuntimeException("Init Connections error:" + e);
        }
    }

    /**
     * 新建连接（由子类实现）
     *
     * @return 连接
     */
    abstract Connection newConnection();

    /**
     * 返回一个连接对象
     *
     * @return 连接
     */
    @Override
    public synchronized Connection getConnection(long timeout) {
        // A timeout of zero means the configured connection timeout is used instead; the value is
        // in milliseconds, since it is added to the current time below.
        if (0L == timeout) {
            timeout = hitfPoolConfiguration.getConnTimeOut();
        }
        Connection conn = null;
        try {
            logger.info("file connection poll contActive is {}", contActive);
            // The active list, not the total counter, decides whether a caller may take a
            // connection at once.
            if (activeConnection.size() < hitfPoolConfiguration.getMaxActiveConnections()) {
                conn = getConnection();
                logger.info("file connection poll contActive is {}, start get connection {}", contActive, Optional.ofNullable(conn).orElse(new Connection()));
            } else {
                // wait releases the monitor so release can run and call notifyAll. The loop
                // recomputes the remaining time after each wake-up because a woken thread may find
                // the list still full. Example: with a 3000 ms timeout and a wake-up after 1200 ms
                // with the list still full, it waits again for 1800 ms.
                long future = System.currentTimeMillis() + timeout;
                long remaining = timeout;
                while (activeConnection.size() >= hitfPoolConfiguration.getMaxActiveConnections() && remaining > 0) {
                    wait(remaining);
                    remaining = future - System.currentTimeMillis();
                }
                // If time ran out with the list still full, conn stays null and the validity check
                // below turns that into the failure exception; the same happens when
                // getConnection() finds the total cap reached.
                if (activeConnection.size() < hitfPoolConfiguration.getMaxActiveConnections()) {
                    conn = getConnection();
                }
            }
            if (!isValid(conn)) {
                logger.error("get connection failed, current active connection is  {}, but the max active connection is {}", activeConnection.size(), hitfPoolConfiguration.getMaxActiveConnections());
                throw new CommonException("get connection failed, the reason is active connection is not free");
            }
            activeConnection.add(conn);
            return conn;
        } catch (Exception e) {
            // CommonException passes through unchanged so its message is kept; any other
            // exception, including an InterruptedException from wait, is wrapped.
            if (e instanceof CommonException) {
                throw (CommonException) e;
            }
            logger.error("get connection failed, {}", e.toString());
            throw new CommonException(e);
        }
    }

    /**
     * <p>
     * 向连接池请求一个连接，动态创建连接实例
     * </p>
     *
     * @return 连接对象
     */
    public Connection getConnection() {
        // Has no lock of its own and relies on the monitor held by the synchronized
        // getConnection(long). A free connection is taken from the head of the list first. A new
        // one is created only while the counter is below maxActiveConnections plus maxConnections,
        // so with 5 and 3 at most 8 exist across all lists.
        Connection conn = null;
        if (freeConnection.size() > 0) {
            conn = freeConnection.get(0);
            freeConnection.remove(0);
        } else if (contActive.get() < (hitfPoolConfiguration.getMaxActiveConnections() + hitfPoolConfiguration.getMaxConnections())) {
            conn = newConnection();
            contActive.incrementAndGet();
        }
        // An unusable connection is stamped before it is parked because the cache timer subtracts
        // its last-use time, and it stays counted until that timer drops it. The recursive call
        // then tries the next free connection or a new one, and ends with a valid connection or
        // null.
        if (conn != null && !isValid(conn)) {
            conn.setLastUseDate(System.currentTimeMillis());
            cacheConnection.add(conn);
            conn = getConnection();
        }
        return conn;
    }

    /**
     * 向连接池中返回一个连接
     *
     * @param conn 当前连接
     */
    @Override
    public synchronized void release(Connection conn) {
        activeConnection.remove(conn);
        conn.setLastUseDate(System.currentTimeMillis());
        // A valid connection returns to the free list only while that list holds fewer than
        // maxConnections. Otherwise it is closed and parked in the cache, still counted.
        if (isValid(conn) && freeConnection.size() < hitfPoolConfiguration.getMaxConnections()) {
            conn.incrementUseCount();
            freeConnection.add(conn);
        } else {
            cacheConnection.add(conn);
            closeConn(conn);
            startCheckCacheConn();
        }
        // Wakes every thread waiting in getConnection(long); the call needs the monitor, which
        // this synchronized method holds.
        notifyAll();
    }

    /**
     * 关闭连接（由子类实现）
     *
     * @param conn 当前连接
     */
    abstract void closeConn(Connection conn);

    /**
     * 检查连接是否可用（由子类实现）
     *
     * @param conn 当前连接
     * @return boolean
     */
    abstract boolean isValid(Connection conn);

    /**
     * 关闭所有连接
     */
    @Override
    public abstract void destroy();

    /**
     * <p>
     * 定时检查空闲连接池是否有无效连接，有则移除
     * </p>
     */
    @Override
    public void checkPool() {
        // Each call creates its own Timer thread; the first run comes after lazyCheck, then one
        // every periodCheck milliseconds.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                logger.debug("poolName:{},freeConnection size:{},activeConnection size:{},cacheConnection size：{},total connection size:{}",
                        hitfPoolConfiguration.getPoolName(), freeConnection.size(), activeConnection.size(),
                        cacheConnection.size(), contActive);
                synchronized (FileConnectionPool.this) {
                    // Invalid free connections are dropped from both the list and the counter,
                    // which makes room under the total cap. Active and cached connections are not
                    // checked here.
                    freeConnection.removeIf(connection -> {
                        if (!isValid(connection)) {
                            contActive.decrementAndGet();
                            return true;
                        } else {
                            return false;
                        }
                    });
                }
                if (!isActive) {
                    timer.cancel();
                }
            }
        }, hitfPoolConfiguration.getLazyCheck(), hitfPoolConfiguration.getPeriodCheck());
    }

    /**
     * <p>
     * 定时检查缓存连接池是否存在可取消引用的连接
     * </p>
     */
    public void startCheckCacheConn() {
        // Started on every release that parks a connection. The timer cancels itself once the pool
        // is inactive or the cache is empty.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (FileConnectionPool.this) {
                    if (!isActive || CollectionUtils.isEmpty(cacheConnection)) {
                        timer.cancel();
                        return;
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("cacheConnection size is : {}", cacheConnection.size());
                    }
                    cacheConnection.removeIf(connection -> {
                        // A connection is closed and uncounted once the time since its stamped
                        // last use exceeds cacheTimeOut. Example: with a 60000 ms timeout, one
                        // parked 70000 ms ago is removed now, and one parked 30000 ms ago waits
                        // for a later run.
                        boolean flag = System.currentTimeMillis() - connection.getLastUseDate() > hitfPoolConfiguration.getCacheTimeOut();
                        if (flag) {
                            closeConn(connection);
                            contActive.decrementAndGet();
                        }
                        return flag;
                    });
                }
            }
        }, hitfPoolConfiguration.getLazyCheck(), hitfPoolConfiguration.getPeriodCheckCache());
    }
}
