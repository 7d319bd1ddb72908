package io.pelnetro.mybatis.pagehelper.domain;

/**
 * Stand-in for the persistence layer's page request: page number (from 0) and page size.
 */
public class PageRequest {

    private int page;
    private int size;

    public PageRequest() {
        this(0, 10);
    }

    public PageRequest(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
