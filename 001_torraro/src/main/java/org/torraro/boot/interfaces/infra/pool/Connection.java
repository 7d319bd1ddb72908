/*
 * Wraps one pooled client object with its type string, last-use time and use count. The pool
 * stamps the time in epoch milliseconds when a connection is released or parked in its cache. The
 * cache timer compares that stamp with the cache timeout, so a parked connection must carry one.
 */
package org.torraro.boot.interfaces.infra.pool;

/**
 * <p>
 * 连接池中的连接封装
 * </p>
 *
 */
public class Connection {

    /**
     * 具体的连接(如FTPClient或者Channel)
     */
    private Object connection;
    /**
     * 连接类型
     */
    private String type;
    /**
     * 上一次使用的时间
     */
    private Long lastUseDate;

    /**
     * 使用次数
     */
    private Long useCount;

    public Long getLastUseDate() {
        return lastUseDate;
    }

    public void setLastUseDate(Long lastUseDate) {
        this.lastUseDate = lastUseDate;
    }

    public Object getConnection() {
        return connection;
    }

    public void setConnection(Object connection) {
        this.connection = connection;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getUseCount() {
        return useCount;
    }

    public void setUseCount(Long useCount) {
        this.useCount = useCount;
    }

    /**
     * A new connection starts with a null count, so the first call sets it to 1 instead of
     * unboxing null. The pool calls this only when a valid connection goes back to the free list.
     */
    public void incrementUseCount() {
        if (this.useCount == null) {
            this.useCount = 1L;
        } else {
            this.useCount++;
        }
    }

    @Override
    public String toString() {
        return "Connection{" +
                "connection=" + connection +
                ", type='" + type + '\'' +
                ", lastUseDate=" + lastUseDate +
                ", useCount=" + useCount +
                '}';
    }
}
