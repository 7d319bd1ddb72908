package io.pelnetro.mybatis.pagehelper.domain;

/**
 * Stand-in for the persistence layer's page request: page number (from 0) and page size.
 */
public class PageRequest {

    private final int page;
    private final int size;

    public PageRequest(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }
}
