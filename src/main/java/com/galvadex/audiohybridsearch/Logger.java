/*
 * Singleton debug logger that, when enabled, sends each message to logcat and to a log file in the
 * external storage root named after the package, prefixed with the calling class, method, line and
 * thread. The file gets a header of app and device details each time it is (re)created, and is
 * recreated once it grows past the size limit. Construction also installs the instance as the
 * default uncaught exception handler, which records the crash, renames the file with a UTC
 * timestamp and forwards the exception to the previous handler. The first instance(Context,
 * boolean) call fixes the debug flag until restart(); with it off, the public methods do nothing.
 */
package com.galvadex.audiohybridsearch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Logger implements Thread.UncaughtExceptionHandler
{
	private final static String THIS_NAME = Logger.class.getName();
	private final static String MESSAGE_FORMAT = "[%s; %s(%s)]: %s";
	private final static String CLASS_LOCATION_FORMAT = "%s.%s:%s";
	private final static String EMPTY_STRING = "";
	/**
	 * Set to the package name by the constructor; used as the logcat tag and as the prefix of log
	 * file names.
	 */
	private static String TAG;

	private static Logger self;
	private File LOGFILE;

	/**
	 * Byte size above which the next write deletes the log file and starts it afresh.
	 */
	private static final int SIZE_LIMIT = 1000000;
	/**
	 * Null until the first instance(Context, boolean) call; that first value sticks until
	 * restart().
	 */
	private static Boolean isDebug = null;
	/**
	 * Starts true, so the first record written in a process is preceded by the header block.
	 */
	private boolean needToHead = true;

	private Context context = null;
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	private BufferedWriter bw = null;

	private static String URL = "http://logs.example/";

	// for logger records
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

	/**
	 * context and LOGFILE must be assigned before the first info() call below, because info()
	 * reads both.
	 */
	private Logger(Context c)
	{
		if (isDebug)
		{
			context = c;

			String LOGFILE_NAME;
			TAG = context.getPackageName();

			LOGFILE_NAME = TAG + ".log";
			LOGFILE = new File(Environment.getExternalStorageDirectory() + File.separator + LOGFILE_NAME);

			try
			{
				if (!LOGFILE.exists()) LOGFILE.createNewFile();
			}
			catch (IOException e)
			{
				Log.e("LOGGER", "Log file create error: " + e.getLocalizedMessage());
			}

			// fetch out last Excpetion handler to exist
			defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			if (defaultExceptionHandler != null) info("current handler class = " + defaultExceptionHandler.getClass().getName());

			// set new handler Logger.uncaughtException
			if (!(defaultExceptionHandler instanceof Logger))
			{
				// When the default handler is already a Logger, for example one left registered by
				// restart(), this instance only keeps it as the forwarding target.
				Thread.setDefaultUncaughtExceptionHandler(this);
				info("handler registered\n");
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls build one instance; a DEBUG value passed after
	 * the flag is set is ignored.
	 */
	public static synchronized Logger instance(Context c, boolean DEBUG)
	{
		if (isDebug == null) isDebug = DEBUG;
		if (self == null) self = new Logger(c);
		if (isDebug) Log.d("LOGGER", "THIS_NAME " + THIS_NAME);
		return self;
	}
	public static Logger instance()
	{
		// Only logs a hint, and only when debugging was not explicitly turned off; the returned
		// instance may be null.
		if ((self == null || isDebug == null) && !Boolean.FALSE.equals(isDebug)) Log.d("LOGGER", "can not create Logger instance without context or isDebug flag");
		return self;
	}
	public static void restart(Context context, boolean DEBUG)
	{
		// Clearing both fields lets the next call take a new flag and build a fresh Logger.
		self = null;
		isDebug = null;
		Logger.instance(context, DEBUG);
	}

	// private info to logfile
	private synchronized void info(String desc)
	{
		boolean canRecord = true;
		try
		{
			// A missing file, or one over SIZE_LIMIT, is closed, deleted and recreated, and the
			// header is requested again; if recreation fails, this call writes nothing and the
			// next call retries.
			if (!LOGFILE.exists() || LOGFILE.length() > SIZE_LIMIT)
			{
				boolean resDeleteFile = true;
				boolean resCreateFile = false;
				if (bw != null) bw.close();
				bw = null;
				// recreate log file
				if (LOGFILE.exists()) resDeleteFile = LOGFILE.delete();
				if (resDeleteFile) resCreateFile = LOGFILE.createNewFile();
				if (resCreateFile)
				{
					canRecord = true;
					needToHead = true;
				}
				else
				// no permission to store log on sd
				{
					canRecord = false;
					needToHead = false;
				}
			}

			// The writer is opened in append mode only when the file exists, and it stays open
			// across calls.
			if (bw == null && LOGFILE.exists()) bw = new BufferedWriter(new FileWriter(LOGFILE, true));

			if (canRecord && bw != null)
			{
				if (needToHead)
				{
					try
					{
						// Exceptions thrown while the header is built are caught and written as a
						// line in the file, so the record that follows is still attempted.
						bw.write(String.format("%1$tF %1$tT --------------------------------------------------\n", Calendar.getInstance()));
						PackageManager pm = context.getPackageManager();
						PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
						// custom information
						bw.write("APP_VERSION: " + pi.versionName + "\n");
						bw.write("APP_PACKAGE: " + pi.packageName + "\n");
						bw.write("FILES_PATH: " + context.getFilesDir().getAbsolutePath() + "\n");
						// system information
						try
						{
							TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							// Any failure here, such as a missing service or permission, becomes
							// "not available" rather than ending the header.
							bw.write("IMEI: " + telephony.getDeviceId() + "\n");
						}
						catch (Exception e)
						{
							bw.write("IMEI: not available\n");
						}
						bw.write("BOARD: " + android.os.Build.BOARD + "\n");
						bw.write("BOOTLOADER: " + android.os.Build.BOOTLOADER + "\n");
						bw.write("BRAND: " + android.os.Build.BRAND + "\n");
						bw.write("CPU_ABI: " + android.os.Build.CPU_ABI + "\n");
						bw.write("CPU_ABI2: " + android.os.Build.CPU_ABI2 + "\n");
						bw.write("DEVICE: " + android.os.Build.DEVICE + "\n");
						bw.write("DISPLAY: " + android.os.Build.DISPLAY + "\n");
						bw.write("FINGERPRINT: " + android.os.Build.FINGERPRINT + "\n");
						bw.write("HARDWARE: " + android.os.Build.HARDWARE + "\n");
						bw.write("HOST: " + android.os.Build.HOST + "\n");
						bw.write("ID: " + android.os.Build.ID + "\n");
						bw.write("MANUFACTURER: " + android.os.Build.MANUFACTURER + "\n");
						bw.write("MODEL: " + android.os.Build.MODEL + "\n");
						bw.write("PRODUCT: " + android.os.Build.PRODUCT + "\n");
						bw.write("TAGS: " + android.os.Build.TAGS + "\n");
						bw.write("TIME: " + android.os.Build.TIME + "\n");
						bw.write("TYPE: " + android.os.Build.TYPE + "\n");
						bw.write("USER: " + android.os.Build.USER + "\n");
						bw.write("VERSOIN_CODENAME: " + android.os.Build.VERSION.CODENAME + "\n");
						bw.write("VERSION_INCREMENTAL: " + android.os.Build.VERSION.INCREMENTAL + "\n");
						bw.write("VERSION_RELEASE: " + android.os.Build.VERSION.RELEASE + "\n");
						bw.write("VERSION_SDK_INT: " + android.os.Build.VERSION.SDK_INT + "\n");
					}
					catch (PackageManager.NameNotFoundException e)
					{
						// can not be there
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						bw.write("NameNotFoundException: " + sw.toString() + "\n");
					}
					catch (Exception e)
					{
						bw.write("Ups...\n");
					}

					bw.write("\n");
					needToHead = false;
				}
				// Each record is flushed at once, so lines written just before a crash are not
				// lost in the buffer.
				bw.write(sdf.format(Calendar.getInstance().getTime()));
				bw.write(" ");
				bw.write(desc);
				bw.write("\n");
				bw.flush();
			}

		}
		catch (IOException e)
		{
		}
	}

	private void printLine(int priority, String msg)
	{
		String s = String.format(MESSAGE_FORMAT, getLocation(), Thread.currentThread().getName(), Thread.currentThread().getId(), msg);
		info(s);
		Log.println(priority, TAG, s);
	}

	private void printLine(int priority, Exception e)
	{
		String s = String.format(MESSAGE_FORMAT, getLocation(), Thread.currentThread().getName(), Thread.currentThread().getId(), Log.getStackTraceString(e));
		info(s);
		Log.println(priority, TAG, s);
	}

	void printLine(int priority, String format, Object... args)
	{
		if (isDebug) printLine(priority, String.format(format, args));
	}

	//public methods
	public void i(String message)
	{
		if (isDebug) printLine(Log.DEBUG, message);
	}
	public void i(String format, Object... args)
	{
		if (isDebug) printLine(Log.DEBUG, format, args);
	}
	public void d(String message)
	{
		if (isDebug) printLine(Log.DEBUG, message);
	}
	public void d(String format, Object... args)
	{
		if (isDebug) printLine(Log.DEBUG, format, args);
	}
	public void w(String message)
	{
		if (isDebug) printLine(Log.WARN, message);
	}
	public void w(String format, Object... args)
	{
		if (isDebug) printLine(Log.WARN, format, args);
	}
	public void e(String message)
	{
		if (isDebug) printLine(Log.ERROR, message);
	}
	public void e(Exception e)
	{
		if (isDebug) printLine(Log.ERROR, e);
	}
	public void e(String format, Object... args)
	{
		if (isDebug) printLine(Log.ERROR, format, args);
	}

	/**
	 * Skips stack frames until the first one whose class name starts with Logger's, then returns
	 * the first later frame from another class as "Class.method:line". For example,
	 * [Thread.getStackTrace, Logger.getLocation, Logger.printLine, Logger.d,
	 * MainActivity.onCreate:42] yields "MainActivity.onCreate:42". Frames whose class cannot be
	 * loaded are skipped, and the result is null when no such frame exists.
	 */
	private static String getLocation()
	{
		final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		Class<?> clazz;
		String location = null;
		boolean found = false;
		for (final StackTraceElement trace : traces){
			try {
				if (!found) {
					if (trace.getClassName().startsWith(THIS_NAME)) {
						found = true;
						continue;
					}
				} else if (!trace.getClassName().startsWith(THIS_NAME)) {
					clazz = Class.forName(trace.getClassName());
					location = String.format(CLASS_LOCATION_FORMAT,
							getClassName(clazz), trace.getMethodName(), trace.getLineNumber());
					return location;
				}
			} catch (final ClassNotFoundException e) {
			}
		}
		return null;
	}

	/**
	 * Anonymous classes have an empty simple name, so the lookup climbs to the enclosing class;
	 * MainActivity$1 gives "MainActivity", and null gives "".
	 */
	private static String getClassName(Class<?> clazz) {
		if (clazz != null) {
			if (!TextUtils.isEmpty(clazz.getSimpleName())) {
				return clazz.getSimpleName();
			}

			return getClassName(clazz.getEnclosingClass());
		}

		return EMPTY_STRING;
	}

	/**
	 * In debug mode, writes the stack trace between marker lines, then renames the file to
	 * <package>_<UTC yyyyMMdHHmmss>.log and points LOGFILE at it, so later records in this process
	 * go to the saved copy.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		if (isDebug)
		{
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);
			info("!!!!!!! uncaughtException");
			info(result.toString());
			info("!!!!!!!!!!!!!!!!!!!!!!!!!");
			Log.e(TAG, "!!!!!!! uncaughtException\n" + result.toString());

			// rename current log file
			String SAVEDLOG_NAME = TAG + "_" + new SimpleDateFormat("yyyyMMdHHmmss", Locale.US).format(Calendar.getInstance(TimeZone.getTimeZone("GMT+00")).getTime()) + ".log";
			File SAVEDLOGFILE = new File(Environment.getExternalStorageDirectory() + File.separator + SAVEDLOG_NAME);

			// Renaming is skipped when LOGFILE already has the target name, as after a second
			// crash within the same second.
			if (LOGFILE.exists() && !SAVEDLOGFILE.equals(LOGFILE))
			{
				LOGFILE.renameTo(SAVEDLOGFILE);
				LOGFILE = SAVEDLOGFILE;
			}
		}
		// call for system handler, also once restart() turned debugging off while this one stays registered
		if (defaultExceptionHandler != null) defaultExceptionHandler.uncaughtException(thread, ex);
	}

	/**
	 * Lists the crash-log names (<package>_*.log) in the external storage root; the result is an
	 * empty array when the folder is absent.
	 */
	private static String[] searchLogs()
	{
		String[] files;
		File folder = new File(Environment.getExternalStorageDirectory() + File.separator);
		if (folder.exists())
		{
			FilenameFilter filter = new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					return name.startsWith(TAG + "_") && name.endsWith(".log");
				}
			};
			files = folder.list(filter);
		}
		else
		{
			Log.e(TAG, "there is no directory " + File.separator);
			return new String[0];
		}
		return files;
	}
}
