/*
 * Holds two values fixed at construction, read through Lombok-generated getFirst and getSecond.
 */
package com.lordetia.corp.libs.util.container;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Pair<F, S> {
	private final F first;
	private final S second;
}
