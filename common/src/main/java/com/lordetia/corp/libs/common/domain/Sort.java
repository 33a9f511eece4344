/*
 * Wraps the given list of Order criteria and iterates it directly, so criteria come out in list
 * order.
 */
package com.lordetia.corp.libs.common.domain;

import java.util.Iterator;
import java.util.List;

import lombok.AllArgsConstructor;

/**
 * Sort criteria, iterated in the order given.
 */
@AllArgsConstructor
public class Sort implements Iterable<Order> {
    private final List<Order> orders;

    @Override
    public Iterator<Order> iterator() {
        return orders.iterator();
    }
}
