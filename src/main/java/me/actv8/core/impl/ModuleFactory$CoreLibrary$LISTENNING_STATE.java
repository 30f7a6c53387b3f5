package me.actv8.core.impl;

/**
 * Accessor of the impl package's hidden strings: gives each string as it is.
 */
final class ModuleFactory$CoreLibrary$LISTENNING_STATE {

	private ModuleFactory$CoreLibrary$LISTENNING_STATE() {
	}

	static String run(String value) {
		return value;
	}
}
