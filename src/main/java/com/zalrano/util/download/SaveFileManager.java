/*
 * Stores byte arrays and copies of files in the directory returned by
 * FileManager.getFileRootByCache(), naming each entry with AndroidUtil.getMd5Hash of a caller's
 * key. Writers (copyFile, writeCacheFile, writeCacheUri) and readers (readCacheFile, readCacheUri,
 * readCacheFileArray) share only this naming rule, so a read finds an entry only when it is given
 * the exact key string used to write it. The class keeps one lazily created instance, reached
 * through instance(). release() clears that static reference, so the next instance() call builds a
 * new object. The read methods return null for an empty key or a missing file.
 */
package com.zalrano.util.download;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrano.data.file.FileManager;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.camera.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Singleton cache of files stored under the cache root, keyed by the MD5 hash of a url or key.
 * */
public class SaveFileManager {
	final String TAG = "SaveFileManager";
	private static SaveFileManager instance;
	
	private SaveFileManager(){}
	
	public static SaveFileManager instance(){
	   if( instance==null ){
		   instance =  new SaveFileManager();
	   }
		return instance;
	}
	
	public void release(){
		instance = null;
	}

	/**
	 * Returns true whenever the source file exists, because the result of FileUtil.copyFile is not
	 * checked. Returns false for an empty url, an empty fileName or a source that is not there.
	 */
	public boolean copyFile( final String url,final String fileName,boolean deluri ) {

		if ( TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
			return false;
		}
		File file = null;
		if( fileName.startsWith("file://") ){
			file = new File(fileName.substring(7));
		}else{
			file = new File(fileName);
		}


	   if ( file != null && file.exists() ) {
		    // The cache name comes from url, not from fileName, so readCacheFile(url) later finds
		    // the copy.
		    String urlcode = AndroidUtil.getMd5Hash(url);
         	File targetfile = new File( FileManager.getFileRootByCache(), urlcode );
         	FileUtil.copyFile( file, targetfile );
		   return true;
	   }
		return false;
	}


	public final File readCacheFile( String key ){
		File result = null;
		if( TextUtils.isEmpty(key) == false ){
			key = AndroidUtil.getMd5Hash( key );
			File f = new File( FileManager.getFileRootByCache(), key );
			if( f != null && f.exists() ){
				result = f;
			}
		}
		return result;
	}

	public final Uri readCacheUri( String filepath ){
		Uri result = null;
		if( TextUtils.isEmpty(filepath) == false ){
			filepath = AndroidUtil.getMd5Hash( filepath );
			File f = new File( FileManager.getFileRootByCache(), filepath );
			if( f != null && f.exists() ){
				result = Uri.fromFile(f);
			}
		}

		return result;
	}

	public final byte[] readCacheFileArray( String key ){

		byte[] result = null;

		if( TextUtils.isEmpty(key) == false ){
			key = AndroidUtil.getMd5Hash( key );
			File f = new File( FileManager.getFileRootByCache(), key );
			if( f != null && f.exists() ){
				FileInputStream fis = null;
				ByteArrayOutputStream baos = null;
				try{
					// Sets the file's modification time to now on every successful lookup, before
					// the read starts.
					f.setLastModified(System.currentTimeMillis());
					fis = new FileInputStream( f );
					if( fis != null ) {
						baos = new ByteArrayOutputStream();

						// Reads in 5 KB chunks, and each pass appends only the lengthByte bytes
						// actually read.
						byte[] buffer = new byte[1024 * 5];
						int lengthByte = 0;
						while ( (lengthByte = fis.read( buffer )) != -1 ){
							baos.write( buffer, 0 , lengthByte );
						}

						// result is set only after the whole file is read, so any exception during
						// the read leaves it null.
						result = baos.toByteArray();
					}

				}catch ( Exception e ){
					e.printStackTrace();
				}finally {
					if( fis != null ){
						try {
							fis.close();
						} catch (IOException e) {
						}
					}

					if( baos != null ){
						try {
							baos.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns a file Uri for the entry written by writeCacheFile, or null when that write fails or
	 * is skipped.
	 */
	public final Uri writeCacheUri( String key,byte[] cache ){
		Uri result = null;

		File index = writeCacheFile(key,cache);
		if( index != null ){
			result = Uri.fromFile(index);
		}

		return result;
	}

	public final File writeCacheFile( String key,byte[] cache ){
		File result = null;

		// A null or zero-length cache returns null without touching the disk.
		if( TextUtils.isEmpty(key) == false && cache != null && cache.length != 0 ){
			key = AndroidUtil.getMd5Hash( key );
			OutputStream fos = null;
			try{
				File f = new File( FileManager.getFileRootByCache(), key );
				// FileOutputStream replaces any existing entry for the same key.
				fos = new FileOutputStream(f);
				fos.write(cache);

				// Assigned only after write succeeds, so a failed write returns null.
				result = f;
			}catch ( Exception e ){
				e.printStackTrace();
			}finally {
				try {
					if( fos != null )
					     fos.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}




}
