/*
 * Collects reflected members by walking from the given type up through each superclass, asking
 * declared for that level's fields, methods or constructors and keeping the ones the filter
 * accepts. The LinkedHashSet keeps walk order, so the subclass's members come before its parents'.
 * Interfaces are never visited, because the loop follows only getSuperclass.
 */
package com.lordetia.corp.libs.util.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ReflectionUtils {

	/**
	 * The fields, methods or constructors (by memberType) declared by the type and its superclasses
	 * that the filter matches.
	 */
	public static <M extends Member> Set<M> getMembers(Class<?> type, Class<M> memberType, MemberFilter<? super M> filter) {
		Set<M> members = new LinkedHashSet<>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Member member : declared(c, memberType)) {
				M m = memberType.cast(member);
				if (filter.match(m)) {
					members.add(m);
				}
			}
		}
		return members;
	}

	private static List<? extends Member> declared(Class<?> c, Class<?> memberType) {
		if (memberType == Field.class) {
			return Arrays.asList(c.getDeclaredFields());
		} else if (memberType == Method.class) {
			return Arrays.asList(c.getDeclaredMethods());
		} else if (memberType == Constructor.class) {
			return Arrays.asList(c.getDeclaredConstructors());
		}
		// Member.class itself, or any type other than exactly Field, Method or Constructor, ends
		// here.
		throw new IllegalArgumentException("Unknown member type " + memberType);
	}

	private ReflectionUtils() {
	}
}
