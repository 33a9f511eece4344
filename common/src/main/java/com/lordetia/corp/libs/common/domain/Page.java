package com.lordetia.corp.libs.common.domain;

import java.util.List;

/**
 * One page of results and the total count of elements over all pages.
 */
public interface Page<T> {

    List<T> getContent();

    /**
     * Counts the elements of all pages, not only those in getContent.
     */
    long getTotalElements();
}
