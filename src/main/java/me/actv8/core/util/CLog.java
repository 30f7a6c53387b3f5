/*
 * Routes log messages either to five static two-String methods found by reflection or, if that
 * lookup fails, to the console. Each level method returns at once unless A8DataDic.isDebugActive
 * is true, and it calls init on first use. init fills the shared static handles and the isInit and
 * oneArg flags. Failures while invoking a handle are printed as stack traces and are not passed to
 * the caller.
 */
package me.actv8.core.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CLog {
	static Method info;
	static Method verbose;
	static Method debug;
	static Method warning;
	static Method error;
	/**
	 * Set even when the lookup fails, so init is not tried again and the console path stays in
	 * use.
	 */
	static boolean isInit = false;
	static boolean oneArg = false;

	// Resolves the logging methods by reflection; falls back to the console if that fails
	public static void init() {
		Class<?> cls = null;
		try {
			// If the class or any method is missing, the handles found before the failure stay
			// assigned, but oneArg makes every level ignore them.
			cls = Class.forName(WatermarkTrigger.setParam(""));
			info = cls.getMethod(WatermarkTrigger.setParam(""), String.class, String.class);
			verbose = cls.getMethod(WatermarkTrigger.setParam(""), String.class, String.class);
			debug = cls.getMethod(WatermarkTrigger.setParam(""), String.class, String.class);
			warning = cls.getMethod(WatermarkTrigger.setParam(""), String.class, String.class);
			error = cls.getMethod(WatermarkTrigger.setParam(""), String.class, String.class);
		} catch (Exception e) {
			System.err.println(WatermarkTrigger.setParam("") + e.getLocalizedMessage());
			oneArg = true;
		}
		isInit = true;
	}

	private CLog() {

	};

	public static void i(String tag, String msg) {

		// Checked before init, so with debugging off no reflection ever runs.
		if (A8DataDic.isDebugActive == false)
			return;
		if (!isInit)
			init();
		try {
			// The handle is invoked with a null receiver, so the looked-up method must be static.
			if (oneArg)
				System.out.println(tag + WatermarkTrigger.setParam("") + msg);
			else
				info.invoke(null, tag, msg);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public static void d(String tag, String msg) {
		if (A8DataDic.isDebugActive == false)
			return;
		if (!isInit)
			init();
		try {
			if (oneArg)
				System.out.println(tag + WatermarkTrigger.setParam("") + msg);
			else
				debug.invoke(null, tag, msg);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public static void v(String tag, String msg) {
		if (A8DataDic.isDebugActive == false)
			return;
		if (!isInit)
			init();
		try {
			if (oneArg)
				System.out.println(tag + WatermarkTrigger.setParam("") + msg);
			else
				verbose.invoke(null, tag, msg);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public static void w(String tag, String msg) {
		if (A8DataDic.isDebugActive == false)
			return;
		if (!isInit)
			init();
		try {
			if (oneArg)
				System.out.println(tag + WatermarkTrigger.setParam("") + msg);
			else
				warning.invoke(null, tag, msg);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public static void e(String tag, String msg) {
		if (A8DataDic.isDebugActive == false)
			return;
		if (!isInit)
			init();
		try {
			// Unlike the other levels, the fallback for errors writes to System.err.
			if (oneArg)
				System.err.println(tag + WatermarkTrigger.setParam("") + msg);
			else
				error.invoke(null, tag, msg);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
