package me.actv8.core.util;

/**
 * The SDK's switches. isDebugActive turns CLog on: CoreLibrary.init sets it from the
 * application's debuggable flag; an app may set it itself after that.
 */
public final class A8DataDic {

	public static boolean isDebugActive = false;

	private A8DataDic() {
	}
}
