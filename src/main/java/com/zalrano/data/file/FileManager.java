/*
 * Resolves a storage root and derives the app's working directories from it, then layers
 * plain-text, JSON and recursive-delete helpers on top. The root is on external storage when it is
 * mounted and the app cache directory otherwise. The root and the two filter directories sit in
 * static fields that initFileMkdir fills lazily, the first time an accessor finds them null.
 * getDir and getFile build paths under the root, creating directories as needed. The user contact,
 * user info, page cache and video methods each pick a fixed subdirectory, read through
 * getFileContent and getJSONObject, and write UTF-8 text through writeFileContent.
 */
package com.zalrano.data.file;

import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class FileManager {

	public static final String VIDEO_DIR = "video";

	private static final String PAGE_DATA_CACHED_DIR = "/pageDataCached";

	public static final String Y4M_FILE_NAME = "y4m.y4m";

	public static final String WEBM_FILE_NAME = "out.webm";

	public static final String WEBM_FILE_NAME_NOTYPE = "out_webm";

	public static final String FILTER_WEBM_FILE_NAME_NOTYPE = "outf_webm";

	public static final String FILTER_WEBM_FILE_NAME = "outf.webm";

	public static final String FILTER_Y4M_FILE_NAME = "y4mf.y4m";

	public static final String AUDIO_FILE_NAME_NEW = "wavnew.wav";

	public static final String AUDIO_FILE_NAME = "wav.wav";

	public static final String MP4_FILE_NAME = "output.mp4";

	private static File fileRoot;

	private static File filterDir;

	private static File filterVideoDir;

	/**
	 * Clears only the two filter fields and keeps fileRoot. The next getFilterFile call therefore
	 * re-runs initFileMkdir, which also reassigns fileRoot.
	 */
	public static void release() {
		if (filterVideoDir != null) {
			filterVideoDir = null;
		}
		if (filterDir != null) {
			filterDir = null;
		}
	}

	private FileManager() {
	}

	public static final void initFileMkdir() {

		// When storage is mounted, three separate directories are made on external storage.
		// Otherwise all three fields point at the same cache directory, so filter files and root
		// files share one folder.
		boolean sdOK = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdOK) {
			File sdcard = Environment.getExternalStorageDirectory();
			fileRoot = new File(sdcard, "/tuding/");
			filterDir = new File(sdcard, "/.filter/");
			filterVideoDir = new File(sdcard, "/.videofilter/");
		} else {
			fileRoot = Program.GetAppContext().getCacheDir();
			filterDir = fileRoot;
			filterVideoDir = fileRoot;
		}
		// Each directory is created only if missing, and the result of mkdirs is not checked.
		if (!fileRoot.exists())
			fileRoot.mkdirs();
		if (!filterDir.exists())
			filterDir.mkdirs();
		if (!filterVideoDir.exists())
			filterVideoDir.mkdirs();

	}

	public static final File getFileRoot() {
		if (fileRoot == null)
			initFileMkdir();
		return fileRoot;
	}

	/**
	 * The cache subdirectory of the root is recreated on any call that finds it absent.
	 */
	public static final File getFileRootByCache() {
		File cacheFile = new File(FileManager.getFileRoot(), "/cache/");
		if (!cacheFile.exists())
			cacheFile.mkdirs();
		return cacheFile;
	}

	/**
	 * Each branch checks only its own field, but initFileMkdir always sets all three, so one call
	 * restores both filter directories after release.
	 */
	public static final File getFilterFile(final boolean isvideo) {
		if (isvideo) {
			if (filterVideoDir == null)
				initFileMkdir();
			return filterVideoDir;
		} else {
			if (filterDir == null)
				initFileMkdir();
			return filterDir;
		}
	}

	/**
	 * Returns null for an empty name, a missing AssetManager or an IOException from open. The
	 * caller owns the returned stream and must close it.
	 */
	public static final InputStream openAssetsInput(final String file) {
		if (TextUtils.isEmpty(file)) {
			return null;
		}
		InputStream is = null;
		final AssetManager assetManager = Program.GetAppContext().getAssets();
		if (assetManager != null) {
			try {
				is = assetManager.open(file);
				return new BufferedInputStream(is);
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Reads in 2048-byte chunks until read returns -1. Returns null on any exception or
	 * OutOfMemoryError, and closes the given stream in every case, including success.
	 */
	public static final String getStringByInputStream(final InputStream is) {
		if (is != null) {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			try {
				final byte[] buffer = new byte[2048];
				int c = 0;
				while ((c = is.read(buffer)) != -1) {
					byteArrayOutputStream.write(buffer, 0, c);
				}
				// The no-argument toString decodes with the platform default charset, while
				// writeFileContent encodes UTF-8.
				return byteArrayOutputStream.toString();
			} catch (Exception e) {
				return null;
			} catch (java.lang.OutOfMemoryError e2) {
				return null;
			} finally {
				try {
					is.close();
				} catch (Exception e) {

				}
				try {
					byteArrayOutputStream.close();
				} catch (Exception e) {

				}
			}
		}
		return null;
	}

	/**
	 * Returns null when dir is null, the name is empty, or the file does not exist.
	 */
	public static final String getFileContent(final File dir, final String file) {
		String content = null;
		if (dir != null && !TextUtils.isEmpty(file)) {
			final File file1 = new File(dir, file);
			content = getFileContent(file1);
		}
		return content;
	}

	public static final String getFileContent(final File file) {
		String content = null;
		if (file != null && file.exists()) {
			InputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				content = getStringByInputStream(in);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return content;
	}

	/**
	 * Unlike the other readers, an empty path throws rather than returning null. A missing file is
	 * logged and yields null.
	 */
	public static final InputStream openFileInputStream(final String file) {
		if (TextUtils.isEmpty(file)) {
			throw new IllegalArgumentException("Arguments 'file' is null.");
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return new BufferedInputStream(in);
	}

	public static final boolean writeFileContent(final File dir,
			final String file, final String value) {
		boolean ret = false;
		if (dir != null && !TextUtils.isEmpty(file)) {
			final File file1 = new File(dir, file);
			ret = writeFileContent(file1, value);
		}
		return ret;
	}

	/**
	 * A null contents value writes an empty file, and FileOutputStream truncates any existing
	 * file. ret is set before close, so a failure while closing is only logged.
	 */
	public static final boolean writeFileContent(final File file,
			String contents) {
		boolean ret = false;
		if (file != null) {
			if (contents == null) {
				contents = "";
			}
			BufferedOutputStream out = null;
			try {
				out = new BufferedOutputStream(new FileOutputStream(file));
				out.write(contents.getBytes("UTF-8"));
				ret = true;
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * A missing file yields null without attempting a parse.
	 */
	public static final JSONObject getJSONObject(final File dir,
			final String file) {
		JSONObject obj = null;
		if (dir != null && !TextUtils.isEmpty(file)) {
			final File file1 = new File(dir, file);
			if (file1.exists()) {
				obj = getJSONObject(file1);
			}
		}
		return obj;
	}

	public static final JSONObject getJSONObject(final File file) {
		final String content = getFileContent(file);
		return getJSONObject(content);
	}

	public static final JSONObject getJSONObject(final String content) {
		if (!TextUtils.isEmpty(content)) {
			// skip anything in front of the first '{'
			int beginIndex = content.indexOf("{");
			String content1 = null;
			// For "ab{\"a\":1}", beginIndex is 2 and "{\"a\":1}" is parsed. With no '{' (index -1)
			// the whole string is passed, and a JSONException makes the method return null.
			if (beginIndex > 0) {
				content1 = content.substring(beginIndex);
			} else {
				content1 = content;
			}
			try {
				return new JSONObject(content1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Works depth-first: children go before their directory, because File.delete fails on a
	 * non-empty directory. Delete results are not checked.
	 */
	public static final void delete(final File file) {
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				final File[] files = file.listFiles();
				if (files != null) {
					for (File file2 : files) {
						delete(file2);
					}
				}
			}
			file.delete();
		}
	}

	///////////////////////////////////////utils/////////////////////////////////////////////

	public static final File getFile(final String dirName, final String fileName) {
		// getDir creates the directory, so the exists check normally passes. The returned File is
		// only a path and is not created. An empty fileName gives null.
		File file = null;
		if (!TextUtils.isEmpty(fileName)) {
			File file1 = getDir(dirName);
			if (file1.exists()) {
				file = new File(file1, fileName);
			}
		}
		return file;
	}

	public static final void writeFile(final String dirName,
			final String fileName, final JSONObject obj) {
		// Does nothing when fileName is empty or obj is null.
		if (!TextUtils.isEmpty(fileName) && obj != null) {
			final File file = getFile(dirName, fileName);
			if (file != null) {
				writeFileContent(file, obj.toString());
			}
		}
	}

	public static final JSONObject getFileData(final String dirName,
			final String fileName) {
		final File file = getFile(dirName, fileName);
		if (file == null) {
			return null;
		}
		return FileManager.getJSONObject(file);
	}

	////////////////////////////////////////end//////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////用戶數據////////////////////////////////////////////////////////////
	private static final String USER_CONTACT_DIR = "/user_cantact/";
	
	private static final String USER_DIR = "/user/";

	/**
	 * The stored name is the MD5 of "user_" plus fileName, so write, get and delete all map the
	 * same fileName (for example "42" becomes the hash of "user_42") to the same file.
	 */
	public static void writeUserContact(final String fileName,
			final JSONObject obj) {
		writeFile(USER_CONTACT_DIR,
				AndroidUtil.getMd5Hash("user_" + fileName), obj);
	}

	public static JSONObject getCurrentUserContact(final String fileName) {
		return getFileData(USER_CONTACT_DIR,
				AndroidUtil.getMd5Hash("user_" + fileName));
	}

	public static void deleteCurrentUserContact(final String fileName) {
		File file = getFile(USER_CONTACT_DIR, AndroidUtil.getMd5Hash("user_"+fileName));
		if (file != null && file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Names with slashes such as "/user/" still resolve under the root, because File(parent,
	 * child) joins them. The directory is created on demand, even by read-only callers.
	 */
	public static final File getDir(final String dirname){
		File dir = new File(getFileRoot(), dirname);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Stored under the raw fileName, unlike the contact methods, which hash it.
	 */
	public static void writeCurrentUserInfo(final String fileName,
			final JSONObject obj) {
		writeFile(USER_DIR, fileName, obj);
	}

	/**
	 * Reads the stored user info; the file is deleted after reading.
	 */
	public static JSONObject getCurrentUserInfo(final String fileName) {
		File file = getFile(USER_DIR, fileName);
		if (file == null) {
			return null;
		}
		try {
			return FileManager.getJSONObject(file);	
		}finally{
			file.delete();
		}
		
	}

	

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static void writePageDataToCache(final String fileName,
			final JSONObject obj) {
		writeFile(PAGE_DATA_CACHED_DIR, fileName, obj);
	}

	/**
	 * The key is used directly as the file name under the page cache directory.
	 */
	public static JSONObject getPageDataCached(final String key) {
		return getFileData(PAGE_DATA_CACHED_DIR, key);
	}

	/**
	 * Removes the whole page cache directory, every key included. The next write recreates it
	 * through getDir.
	 */
	public static final void deleteCachePage() {
		File file = new File(getFileRoot(), PAGE_DATA_CACHED_DIR);
		delete(file);
	}

	public static final String PAGE_DATA_EVENT = "event_page_cache";
	public static final String PAGE_DATA_EVENT_ADV = "event_adv_cache";
	public static final String PAGE_DATA_MESSAGE = "left_message";// 消息盒
	public static final String PAGE_DATA_MAIN_LEFT = "main_left_page_cache";
	public static final String PAGE_DATA_SQUARE = "square_wall";
	public static final String PAGE_DATA_TOPIC_ADV = "topic_adv_cache";
	public static final String PAGE_DATA_PRIVATE_MESSAGE = "pri_msg_cache";
	
	

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static void saveVideoParameters(final JSONObject obj) {
		if (obj != null) {
			// Uses the fixed name "parameters", so each save overwrites the previous one.
			writeFile(VIDEO_DIR, "parameters", obj);
		}
	}

	public static JSONObject getVideoParameters() {
		return getFileData(VIDEO_DIR, "parameters");
	}

	/**
	 * Returns a path only; no file is created here.
	 */
	public static final File getTempMP4File() {
		return getFile(VIDEO_DIR, "temp_mp4");
	}

	/**
	 * Produces a fresh directory name from the MD5 of the current milliseconds. Two calls within
	 * the same millisecond give the same name.
	 */
	public static String getVideoRootFileDir() {
		return AndroidUtil.getMd5Hash(String.valueOf(System.currentTimeMillis()));
	}

	public static File getVideoFile(final String dir, final String filename) {
		Log.e(FileManager.class.getSimpleName(), "dir:" + dir + " filename:"
				+ filename);
		// The dir subdirectory under the video directory is created here if absent; the returned
		// file itself is not created.
		File rootDir = getFile(VIDEO_DIR, dir);
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		return new File(rootDir, filename);
	}

	public static File getVideoOutFile(final String dir, final String filename) {

		File desDir = FileManager.getDir(VIDEO_DIR);

		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		// dir and filename are joined with no separator. For example, dir "abc" and filename
		// "out.webm" give "abcout.webm" directly inside the video directory.
		return new File(desDir, dir + filename);
	}

	public static void deleteVideoCacheFile(final String dir) {
		File file = getFile(VIDEO_DIR, dir);
		delete(file);
	}
	
	public static void deleteVideoCacheFile(final String dir,final String  filename) {
		// The separator makes a two-level path. Because getFile goes through getDir, that
		// intermediate directory is created even when the goal is deletion.
		File file = getFile(VIDEO_DIR + File.separator + dir, filename);
		delete(file);
	}

	public static boolean hasVideoCacheFile(final String dir) {
		// Here dir is taken as a full path, not a name under the video directory. The method
		// returns true if either file is present.
		final File file1 = new File(dir, FileManager.Y4M_FILE_NAME);
		final File file2 = new File(dir, FileManager.FILTER_Y4M_FILE_NAME);
		if (file1 != null && file1.exists()) {
			return true;
		}
		if (file2 != null && file2.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes every video cache directory whose name is not in exceptDir.
	 */
	public static final void deleteUnSelectVideoCacheFile(
			final ArrayList<String> exceptDir) {
		if (Logger.isLoggingEnabled()) {
			Logger.error(FileManager.class.getSimpleName(),
					"deleteUnSelectVideoCacheFile" + exceptDir);
		}
		if (exceptDir != null) {
			for (String s : exceptDir) {
				if (Logger.isLoggingEnabled()) {
					Logger.error(FileManager.class.getSimpleName(), "DIR :" + s);
				}
			}
		}
		// Only direct subdirectories are considered, so plain files in the video directory are
		// kept. Names must match exactly, and a null exceptDir deletes every subdirectory.
		File file = getDir(VIDEO_DIR);
		if (file != null && file.exists()) {
			File[] files = file.listFiles();
			for (File file2 : files) {
				if (file2.isDirectory()) {
					String name = file2.getName();
					if (exceptDir == null || !exceptDir.contains(name)) {
						delete(file2);
					}
				}
			}
		}

	}

	/**
	 * Does nothing when target does not exist; the copy behaviour is whatever FileUtil.copyFile
	 * does with newDir.
	 */
	public static final void copy(final String target, final File newDir) {
		File targetFile = new File(target);
		if (targetFile.exists()) {
			FileUtil.copyFile(targetFile, newDir);
		}
	}
	
	/**
	 * Directory for temporary video files.
	 */
	public static String getTempPath()
	{
		// Always uses external storage, whatever its mount state, unlike initFileMkdir. mkdir
		// creates only the last path element.
		File fileSystem = Environment.getExternalStorageDirectory();
		File myFile = new File( fileSystem,"tempVideo" ) ;
		if(!myFile.exists()) myFile.mkdir();
		
		return myFile.getAbsolutePath();
	}

}
