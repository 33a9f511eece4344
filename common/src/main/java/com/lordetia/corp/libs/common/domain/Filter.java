/*
 * Describes one query condition as plain data: a field path, a value to compare with, the kind of
 * comparison and a negation flag. The three-argument constructor leaves the flag false.
 */
package com.lordetia.corp.libs.common.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A condition on a (dotted) field; not negates it.
 */
@Getter
@AllArgsConstructor
public class Filter {

    public enum Condition {
        EMPTY, EMPTY_LIST, EQUALS, DATE_EQUALS, NOT_EQUALS, STARTS_WITH, ENDS_WITH, CONTAINS, GE, GT, LE, LT, IN,
        MEMBER_OF, NOT_IN, IS_NOT_NULL, IS_NULL, BETWEEN
    }

    private final String field;
    private final Object value;
    private final Condition condition;
    private final boolean not;

    public Filter(String field, Object value, Condition condition) {
        this(field, value, condition, false);
    }
}
