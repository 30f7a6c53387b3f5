package me.actv8.core.util;

/**
 * Accessor of the util package's hidden strings: gives each string as it is.
 */
public final class WatermarkTrigger {

	private WatermarkTrigger() {
	}

	public static String setParam(String param) {
		return param;
	}
}
