/*
 * Robolectric tests for Logger. They check that records are written to a log in external storage
 * behind a dated header, and that the file starts over once it grows too large. On a crash the log
 * is moved to a timestamped name and the crash is passed to the handler that was the default
 * before. When debugging is off, nothing is written and the default handler is left alone. Each
 * test may replace the default uncaught-exception handler, and the @After method puts back the one
 * captured when the test instance was built.
 */
package com.galvadex.audiohybridsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// Not LoggerTest: Logger takes classes named Logger* for its own frames when it finds the caller.
public class LogFileTest {
	/**
	 * The header that starts a new log file: a date and time, then 50 dashes and a newline.
	 */
	private static final String HEAD = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d -{50}\n";

	private final Context context = RuntimeEnvironment.getApplication();
	private final String pkg = context.getPackageName();
	/**
	 * Captured per test instance and restored after each test, so a handler set by one test does
	 * not leak into the next.
	 */
	private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * Throwables that reached the recording handler, which Logger must forward crashes to.
	 */
	private final List<Throwable> handed = new ArrayList<>();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	private String[] logs() {
		// Lists every log whose name starts with the package name, including the main pkg.log as
		// well as crash copies.
		return Environment.getExternalStorageDirectory().list((d, n) -> n.startsWith(pkg) && n.endsWith(".log"));
	}

	@Test
	public void writesRecordsAndKeepsTheLogOnACrash() throws Exception {
		// Installed before restart so that Logger finds it as the previous default handler to
		// forward to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
		Logger.restart(context, true);
		Logger.instance().d("hello %d", 42);
		File file = new File(Environment.getExternalStorageDirectory(), pkg + ".log");
		String text = read(file);
		assertTrue(text, text.matches(HEAD + "(?s).*APP_PACKAGE: " + pkg + "\n.*"));
		// A record line: a timestamp, then in brackets the calling class, method and line number
		// followed by more detail, then the formatted message.
		assertTrue(text, Pattern.compile("(?m)^\\d{4}-\\d\\d-\\d\\dT\\S+ \\[LogFileTest\\.writes\\w+:\\d+; .*\\]: hello 42$")
				.matcher(text).find());

		// past SIZE_LIMIT the file is made anew, with a header
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			// Appends more than a million zero bytes, so the next write finds the file over its
			// limit; what remains afterwards is under 5000 characters and ends with the new
			// record.
			out.write(new byte[1000001]);
		}
		Logger.instance().w("after");
		text = read(file);
		assertTrue(text, text.length() < 5000 && text.matches(HEAD + "(?s).*\\]: after\n"));

		RuntimeException crash = new RuntimeException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(List.of(crash), handed);
		String[] logs = logs();
		// Only one log is left and it has the timestamped name, so pkg.log itself no longer
		// exists: the crash moves the main log rather than copying it.
		assertEquals(1, logs.length);
		assertTrue(logs[0], logs[0].matches(Pattern.quote(pkg) + "_\\d{13,14}\\.log"));
		assertTrue(read(new File(Environment.getExternalStorageDirectory(), logs[0])).contains("RuntimeException: boom"));

		// debugging turned off: the logger that stays registered still hands a crash on
		Logger.restart(context, false);
		RuntimeException later = new RuntimeException("later");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), later);
		assertEquals(List.of(crash, later), handed);
	}

	@Test
	public void instanceBeforeSetUpIsNull() throws Exception {
		// Clears Logger's static state by reflection; setting isDebug to null works only because
		// that field is a reference type.
		for (String name : new String[] {"self", "isDebug"}) {
			Field field = Logger.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		assertNull(Logger.instance());
	}

	@Test
	public void writesNothingWhenNotDebug() {
		Logger.restart(context, false);
		Logger log = Logger.instance();
		log.d("x");
		log.e(new Exception());
		log.uncaughtException(Thread.currentThread(), new RuntimeException());
		// When not debugging, Logger installs no handler, and calling its uncaughtException writes
		// no file.
		assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
		assertEquals(0, logs().length);
	}
}
