/*
 * Predicate over reflected members: match returns true to accept one.
 */
package com.lordetia.corp.libs.util.reflection;

import java.lang.reflect.Member;

public interface MemberFilter<T extends Member> {

	public boolean match(T member);
}
