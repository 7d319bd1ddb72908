/*
 * Holds file-transfer connection pool settings that Spring binds from configuration, each with a
 * default, and copies them into a HitfPoolConfiguration. Spring fills the fields through the
 * setters after construction. applyFileProperties therefore sees configured values only once
 * binding is done, and before that it copies the defaults. The pool name and pool type are the
 * only settings where a value already on the target is kept.
 */
package org.torraro.boot.interfaces.file.config;

import java.util.Optional;

import org.torraro.boot.interfaces.infra.pool.FileTransType;
import org.torraro.boot.interfaces.infra.pool.HitfPoolConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Bound from torraro.boot.interface.file.pool and copied into a HitfPoolConfiguration by
 * applyFileProperties.
 */
@Configuration
@ConfigurationProperties(prefix = "torraro.boot.interface.file.pool")
public class FilePoolProperties {

    /**
     * Has no default, so when neither this object nor the target supplies a name,
     * applyFileProperties leaves the target's name null.
     */
    private String poolName;

    /**
     * Stored as the enum constant's name string rather than as the enum, and used only as a
     * fallback when the target has no type.
     */
    private String poolType = FileTransType.SFTP.name();

    /**
     * The connection counts are copied without checking that minConnections ≤ initConnections ≤
     * maxConnections. The defaults 1, 2 and 10 keep that order.
     */
    private int minConnections = 1;

    private int maxConnections = 10;

    private int initConnections = 2;

    /**
     * The retry and connect times default to the plain literals 3000 and 5000, unlike the
     * multiplied timeouts below.
     */
    private long connRetryTime = 3000L;

    private long connTimeOut = 5000L;

    private String controlEncoding = "UTF-8";

    private int maxActiveConnections = 10;

    /**
     * 20 * 60 * 1000L = 1,200,000, which is 20 minutes if read as milliseconds. The L suffix makes
     * the final product a long.
     */
    private long connectionTimeOut = 20 * 60 * 1000L;

    /**
     * Unlike the other timeouts this is an int: 20 * 1000 = 20,000.
     */
    private int soTimeout = 20 * 1000;

    /**
     * 5 * 60 * 1000L = 300,000.
     */
    private long cacheTimeOut = 5 * 60 * 1000L;

    /**
     * Binds as current-connection, because Spring binds through the setter setCurrentConnection
     * and not through the field name.
     */
    private boolean isCurrentConnection = true;

    /**
     * Off by default, and binds as check-pool for the same setter-naming reason.
     */
    private boolean isCheckPool = false;

    /**
     * lazyCheck and periodCheck both default to 1 * 60 * 1000L = 60,000, and periodCheckCache
     * defaults to twice that, 120,000.
     */
    private long lazyCheck = 1 * 60 * 1000L;

    private long periodCheck = 1 * 60 * 1000L;

    private long periodCheckCache = 2 * 60 * 1000L;

    /**
     * Free text that is copied as given; nothing here limits it to particular modes.
     */
    private String ftpMode = "passive";

    /**
     * A boxed Integer, so unlike the primitive fields it can be bound to null and is then copied
     * to the target as null.
     */
    private Integer fileType = 2;

    /**
     * Copies every setting onto the target. For poolName and poolType the target's own value wins,
     * and this one fills in only when the target's is null, so a pool is stored under the name its
     * caller looks it up by. All other fields overwrite the target unconditionally, defaults
     * included.
     */
    public void applyFileProperties(HitfPoolConfiguration hitfPoolConfiguration) {
        // Example: a target name "inbound" with a property name "default" stays "inbound", while a
        // null target name becomes "default".
        hitfPoolConfiguration.setPoolName(Optional.ofNullable(hitfPoolConfiguration.getPoolName()).orElse(this.getPoolName()));
        hitfPoolConfiguration.setPoolType(Optional.ofNullable(hitfPoolConfiguration.getPoolType()).orElse(this.getPoolType()));
        // From here on the target's earlier values are discarded. A target prepared with
        // maxConnections 5 ends with 10 unless this object was configured otherwise.
        hitfPoolConfiguration.setMinConnections(this.getMinConnections());
        hitfPoolConfiguration.setMaxConnections(this.getMaxConnections());
        hitfPoolConfiguration.setInitConnections(this.getInitConnections());
        hitfPoolConfiguration.setConnRetryTime(this.getConnRetryTime());
        hitfPoolConfiguration.setConnTimeOut(this.getConnTimeOut());
        hitfPoolConfiguration.setControlEncoding(this.getControlEncoding());
        hitfPoolConfiguration.setMaxActiveConnections(this.getMaxActiveConnections());
        hitfPoolConfiguration.setConnectionTimeOut(this.getConnectionTimeOut());
        hitfPoolConfiguration.setSoTimeout(this.getSoTimeout());
        hitfPoolConfiguration.setCacheTimeOut(this.getCacheTimeOut());
        hitfPoolConfiguration.setCurrentConnection(this.isCurrentConnection());
        hitfPoolConfiguration.setCheckPool(this.isCheckPool());
        hitfPoolConfiguration.setLazyCheck(this.getLazyCheck());
        hitfPoolConfiguration.setPeriodCheck(this.getPeriodCheck());
        hitfPoolConfiguration.setPeriodCheckCache(this.getPeriodCheckCache());
        hitfPoolConfiguration.setFtpMode(this.getFtpMode());
        hitfPoolConfiguration.setFileType(this.getFileType());
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public String getPoolType() {
        return poolType;
    }

    public void setPoolType(String poolType) {
        this.poolType = poolType;
    }

    public int getMinConnections() {
        return minConnections;
    }

    public void setMinConnections(int minConnections) {
        this.minConnections = minConnections;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public int getInitConnections() {
        return initConnections;
    }

    public void setInitConnections(int initConnections) {
        this.initConnections = initConnections;
    }

    public long getConnRetryTime() {
        return connRetryTime;
    }

    public void setConnRetryTime(long connRetryTime) {
        this.connRetryTime = connRetryTime;
    }

    public long getConnTimeOut() {
        return connTimeOut;
    }

    public void setConnTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
    }

    public String getControlEncoding() {
        return controlEncoding;
    }

    public void setControlEncoding(String controlEncoding) {
        this.controlEncoding = controlEncoding;
    }

    public int getMaxActiveConnections() {
        return maxActiveConnections;
    }

    public void setMaxActiveConnections(int maxActiveConnections) {
        this.maxActiveConnections = maxActiveConnections;
    }

    public long getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public void setConnectionTimeOut(long connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public long getCacheTimeOut() {
        return cacheTimeOut;
    }

    public void setCacheTimeOut(long cacheTimeOut) {
        this.cacheTimeOut = cacheTimeOut;
    }

    public boolean isCurrentConnection() {
        return isCurrentConnection;
    }

    public void setCurrentConnection(boolean currentConnection) {
        isCurrentConnection = currentConnection;
    }

    public boolean isCheckPool() {
        return isCheckPool;
    }

    public void setCheckPool(boolean checkPool) {
        isCheckPool = checkPool;
    }

    public long getLazyCheck() {
        return lazyCheck;
    }

    public void setLazyCheck(long lazyCheck) {
        this.lazyCheck = lazyCheck;
    }

    public long getPeriodCheck() {
        return periodCheck;
    }

    public void setPeriodCheck(long periodCheck) {
        this.periodCheck = periodCheck;
    }

    public long getPeriodCheckCache() {
        return periodCheckCache;
    }

    public void setPeriodCheckCache(long periodCheckCache) {
        this.periodCheckCache = periodCheckCache;
    }

    public String getFtpMode() {
        return ftpMode;
    }

    public void setFtpMode(String ftpMode) {
        this.ftpMode = ftpMode;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    @Override
    public String toString() {
        // Lists every field, with the pool name and type as bound here, not as resolved against a
        // target.
        return "FilePoolProperties{" +
                "poolName='" + poolName + '\'' +
                ", poolType='" + poolType + '\'' +
                ", minConnections=" + minConnections +
                ", maxConnections=" + maxConnections +
                ", initConnections=" + initConnections +
                ", connRetryTime=" + connRetryTime +
                ", connTimeOut=" + connTimeOut +
                ", controlEncoding='" + controlEncoding + '\'' +
                ", maxActiveConnections=" + maxActiveConnections +
                ", connectionTimeOut=" + connectionTimeOut +
                ", soTimeout=" + soTimeout +
                ", cacheTimeOut=" + cacheTimeOut +
                ", isCurrentConnection=" + isCurrentConnection +
                ", isCheckPool=" + isCheckPool +
                ", lazyCheck=" + lazyCheck +
                ", periodCheck=" + periodCheck +
                ", periodCheckCache=" + periodCheckCache +
                ", ftpMode='" + ftpMode + '\'' +
                ", fileType=" + fileType +
                '}';
    }
}
