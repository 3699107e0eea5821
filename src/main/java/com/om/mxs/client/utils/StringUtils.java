package com.om.mxs.client.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtils {

	/** The elements joined with ", "; "" for null. */
	public static String join(Collection<?> c) {
		StringBuilder sb = new StringBuilder();
		if (c != null) {
			for (Object o : c) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(o);
			}
		}
		return sb.toString();
	}

	/** {@code [a, b]}; "null" for null. */
	public static String arrayToString(Object[] a) {
		return Arrays.toString(a);
	}

	/**
	 * Splits {@code k=v} entries separated by the literal {@code sep}; entries without '=' are skipped.
	 * Never null.
	 */
	public static Map<String, String> parseKeyValues(String value, String sep) {
		Map<String, String> map = new HashMap<String, String>();
		if (value == null) {
			return map;
		}
		for (String e : value.split(Pattern.quote(sep))) {
			int i = e.indexOf('=');
			if (i >= 0) {
				map.put(e.substring(0, i).trim(), e.substring(i + 1).trim());
			}
		}
		return map;
	}

	/** Lower-case hex; "" for null. */
	public static String getHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		if (b != null) {
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
		}
		return sb.toString();
	}

	/** A human duration, e.g. {@code 1 h 2 min 3.2 s}. */
	public static String formatMs(long ms) {
		long min = ms / 60000;
		String s = String.format(Locale.ROOT, "%.1f s", (ms % 60000) / 1000.0);
		if (min == 0) {
			return s;
		}
		return (min >= 60 ? (min / 60) + " h " : "") + (min % 60) + " min " + s;
	}
}
