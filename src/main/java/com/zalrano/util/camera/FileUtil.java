/*
 * Bitmaps are written through one private writer that creates the parent folder and compresses as
 * JPEG or PNG, while the public saveBitmap variants choose the folder, an optional signed copy and
 * who recycles what. Video saving is split across two calls that share a synchronized set of
 * pending urls: saveVideo either copies a cached file at once or records the url and starts a
 * download, and tryToSaveVideo, on download completion, saves only urls found in that set. Reading
 * uses a two-pass decode that reads the bounds first, picks a power-of-two sample, then applies
 * EXIF turning and a final scale.
 */
package com.zalrano.util.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zalrano.activity.R;
import com.zalrano.data.file.FileManager;
import com.zalrano.library.exif.Exif;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.download.MediaDownloadManager;
import com.zalrano.util.download.SaveFileManager;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.video.data.IVideoDataCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Picture and video files: saving bitmaps under the app's picture folder, paths from Uris, EXIF,
 * the newest album / video thumbnails, file copies and the video end logo.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	/** Video urls the user asked to save while they were still downloading. */
	private static final Set<String> sPendingVideoSaves = new HashSet<String>();

	/**
	 * Cached logo, touched only by getZalranoVideoLogo and clearZalranoVideoLogo, both
	 * synchronized on the class; a recycled bitmap counts as absent.
	 */
	private static Bitmap sZalranoVideoLogo;

	/**
	 * WebP pictures need the platform decoder of Android 4.0 and later; older devices load JPEG.
	 */
	public static boolean isUsedJpeg() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Decodes downloaded picture bytes, WebP or not (the platform decoder reads both).
	 */
	public static Bitmap webpToARGB(byte[] data, boolean iswebp) {
		// Null or empty data yields null without calling the decoder.
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			Logger.error(TAG, "webpToARGB: " + e);
			return null;
		}
	}

	// ---------------------------------------------------------------- paths

	/**
	 * The file path of a file:// or content:// Uri, or null.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A Uri without a scheme is also taken as a plain path.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Other schemes ask the content resolver for the DATA column; a failure, a null cursor
			// or no row all end in null, and the cursor is always closed.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			Logger.error(TAG, "getPathFromUri: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static File newPictureFile(boolean jpeg) {
		// The name carries the current time in milliseconds and the extension matching the
		// compression format.
		return new File(FileManager.getFileRoot(), "IMG_" + System.currentTimeMillis() + (jpeg ? ".jpg" : ".png"));
	}

	// ---------------------------------------------------------------- saving

	/**
	 * Writes the bitmap under the app's picture folder. With bSign the author's name is drawn in
	 * the corner (saving another user's picture). Returns the file Uri, or null.
	 */
	public static Uri saveBitmap(Context context, Bitmap bitmap, String name, boolean bSign, boolean recycle,
			boolean jpeg, int quality) {
		// Null or recycled input writes nothing and returns null, so recycle is not applied
		// either.
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		Bitmap out = bitmap;
		// Signing works on a copy, so the caller's bitmap stays unmarked; an empty name skips
		// signing.
		if (bSign && !TextUtils.isEmpty(name)) {
			out = signBitmap(bitmap, name);
		}
		File file = newPictureFile(jpeg);
		boolean ok = writeBitmap(out, file, jpeg, quality);
		// The signed copy belongs to this method and is recycled here whether or not the write
		// succeeded; the caller's bitmap is recycled only when recycle is set.
		if (out != bitmap) {
			out.recycle();
		}
		if (recycle) {
			bitmap.recycle();
		}
		return ok ? Uri.fromFile(file) : null;
	}

	/**
	 * As above; with bScan the file is also announced to the media scanner.
	 */
	public static Uri saveBitmap(Context context, Bitmap bitmap, String name, boolean bSign, boolean recycle,
			boolean jpeg, boolean bScan, int quality) {
		Uri uri = saveBitmap(context, bitmap, name, bSign, recycle, jpeg, quality);
		// The scanner broadcast is sent only after a successful write.
		if (uri != null && bScan) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		}
		return uri;
	}

	/**
	 * Writes a layer (PNG keeps transparency) into the cache folder and returns its path.
	 */
	public static String saveBitmap(Bitmap bitmap, boolean png, boolean recycle, int quality) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// Layers go to the cache root rather than the picture folder; png selects PNG, otherwise
		// JPEG at quality.
		File file = new File(FileManager.getFileRootByCache(),
				"layer_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
		boolean ok = writeBitmap(bitmap, file, !png, quality);
		if (recycle) {
			bitmap.recycle();
		}
		return ok ? file.getAbsolutePath() : null;
	}

	/**
	 * Overwrites the file behind uri with the bitmap.
	 */
	public static void updateBitmap(Uri uri, Context context, Bitmap bitmap, boolean recycle, boolean jpeg,
			int quality) {
		String path = getPathFromUri(context, uri);
		// A Uri that resolves to no path leaves the file untouched, but recycle still applies to a
		// non-null bitmap.
		if (path != null && bitmap != null && !bitmap.isRecycled()) {
			writeBitmap(bitmap, new File(path), jpeg, quality);
		}
		if (recycle && bitmap != null) {
			bitmap.recycle();
		}
	}

	private static boolean writeBitmap(Bitmap bitmap, File file, boolean jpeg, int quality) {
		OutputStream os = null;
		try {
			// Missing parent folders are created first; the stream is closed in every case and a
			// close failure is ignored, so the result reflects only compress.
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			os = new FileOutputStream(file);
			return bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, os);
		} catch (Exception e) {
			Logger.error(TAG, "writeBitmap: " + e);
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static Bitmap signBitmap(Bitmap bitmap, String name) {
		// Drawing needs a mutable ARGB_8888 copy; if copying fails the original comes back,
		// saveBitmap then sees out == bitmap and writes it unsigned.
		Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (out == null) {
			return bitmap;
		}
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		// Text size is a thirtieth of the width but at least 12 px: a 1080 px wide picture gets 36
		// px text, ending 18 px in from the right edge with its baseline 18 px above the bottom.
		paint.setTextSize(Math.max(12, out.getWidth() / 30));
		String text = "@" + name;
		float x = out.getWidth() - paint.measureText(text) - paint.getTextSize() / 2;
		float y = out.getHeight() - paint.getTextSize() / 2;
		canvas.drawText(text, x, y, paint);
		return out;
	}

	// ---------------------------------------------------------------- videos

	/**
	 * Saves the stream's video to the gallery; a video not yet in the cache is downloaded first and
	 * saved by tryToSaveVideo when it arrives.
	 */
	public static void saveVideo(V2StreamItemDS stream) {
		// Streams without video info or url are ignored.
		if (stream == null || stream.mVideoInfo == null || TextUtils.isEmpty(stream.mVideoInfo.vVideo)) {
			return;
		}
		String url = stream.mVideoInfo.vVideo;
		File file = SaveFileManager.instance().readCacheFile(url);
		if (file != null) {
			saveVideo(stream.mVideoInfo, file);
		} else {
			// The url is recorded before the download starts so that tryToSaveVideo, run when it
			// finishes, recognizes the request.
			synchronized (sPendingVideoSaves) {
				sPendingVideoSaves.add(url);
			}
			MediaDownloadManager.instance().downloadVideoFile(url, VoiceDownLoadType.STREAM, stream.mVideoInfo);
		}
	}

	/**
	 * Called when a video download finished: saves it if the user asked for it.
	 */
	public static void tryToSaveVideo(IVideoDataCallBack video) {
		if (video == null || TextUtils.isEmpty(video.getDownloadUrl())) {
			return;
		}
		synchronized (sPendingVideoSaves) {
			// remove both checks and consumes the request under the lock, so each request saves at
			// most once and downloads nobody asked to save are ignored.
			if (!sPendingVideoSaves.remove(video.getDownloadUrl())) {
				return;
			}
		}
		// If the cache has no file for the url, the request is already consumed and nothing is
		// saved.
		File file = SaveFileManager.instance().readCacheFile(video.getDownloadUrl());
		if (file != null) {
			saveVideo(video, file);
		}
	}

	/**
	 * Copies the video file into the app's video folder and adds it to the gallery.
	 */
	public static Uri saveVideo(IVideoDataCallBack video, File source) {
		if (source == null || !source.exists()) {
			return null;
		}
		// The target is named by the current milliseconds inside the video folder.
		File target = new File(FileManager.getDir(FileManager.VIDEO_DIR), "VID_" + System.currentTimeMillis() + ".mp4");
		if (!copyFile(source, target)) {
			return null;
		}
		Context context = Program.GetAppContext();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, target.getName());
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.DATA, target.getAbsolutePath());
		Uri uri = null;
		// An insert failure is only logged; the scanner broadcast and the success toast still
		// follow, and the file Uri is returned instead.
		try {
			uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			Logger.error(TAG, "saveVideo: " + e);
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
		Program.showToast(R.string.TKN_text_msg_save_ok);
		return uri != null ? uri : Uri.fromFile(target);
	}

	// ---------------------------------------------------------------- copies

	public static boolean copyFile(File source, File target) {
		if (source == null || target == null || !source.exists()) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			// Copies in 8 KB chunks until read reports end of stream; any exception returns false
			// and may leave a partial target.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "copyFile: " + e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Copies source to target; with deleteSource the source is removed after a good copy.
	 */
	public static boolean copyFile(String source, String target, boolean deleteSource) {
		if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
			return false;
		}
		File src = new File(source);
		boolean ok = copyFile(src, new File(target));
		// The source is deleted only after a copy that returned true; a failed delete is not
		// reported.
		if (ok && deleteSource) {
			src.delete();
		}
		return ok;
	}

	// ---------------------------------------------------------------- reading bitmaps

	/**
	 * The picture sampled so that its longer side is near size, turned by its EXIF orientation.
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri, int size) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass reads only the dimensions and the second decodes with the sample
			// size; the stream is opened twice because the first decode consumes it.
			opt.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opt);
			in.close();
			opt.inSampleSize = sampleSize(opt.outWidth, opt.outHeight, size);
			opt.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opt);
			in.close();
			if (bitmap == null) {
				return null;
			}
			// The EXIF matrix comes from the file path, so a content Uri with no DATA path gets no
			// turning; a scale is added when the sampled picture is still larger than size.
			Matrix matrix = getExifInterfaceMatrix(getPathFromUri(context, uri));
			int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (longer > size) {
				if (matrix == null) {
					matrix = new Matrix();
				}
				// Example: 4000 × 3000 with size 1000 is sampled by 2 to 2000 × 1500, then scaled
				// by 0.5 to 1000 × 750.
				float scale = (float) size / longer;
				matrix.postScale(scale, scale);
			}
			if (matrix != null) {
				Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap may hand back the same object for an identity matrix, so the source
				// is recycled only when a new bitmap was made.
				if (turned != bitmap) {
					bitmap.recycle();
				}
				bitmap = turned;
			}
			return bitmap;
		} catch (Exception e) {
			Logger.error(TAG, "getBitmapFromUri: " + e);
		} catch (OutOfMemoryError e) {
			Logger.error(TAG, "getBitmapFromUri: " + e);
		}
		return null;
	}

	/**
	 * Doubles the sample while the shorter side divided by the next sample still reaches size, so
	 * the decoded shorter side stays at least size: min 3000 with size 1000 gives 2 (1500), since
	 * 4 would give 750. A picture smaller than size keeps 1.
	 */
	private static int sampleSize(int width, int height, int size) {
		int sample = 1;
		while (Math.min(width, height) / (sample * 2) >= size) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * The centre square of the picture at size × size (head images).
	 */
	public static Bitmap getMeBG(Context context, Uri uri, int size) {
		// Decoding at twice the size keeps enough pixels for the crop: a 4000 × 3000 picture with
		// size 200 is sampled by 4 to 1000 × 750 and scaled to 400 × 300, then its centre 300 ×
		// 300 square at x offset 50 is scaled by 2/3 to 200 × 200.
		Bitmap bitmap = getBitmapFromUri(context, uri, size * 2);
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		float scale = (float) size / side;
		matrix.postScale(scale, scale);
		Bitmap out = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
				side, side, matrix, true);
		if (out != bitmap) {
			bitmap.recycle();
		}
		return out;
	}

	/**
	 * The picture scaled to width, keeping its aspect (background images).
	 */
	public static Bitmap getMeBackground(Context context, Uri uri, int width) {
		// A bitmap already exactly width wide is returned as is.
		Bitmap bitmap = getBitmapFromUri(context, uri, width * 2);
		if (bitmap == null || bitmap.getWidth() == width) {
			return bitmap;
		}
		// Height keeps the aspect and is at least 1: a 1440 × 1080 decode with width 720 becomes
		// 720 × 540.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		Bitmap out = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (out != bitmap) {
			bitmap.recycle();
		}
		return out;
	}

	/**
	 * A picture from a file path, or from the assets when no such file exists, sampled to size.
	 */
	public static Bitmap getBitmap(String path, int size) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			File file = new File(path);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// Files are sampled as in getBitmapFromUri but without EXIF turning or final scaling;
			// assets are decoded at full size.
			if (file.exists()) {
				BitmapFactory.decodeFile(path, opt);
				opt.inSampleSize = sampleSize(opt.outWidth, opt.outHeight, size);
				opt.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(path, opt);
			}
			InputStream in = FileManager.openAssetsInput(path);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.error(TAG, "getBitmap: " + e);
		} catch (OutOfMemoryError e) {
			Logger.error(TAG, "getBitmap: " + e);
		}
		return null;
	}

	public static Bitmap getLastAlbumThumbnail(Context context) {
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			// Newest first by DATE_ADDED, so the first row is the latest picture and its MINI_KIND
			// thumbnail is returned; an empty album or a failed query gives null.
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
					null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null && cursor.moveToFirst()) {
				return MediaStore.Images.Thumbnails.getThumbnail(cr, cursor.getLong(0),
						MediaStore.Images.Thumbnails.MINI_KIND, null);
			}
		} catch (Exception e) {
			Logger.error(TAG, "getLastAlbumThumbnail: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static Bitmap getLastVideoThumbnail(Context context) {
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			// Same as getLastAlbumThumbnail, over the video store.
			cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID },
					null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
			if (cursor != null && cursor.moveToFirst()) {
				return MediaStore.Video.Thumbnails.getThumbnail(cr, cursor.getLong(0),
						MediaStore.Video.Thumbnails.MINI_KIND, null);
			}
		} catch (Exception e) {
			Logger.error(TAG, "getLastVideoThumbnail: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- EXIF

	/**
	 * The rotation (and flip) the file's EXIF orientation asks for, or null when none.
	 */
	public static Matrix getExifInterfaceMatrix(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		int orientation;
		try {
			// An unreadable file gives null, as if it had no orientation.
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (Exception e) {
			return null;
		}
		Matrix matrix = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.postRotate(90);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.postRotate(180);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.postRotate(270);
			break;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.postScale(1, -1);
			break;
		// Normal orientation and every value not listed above return null, so callers skip
		// redrawing.
		default:
			return null;
		}
		return matrix;
	}

	/**
	 * The EXIF of a camera JPEG.
	 */
	public static Exif getExifFromBitmap(byte[] jpeg) {
		if (jpeg == null) {
			return null;
		}
		// Exif reads from a path, so the bytes go to a temporary cache file first; the file is
		// deleted in finally on success and failure alike.
		File tmp = new File(FileManager.getFileRootByCache(), "exif_" + System.currentTimeMillis() + ".jpg");
		try {
			OutputStream os = new FileOutputStream(tmp);
			try {
				os.write(jpeg);
			} finally {
				os.close();
			}
			Exif exif = new Exif(tmp.getAbsolutePath());
			exif.isCamera = true;
			return exif;
		} catch (Exception e) {
			Logger.error(TAG, "getExifFromBitmap: " + e);
			return null;
		} finally {
			tmp.delete();
		}
	}

	// ---------------------------------------------------------------- watermarks and logo

	/**
	 * Column-major 4 × 4 GL matrix placing the unit quad (-1..1) on the rectangle x, y, w, h of a
	 * canvasW × canvasH output.
	 */
	public static float[] getWatermarkMatirx2(float x, float y, float w, float h, float canvasW, float canvasH) {
		float[] matrix = new float[16];
		android.opengl.Matrix.setIdentityM(matrix, 0);
		// Translation moves the quad centre to the rectangle centre in GL coordinates, flipping y
		// because y here grows downward. Example: a 100 × 100 canvas with rectangle 0, 0, 50, 50
		// gives translate (-0.5, 0.5) and scale (0.5, 0.5), so the quad covers x -1..0 and y 0..1,
		// the top-left quarter.
		android.opengl.Matrix.translateM(matrix, 0, (2 * x + w) / canvasW - 1, 1 - (2 * y + h) / canvasH, 0);
		android.opengl.Matrix.scaleM(matrix, 0, w / canvasW, h / canvasH, 1);
		return matrix;
	}

	/**
	 * Height of one line of text in the paint.
	 */
	public static int getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so descent - ascent is the full line height, rounded up.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * The end logo drawn over videos, decoded once.
	 */
	public static synchronized Bitmap getZalranoVideoLogo() {
		if (sZalranoVideoLogo == null || sZalranoVideoLogo.isRecycled()) {
			Resources res = Program.GetAppContext().getResources();
			Drawable drawable = res.getDrawable(R.drawable.seven_zalrano_video_logo);
			// A BitmapDrawable's own bitmap is kept; other drawables are rendered once into a new
			// ARGB_8888 bitmap, at least 1 × 1 since a drawable without intrinsic size reports -1.
			if (drawable instanceof BitmapDrawable) {
				sZalranoVideoLogo = ((BitmapDrawable) drawable).getBitmap();
			} else {
				int w = Math.max(1, drawable.getIntrinsicWidth());
				int h = Math.max(1, drawable.getIntrinsicHeight());
				sZalranoVideoLogo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				drawable.setBounds(0, 0, w, h);
				drawable.draw(new Canvas(sZalranoVideoLogo));
			}
		}
		return sZalranoVideoLogo;
	}

	public static synchronized void clearZalranoVideoLogo() {
		// Only drops the reference, without recycling, so the next get loads the logo again.
		sZalranoVideoLogo = null;
	}
}
