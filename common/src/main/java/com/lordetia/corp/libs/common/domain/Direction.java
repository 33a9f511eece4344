/*
 * The two sort directions an Order or OrderTransfer can carry: ascending or descending.
 */
package com.lordetia.corp.libs.common.domain;

public enum Direction {
    ASC, DESC
}
