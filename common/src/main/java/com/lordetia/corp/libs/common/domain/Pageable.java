/*
 * Requests one page by zero-based number and size, optionally with sort criteria. getOffset turns
 * the request into the index of the page's first element.
 */
package com.lordetia.corp.libs.common.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A page request; pages are numbered from 0.
 */
@Getter
@AllArgsConstructor
public class Pageable {
    private final int pageNumber;
    private final int pageSize;
    private final Sort sort;

    public Pageable(int pageNumber, int pageSize) {
        this(pageNumber, pageSize, null);
    }

    public int getOffset() {
        // Page 2 of size 20 gives 2 * 20 = 40.
        return pageNumber * pageSize;
    }
}
