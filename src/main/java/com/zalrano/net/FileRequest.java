/*
 * Downloads a file and turns the response bytes into a saved File through the given manager, keyed
 * by the file name rather than the URL.
 */
package com.zalrano.net;

import java.io.File;

public class FileRequest extends Request<File> {

	private ADownloadFileManager mFileManager;
	private String mDownloadFileName;

	public FileRequest(ADownloadFileManager manager , String url , String dowloadFileName) {
		super(url);
		mFileManager = manager;
		mDownloadFileName = dowloadFileName;
	}
	
	@Override
	public String getKey() {
		// For example, a FileRequest for "a.zip" has the key "com.zalrano.net.FileRequest--a.zip",
		// so two URLs saved under one name share a single task in Executers.
		return getKey(getClass(),getFileName());
	}
	
	public static final String getKey(Class<? extends FileRequest> classs , String fileName){
		return classs.getName() + KEY_SEPERATOR + fileName;
	}
	
	public String getFileName() {
		return mDownloadFileName;
	}

	@Override
	public File parseResponse(NetworkResponse response) {
		return response == null ? null : mFileManager.saveFile(getFileName(), response.data, true);
	}

}
