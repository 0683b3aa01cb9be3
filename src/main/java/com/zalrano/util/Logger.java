/*
 * Static logger that forwards to android.util.Log and, through writeLogToFile, also appends
 * timestamped entries to a file on external storage. The file writer is opened for each entry and
 * closed in finally, so no handle stays open between writes. getLogFileContent reads the whole
 * file, URL-encodes it and deletes it, and _logReadFileLock makes writes skip the file while that
 * read runs. File logging stays off until init() sets _fileLogEnabled; before that, writes reach
 * only Logcat.
 */
package com.zalrano.util;

import android.os.Environment;
import android.util.Log;

import com.zalrano.data.SharedDatabase;
import com.zalrano.oldmodel.MainModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class Logger {

	/**
	 * Default directory set in the static block; open() recomputes it only when storage is
	 * mounted.
	 */
	private static String _logDir;
	private static String _logFile;
	private static boolean _androidLogEnabled;
	private static boolean _fileLogEnabled;

	private static PrintWriter _writer;
	/**
	 * Plain flag, true only during getLogFileContent; entries written meanwhile still reach Logcat
	 * but not the file.
	 */
	private static boolean _logReadFileLock;
	/**
	 * True only if the log directory exists after mkdirs.
	 */
	private static boolean mFileLogging;

	static {
		_logDir = Environment.getExternalStorageDirectory().getPath() + "/tuding/logs/";
		_logFile = "/ZalraNo.log";

		_logReadFileLock = false;
		
		mFileLogging = false;
	}

	public static void init() {
		_androidLogEnabled = false;
		_fileLogEnabled = true;
		_logReadFileLock = false;
	}

	/**
	 * Does nothing while a writer exists; if FileWriter creation fails, _writer stays null and
	 * callers skip the file write. Append mode makes entries accumulate across calls.
	 */
	private static void open() {
		if (_writer == null) {
			if (_fileLogEnabled) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					_logDir = Environment.getExternalStorageDirectory()
							.toString()
							+ "/tuding/logs/";
				}
				File dir = new File(_logDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				mFileLogging = dir.exists();
			}else{
				mFileLogging = false;
			}

			if (_fileLogEnabled && mFileLogging) {
				try {
					_writer = new PrintWriter(new BufferedWriter(new FileWriter(
							_logDir + _logFile, true)));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null if the file is missing or empty, or if reading fails. Tabs become spaces and
	 * each line ends in \n before UTF-8 URL encoding, so "a\tb" yields "a+b%0A".
	 */
	public static String getLogFileContent() {
		String str = null;
		File dir = new File(_logDir + _logFile);
		if (dir != null && dir.exists()) {
			_logReadFileLock = true;

			BufferedReader buff = null;
			FileReader reader = null;
			try {
				reader = new FileReader(dir);
				buff = new BufferedReader(reader);
				String temp = null;
				StringBuffer content = new StringBuffer();
				while((temp = buff.readLine()) != null) {
					content.append(temp.replace('\t', ' '));
					content.append('\n');
				}
				if (content.length() > 0) {
					str = URLEncoder.encode(content.toString(), "UTF-8");
				}
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			} catch(IOException e) {
				// do nothing
			} finally {
				_logReadFileLock = false;
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ioe) {
						// ignores
					}
				}
				if (buff != null) {
					try {
						buff.close();
					} catch (IOException ioe) {
						// ignores
					}
				}

				// Runs in finally, so the file is removed whether or not the read succeeded and
				// each call consumes the log.
				dir.delete();
			}

		}

		return str;
	}

	/**
	 * Entry layout: the timestamp directly followed by the #-separated info line, then " T: tag M:
	 * msg" on the next line.
	 */
	public static void writeLogToFile(String tag, String msg) {
		Logger.error(tag, msg);
		if (!_logReadFileLock) {
			open();
			if (_writer != null) {
				try {
					SimpleDateFormat formater = new SimpleDateFormat(
							"yyyy-MM-dd-hh.mm.ss", Locale.getDefault());
					_writer.print(formater.format(new java.util.Date()));
					_writer.println(getInfo());
					_writer.print(" T: " + tag);
					_writer.println(" M: " + msg);
					_writer.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (_writer != null) {
						_writer.close();
						_writer = null;
					}
				}
			}
		}
	}

	/**
	 * Like the two-argument form, but the timestamp gets its own line and each stack frame is
	 * written as class.file.method@line before the standard stack trace.
	 */
	public static void writeLogToFile(String tag, String msg, Throwable e) {
		Logger.error(tag, msg, e);
		if (!_logReadFileLock) {
			open();
			if (_writer != null) {
				try {
					SimpleDateFormat formater = new SimpleDateFormat(
							"yyyy-MM-dd-hh.mm.ss", Locale.getDefault());
					_writer.println(formater.format(new java.util.Date()));
					_writer.println(getInfo());
					_writer.print(" T: " + tag);
					_writer.println(" M: " + msg);
					StackTraceElement[] sts = e.getStackTrace();
					if (sts != null && sts.length > 0) {
						for (StackTraceElement st : sts) {
							_writer.print(st.getClassName());
							_writer.print('.');
							_writer.print(st.getFileName());
							_writer.print('.');
							_writer.print(st.getMethodName());
							_writer.print('@');
							_writer.println(st.getLineNumber());
						}
					}
					e.printStackTrace(_writer);
					_writer.flush();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (_writer != null) {
						_writer.close();
						_writer = null;
					}
				}
			}
		}
	}

	/**
	 * Produces "#version#model#os#customer#user#": five fields, each wrapped by a '#' on either
	 * side.
	 */
	private static String getInfo() {
		StringBuffer buff = new StringBuffer();
		buff.append("#");
		buff.append(MainModel.getInstance().getVersion());
		buff.append("#");
		buff.append(MainModel.getInstance().getDeviceModel());
		buff.append("#");
		buff.append(MainModel.getInstance().getOSVersion());
		buff.append("#");
		buff.append(MainModel.getInstance().getCustomerId());
		buff.append("#");
		buff.append(SharedDatabase.getInstance().getUserID());
		buff.append("#");
		return buff.toString();
	}

	/** Is debug logging enabled */
	public static boolean isLoggingEnabled() {
		// This flag does not gate the level methods below, which always call Log.
		return _androidLogEnabled;
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg, Throwable throwable) {
		Log.d(tag, msg, throwable);
	}

	public static void info(String tag, String msg, Throwable throwable) {
		Log.i(tag, msg, throwable);
	}

	public static void warn(String tag, String msg, Throwable throwable) {
		Log.w(tag, msg, throwable);
	}

	public static void error(String tag, String msg, Throwable throwable) {
		Log.e(tag, msg, throwable);
	}

	public static void verbose(String tag, String msg, Throwable throwable) {
		Log.v(tag, msg, throwable);
	}

}
