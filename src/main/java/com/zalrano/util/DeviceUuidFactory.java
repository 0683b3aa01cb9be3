/*
 * Produces a per-device identifier string and keeps it in a hidden file so it survives restarts.
 * id() caches the value in sID. On first use it reads the file, writing it first if absent, and
 * rewrites it when the stored text is empty or holds a char above 127. writeInstallationFile
 * builds a UUID from ANDROID_ID, the telephony device id or a random source, sets sID and stores
 * it with writeUTF, which readInstallationFile reads back with readUTF.
 */
package com.zalrano.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {
	private static final String INSTALLATION = ".data8";
	private static String sID = null;
	private static File mFileDir = null;
	
	/**
	 * Picks the directory once: DCIM on external storage when it is mounted, otherwise the app's
	 * internal files directory. The directory is created if missing, and the choice is cached, so
	 * a later mount change does not move the file.
	 */
	private static File getFilePathName() {
		if(mFileDir == null) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			     mFileDir = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/");
			}else {
				mFileDir = Program.GetAppContext().getFilesDir();
			}
			if(!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
		}
		return mFileDir;
	}
	
	/**
	 * Synchronized so that two first calls cannot both write the file at once. If any step throws,
	 * the file is rewritten; sID then holds whatever writeInstallationFile assigned before
	 * failing, or its earlier value if it failed sooner.
	 */
	public synchronized static String id() {
		if(TextUtils.isEmpty(sID)){
			File installation = new File(getFilePathName(), INSTALLATION);
		    try {
		    	if(!installation.exists()) writeInstallationFile(installation);
		    	sID = readInstallationFile(installation);
		    	boolean needUpdate = TextUtils.isEmpty(sID);
		    	if(!needUpdate){
		    		// A char above 127 means the stored text is not a plain UUID string, so the
		    		// file is regenerated.
		    		for(int i = 0;i<sID.length();i++){
		    			if(sID.charAt(i)>127){
		    				needUpdate = true;
		    				break;
		    			}
		    		}    		
		    	}
		    	if(needUpdate){
		    		writeInstallationFile(installation);
			    	sID = readInstallationFile(installation);
		    	}
		    }
		    catch (Exception e) {
		    	try {
		    		writeInstallationFile(installation);
		    	} catch (Exception e2) {
		    	}
		    }
		}
	    return sID;
	}

	private static String readInstallationFile(File installation) throws IOException {
	    RandomAccessFile f = new RandomAccessFile(installation, "r");
	    try{
	    	return f.readUTF();
	    }finally{
	    	f.close();
	    }
	}

	private static void writeInstallationFile(File installation) throws IOException {
	    UUID uuid = null;
		String androidId = Settings.Secure.getString(Program.GetAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			// Name-based UUID from ANDROID_ID; if it is missing or equals this fixed value, from the
			// telephony device id instead, else random.
			if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
		        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
		    }else {
		        final String deviceId = ((TelephonyManager)Program.GetAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		        if(deviceId != null) { 
		        	uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
		        }else {
		        	uuid = UUID.randomUUID();
		        }
		     }
		}catch(UnsupportedEncodingException e){}catch(SecurityException e){}
	    // uuid can only be null here when an encoding or permission exception was swallowed above.
	    if(uuid == null) uuid = UUID.randomUUID();
	    sID = uuid.toString();
	    // Caps the value at 36 chars, the length of a UUID's standard text form.
	    if(sID.length()>36) sID = sID.substring(0, 36);
	    // Mode rw does not truncate an existing file. Leftover bytes are harmless because readUTF
	    // stops at the two-byte length prefix that writeUTF stores first.
	    RandomAccessFile f = new RandomAccessFile(installation, "rw");
	    f.writeUTF(sID);
	    f.close();
	}
}
