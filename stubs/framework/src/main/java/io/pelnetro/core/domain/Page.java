/*
 * Holds one page of results; the three-argument constructor rounds up for totalPages, so 21 items
 * at size 10 give 3, and any size of 0 or less gives 1.
 */
package io.pelnetro.core.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's page of results, read and written as JSON
 * ({@code {"content":[...],"totalElements":n,"totalPages":p,"number":i,"size":s}}).
 */
public class Page<T> {

    private List<T> content = new ArrayList<>();
    private long totalElements;
    private int totalPages;
    private int number;
    private int size;

    public Page() {
    }

    public Page(List<T> content, PageInfo pageInfo, long total) {
        this.content = content;
        this.totalElements = total;
        this.number = pageInfo.getPage();
        this.size = pageInfo.getSize();
        this.totalPages = size <= 0 ? 1 : (int) ((total + size - 1) / size);
    }

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }

    public long getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(long totalElements) {
        this.totalElements = totalElements;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
