package com.lordetia.corp.libs.jpa.domain;

import com.lordetia.corp.libs.common.domain.Page;

import java.util.List;

import lombok.AllArgsConstructor;

/**
 * A Spring Data page seen as the common Page, without copying it.
 */
@AllArgsConstructor
public class SpringDataPageProxy<T> implements Page<T> {

    private final org.springframework.data.domain.Page<T> page;

    @Override
    public List<T> getContent() {
        // Both getters read the wrapped page on every call, so a null page fails at first use
        // rather than at construction.
        return page.getContent();
    }

    @Override
    public long getTotalElements() {
        return page.getTotalElements();
    }
}
