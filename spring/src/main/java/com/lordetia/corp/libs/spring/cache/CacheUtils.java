package com.lordetia.corp.libs.spring.cache;

import com.lordetia.corp.libs.util.reflection.ModifierFilter;
import com.lordetia.corp.libs.util.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCache;

public final class CacheUtils {

	/**
	 * Recuperar {@link ConcurrentMapCache}s a partir de una clase que almacena nombres de cache en variables {@link String}
	 * públicas estáticas.<br>
	 * 
	 * Ejemplo:
	 * 
	 * <pre>
	 * public class Caches {
	 * 	public static final String NEWS = "News";
	 * 	public static final String NOTICES = "Notices";
	 * }
	 * </pre>
	 */
	@SneakyThrows
	public static Set<ConcurrentMapCache> getCaches(final Class<?> nameContainerType) {
		final Set<ConcurrentMapCache> caches = new HashSet<>();

		// Only fields that pass the public/static/final modifier filter are used, and each one
		// yields a cache named by its value.
		final Set<Field> fields = ReflectionUtils.getMembers(nameContainerType, Field.class, new ModifierFilter(Modifier.PUBLIC, Modifier.STATIC,
				Modifier.FINAL));

		for (final Field field : fields) {
			// Static fields are read with a null instance. Any matching field that is not a String
			// fails the cast with ClassCastException.
			final String name = (String) field.get(null);
			final ConcurrentMapCache cache = new ConcurrentMapCache(name);
			caches.add(cache);
		}

		return caches;
	}

	/**
	 * Borrar todos los elementos de la caches de un CacheManager.
	 */
	public static void clearAll(final CacheManager cacheManager) {
		// This only empties entries; every cache stays registered with the manager.
		for (final String name : cacheManager.getCacheNames()) {
			final Cache cache = cacheManager.getCache(name);
			cache.clear();
		}
	}

	private CacheUtils() {
	}
}
