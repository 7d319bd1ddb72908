package io.pelnetro.core.domain;

/**
 * Stand-in for the framework's page position: page number (from 0) and page size.
 */
public class PageInfo {

    private final int page;
    private final int size;

    public PageInfo(int page, int size) {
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
