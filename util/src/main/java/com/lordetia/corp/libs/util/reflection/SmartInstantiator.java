package com.lordetia.corp.libs.util.reflection;

import java.lang.reflect.Constructor;

import lombok.SneakyThrows;

/**
 * Creates an instance through the public constructor that takes the most parameters which the
 * given arguments fill by type, each argument used once, in any order.
 */
public final class SmartInstantiator {

	@SneakyThrows
	public static <T> T newInstance(Class<T> type, Object... args) {
		Constructor<?> best = null;
		Object[] bestArgs = null;
		for (Constructor<?> constructor : type.getConstructors()) {
			Object[] filled = fill(constructor.getParameterTypes(), args);
			// Only a strictly longer fill replaces the best, so among equal lengths the first
			// constructor wins, and getConstructors gives no fixed order.
			if (filled != null && (best == null || filled.length > bestArgs.length)) {
				best = constructor;
				bestArgs = filled;
			}
		}
		if (best == null) {
			throw new NoSuchMethodException("No public constructor of " + type.getName() + " takes those arguments");
		}
		// Arguments left over are ignored. A constructor that throws reaches the caller as an
		// unchecked InvocationTargetException.
		return type.cast(best.newInstance(bestArgs));
	}

	private static Object[] fill(Class<?>[] parameterTypes, Object[] args) {
		Object[] filled = new Object[parameterTypes.length];
		boolean[] used = new boolean[args.length];
		for (int p = 0; p < parameterTypes.length; p++) {
			int a = 0;
			// Each parameter takes the first unused argument of its type. Example: parameters
			// (Object, String) with arguments ("a", 1) fail, since Object takes "a". A null
			// argument or a primitive parameter never matches.
			while (a < args.length && (used[a] || !parameterTypes[p].isInstance(args[a]))) {
				a++;
			}
			if (a == args.length) {
				return null;
			}
			used[a] = true;
			filled[p] = args[a];
		}
		return filled;
	}

	private SmartInstantiator() {
	}
}
