/*
 * Resets the root log4j logger and gives it two appenders: LogCatAppender, which forwards events
 * to Android logcat, and a size-capped rolling file in the app's files directory. configure must
 * run before log4j output is wanted, and it throws if the file cannot be opened.
 */
package com.zalrano.util;

import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

import java.io.File;
import java.io.IOException;

/**
 * Sets up log4j for the classes that log through org.apache.log4j.Logger: a rolling file under the
 * app's files folder and logcat.
 */
public class Log4jConfiguare {

	private static final String LOG_DIR = "log";
	private static final String LOG_FILE = "zalrano.log";

	/**
	 * @throws IOException when the log file cannot be opened
	 */
	public static void configure() throws IOException {
		org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
		// Removing the old appenders first means calling configure again does not duplicate
		// output.
		root.removeAllAppenders();
		// Logger is resolved from this package, not log4j. When its isLoggingEnabled is false,
		// DEBUG events are dropped before either appender sees them.
		root.setLevel(Logger.isLoggingEnabled() ? Level.DEBUG : Level.INFO);

		LogCatAppender logcat = new LogCatAppender();
		logcat.setLayout(new PatternLayout("%c{1}: %m%n"));
		root.addAppender(logcat);

		File dir = new File(Program.GetAppContext().getFilesDir(), LOG_DIR);
		if (!dir.exists()) {
			// If the folder cannot be made, opening the file below fails with IOException.
			dir.mkdirs();
		}
		RollingFileAppender file = new RollingFileAppender(new PatternLayout("%d %-5p [%c{1}] %m%n"),
				new File(dir, LOG_FILE).getAbsolutePath(), true);
		// At 512 KB the file rolls over into a single backup, so about 1 MB of log at most stays
		// on disk.
		file.setMaxFileSize("512KB");
		file.setMaxBackupIndex(1);
		root.addAppender(file);
	}

	/**
	 * Hands log4j events to logcat at the matching level.
	 */
	static class LogCatAppender extends AppenderSkeleton {
		@Override
		protected void append(LoggingEvent event) {
			String tag = event.getLoggerName();
			// The tag is the last dot-separated part of the logger name, so com.zalrano.util.Foo
			// logs as Foo.
			int dot = tag.lastIndexOf('.');
			if (dot >= 0) {
				tag = tag.substring(dot + 1);
			}
			String msg = getLayout() != null ? getLayout().format(event) : String.valueOf(event.getMessage());
			// Levels between thresholds fall to the next lower call: FATAL goes to Log.e and TRACE
			// to Log.d.
			int level = event.getLevel().toInt();
			if (level >= Level.ERROR_INT) {
				Log.e(tag, msg);
			} else if (level >= Level.WARN_INT) {
				Log.w(tag, msg);
			} else if (level >= Level.INFO_INT) {
				Log.i(tag, msg);
			} else {
				Log.d(tag, msg);
			}
		}

		@Override
		public void close() {
		}

		@Override
		public boolean requiresLayout() {
			return true;
		}
	}
}
