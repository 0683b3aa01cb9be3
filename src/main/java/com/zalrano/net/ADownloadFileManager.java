/*
 * Holds a root directory, created on first access, under which file names are resolved; saveFile
 * passes the bytes and the override flag straight to the subclass's doSaveFile.
 */
package com.zalrano.net;

import java.io.File;

/**
 * Keeps downloaded files under one root directory; subclasses decide how the bytes are stored.
 */
public abstract class ADownloadFileManager {

	/**
	 * Uses the runtime class, so each subclass logs under its own name.
	 */
	protected String TAG = getClass().getSimpleName();

	private final File mRootDirectory;

	public ADownloadFileManager(File root) {
		mRootDirectory = root;
	}

	public ADownloadFileManager(String root) {
		this(new File(root));
	}

	public File getRootDirectory() {
		if (!mRootDirectory.exists()) {
			mRootDirectory.mkdirs();
		}
		return mRootDirectory;
	}

	public boolean isFileExists(String fileName) {
		return new File(getRootDirectory(), fileName).exists();
	}

	public File saveFile(String fileName, byte[] data, boolean override) {
		return doSaveFile(fileName, data, override);
	}

	public abstract File doSaveFile(String fileName, byte[] data, boolean override);
}
