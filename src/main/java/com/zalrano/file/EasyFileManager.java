package com.zalrano.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EasyFileManager {
	private static final String TAG = EasyFileManager.class.getSimpleName();

	/**
	 * write the inputStream's content to String and return, this method will close inputStream.
	 * @param in , the inputStream
	 * @return String, the inputStream's content to String
	 */
	public final static String getString(InputStream in) {
		if (in == null) {
			return null;
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b= new byte[2048];
		int len = 0;
		// Any read error or OutOfMemoryError returns null instead of partial text; a non-null
		// stream is closed in every case.
		try {
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			// toString decodes with the platform default charset, while writeString always encodes
			// UTF-8.
			return out.toString();
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Get JSONArray from InputStream contents.
	 * 
	 * @param in
	 * @return
	 */
	public static JSONArray getJSONArray(InputStream in) {
		Object jsonContent = getJSON(in);
		if (jsonContent instanceof JSONArray) {
			return (JSONArray) jsonContent;
		} else if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Get JSONObject from InputStream contents.
	 * 
	 * @param in
	 * @return
	 */
	public static JSONObject getJSONObject(InputStream in) {
		Object jsonContent = getJSON(in);
		if (jsonContent instanceof JSONObject) {
			return (JSONObject) jsonContent;
		}
		return null;
	}

	/**
	 * Always closes a non-null stream. Returns a JSONObject or JSONArray, or null for empty
	 * content, a parse error, or text not starting with '{' or '['. Leading whitespace counts as
	 * not starting with them.
	 */
	public static Object getJSON(InputStream in) {
		Object jsonObj = null;
		String fileContent = getString(in);
		if (!TextUtils.isEmpty(fileContent)) {
			if (fileContent.startsWith("{")) {
				try {
					JSONObject jsonContent = new JSONObject(fileContent);
					jsonObj = jsonContent;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (fileContent.startsWith("[")) {
				try {
					JSONArray jsonContent = new JSONArray(fileContent);
					jsonObj = jsonContent;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonObj;
	}
	
	/**
	 * write string to an existing file.
	 * @param content
	 * @param outFile
	 * @return
	 */
	public static boolean writeString(String content, File outFile) {
		// Only overwrites an existing regular file and never creates one; a missing path or a
		// directory returns false.
		if (outFile != null && outFile.exists() && outFile.isFile()) {
			try {
				OutputStream out = new FileOutputStream(outFile);
				return writeString(content, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * write string to OutputStream.
	 * @param content
	 * @param out
	 * @return
	 */
	public static boolean writeString(String content, OutputStream out) {
		// The stream is closed on every path, including failure, so the caller cannot reuse it.
		// Null content writes zero bytes, which empties a file target.
		if (out != null) {
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(out);
				if (content == null) {
					content = "";
				}
				bos.write(content.getBytes("UTF-8"));
				bos.flush();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// closing the buffered stream flushes it and closes the wrapped stream
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Get Bitmap from InputStream contents.
	 * @param in
	 * @return
	 */
	public static Bitmap getBitmap(InputStream in) {
		// Returns null when decoding fails or memory runs out. The stream is closed either way.
		if (in == null) {
			return null;
		}
		Bitmap cachedImage = null;
		try {
			cachedImage = BitmapFactory.decodeStream(in);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cachedImage;
	}

}
