/*
 * Immutable Page that keeps one page's elements with the number, size and sort that selected them,
 * plus the total over all pages.
 */
package com.lordetia.corp.libs.common.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SimplePage<T> implements Page<T> {
    private final List<T> content;
    private final int pageNumber;
    private final int pageSize;
    private final long totalElements;
    private final Sort sort;
}
