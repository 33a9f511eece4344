package com.lordetia.corp.libs.util.string;

import java.text.Normalizer;

public final class StringUtils {

	/**
	 * Upper case without accents or other diacritics, for comparing text as the filters do: "José" gives "JOSE".
	 */
	public static String normalize(String value) {
		if (value == null) {
			return null;
		}
		// NFD splits "é" into "e" plus a combining mark, which \p{M} then removes.
		return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();
	}

	private StringUtils() {
	}
}
