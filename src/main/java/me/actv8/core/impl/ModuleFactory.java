package me.actv8.core.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import me.actv8.core.util.CLog;

import module.MediaPool.MediaPoolInterface;
import module.Trigger.TriggerInterface;

public final class ModuleFactory {

	private static final String TAG = ModuleFactory.class.getSimpleName();

	// Log tag with the line number of the calling code
	private static String TAG() {
		return TAG + StringDecoder.decode("") + Thread.currentThread().getStackTrace()[3].getLineNumber();
	}

	private List<String> triggerClass = new ArrayList<String>();
	private List<String> comClass = new ArrayList<String>();
	private String mediaPoolClass = StringDecoder.decode("");
	private String sessionManagerClass = StringDecoder.decode("");

	private static ModuleFactory me = null;
	
	private HashMap<String, HashMap<String, String>> params = null;

	public static ModuleFactory getInstance() {
		if (me == null) {
			me = new ModuleFactory();
		}
		return me;
	}

	public void init(Context context) {
		triggerClass.add(StringDecoder.decode(""));
		comClass.add(StringDecoder.decode(""));
		mediaPoolClass = StringDecoder.decode("");
		sessionManagerClass = StringDecoder.decode("");
	}

	public Object getSessionModule() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		try {
			String className = sessionManagerClass.replace(StringDecoder.decode(""), "");
			className = className.replace(StringDecoder.decode(""), "");
			CLog.i(TAG(), className);
			Class<?> clazz = Class.forName(className);
			return clazz.newInstance();
		} catch (ClassNotFoundException e) {
			CLog.e(StringDecoder.decode(""), Log.getStackTraceString(e));
			throw e;
		} catch (InstantiationException e) {
			CLog.e(StringDecoder.decode(""), Log.getStackTraceString(e));
			throw e;
		} catch (IllegalAccessException e) {
			CLog.e(StringDecoder.decode(""), Log.getStackTraceString(e));
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	public MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> getMediaPoolModule() throws IllegalAccessException,
			InstantiationException, ClassNotFoundException {
		try {
			String className = mediaPoolClass.replace(StringDecoder.decode(""), "");
			className = className.replace(StringDecoder.decode(""), "");
			CLog.i(TAG(), className);
			Class<?> clazz = Class.forName(className);
			return (MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>>) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			CLog.e(StringDecoder.decode(""), Log.getStackTraceString(e));
			throw e;
		} catch (InstantiationException e) {
			CLog.e(StringDecoder.decode(""), Log.getStackTraceString(e));
			throw e;
		} catch (IllegalAccessException e) {
			CLog.e(StringDecoder.decode(""), Log.getStackTraceString(e));
			throw e;
		}
	}

	public Collection<? extends TriggerInterface> getTriggerModule() {
		ArrayList<TriggerInterface> tModule = new ArrayList<TriggerInterface>();

		return tModule;
	}

	public SMCore getSMModule() {
		return new SMCore();
	}
}
