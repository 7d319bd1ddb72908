package org.torraro.boot.platform.data.permission.builder;

public class PermissionSqlContext {

    /**
     * This is a per-thread flag; when it has not been set it reads back as null, not false.
     */
    private static final ThreadLocal<Boolean> SKIP_FLAG = new ThreadLocal<>();

    /**
     * 设置 是否跳过 flag
     * @param flag true, 忽略
     */
    public static void setSkipFlag(Boolean flag) {
        SKIP_FLAG.set(flag);
    }

    /**
     * 获取跳过 标志
     * @return 是否跳过
     */
    public static Boolean getSkipFlag() {
        return SKIP_FLAG.get();
    }

    /**
     * Call this when the unit of work ends, so a pooled thread does not carry the flag into the
     * next request.
     */
    public static void cleanContext() {
        SKIP_FLAG.remove();
    }

}
