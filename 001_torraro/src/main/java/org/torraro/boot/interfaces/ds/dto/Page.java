/*
 * Holds a page number and size, defaulting to page 1 of 10, and keeps one Page per thread in a
 * ThreadLocal.
 */
package org.torraro.boot.interfaces.ds.dto;

import lombok.Builder;

/**
 * 分页信息
 */
@Builder
public class Page {

    /**
     * get returns null on a thread that never called set or has called remove. Call remove after
     * use on pooled threads so a later task does not see this one's page.
     */
    private static final ThreadLocal<Page> LOCAL_PAGE = new ThreadLocal<>();

    private int pageNum = 1;
    private int pageSize = 10;

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageNum(final int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(final int pageSize) {
        this.pageSize = pageSize;
    }

    public Page() {
    }

    public Page(final int pageNum, final int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    public static void remove() {
        LOCAL_PAGE.remove();
    }

    public static Page get() {
        return LOCAL_PAGE.get();
    }

    public static void set(Page page) {
        LOCAL_PAGE.set(page);
    }
}
