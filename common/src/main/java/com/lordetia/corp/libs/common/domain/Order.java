package com.lordetia.corp.libs.common.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One sort criterion: a property and its direction.
 */
@Getter
@AllArgsConstructor
public class Order {
    /**
     * The generated constructor takes the direction first, then the property, following field
     * order.
     */
    private final Direction direction;
    private final String property;
}
