/*
 * Generic identifier contract; constants name the id property and its getter.
 */
package com.lordetia.corp.libs.common.domain;

public interface Identifiable<T> {
    String ID_PROPERTY = "id";
    String ID_METHOD = "getId";

    T getId();
}
