/*
 * Unpacks downloaded zip bytes into a directory named after the file under the manager's root
 * directory and returns that directory; it returns null when the name is empty, the data is null
 * or unzipping fails.
 */
package com.zalrano.net;

import android.text.TextUtils;

import com.zalrano.file.FileUitls;
import com.zalrano.file.ZipUtils;
import com.zalrano.utils.Logger;

import java.io.File;

public class DownloadZipFileManager extends ADownloadFileManager {

	public DownloadZipFileManager(File root) {
		super(root);
	}

	public DownloadZipFileManager(String string) {
		super(string);
	}

	@Override
	public File doSaveFile(String fileName, byte[] data, boolean override) {
		Logger.verbose(TAG, "doSaveFile fileName -> " + fileName + " data -> " + data );
		File mTempFile = null;
		if(!TextUtils.isEmpty(fileName) && data != null){
			// make a file with same name as the zip file
			File result = new File(getRootDirectory() , fileName + File.separator);
			// When the name is reported as present, override true removes the existing entry
			// before unpacking, and override false returns it as is without unpacking.
			if(isFileExists(fileName)){
				if(override){
					// delete first
					FileUitls.deleteFile(result);
				}else{
					// return directly
					return result;
				}
			}
			
			if(!ZipUtils.unZip(data,result)){
				Logger.error(TAG, "\t can not unzip file ,clear temp file !");
				// A failed unzip may leave a partly written directory, so it is deleted and the
				// method returns null.
				if(result.exists()){
					FileUitls.deleteFile(result);
				}
			}else{
				mTempFile = result;
			}
		}
		return mTempFile;
	}
}
