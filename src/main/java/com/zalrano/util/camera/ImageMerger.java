/*
 * ImageMerger keeps a per-effect table of saved image files for one photo being edited, and also
 * stores the head and background pictures for a profile view. Slot 0 of the table holds the base
 * picture. Slots 1 to EFFECT_NUM-1 hold filtered versions of it. Slot EFFECT_NUM is a pending
 * backup that a color edit fills until effectOK or effectCancel settles it. Each effect call
 * starts a PreviewProcess task that decodes a slot's file, changes its pixels with native or
 * matrix operations and writes the result back through addSaveBitmap. addSaveBitmap then posts an
 * EXIF update to the static handler. currentID and previousID track the selected slot, so
 * cancelling a selection can roll it back.
 */
package com.zalrano.util.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zalrano.camera.UpdateMyView;
import com.zalrano.camera.glsl.GL2JNILib;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ImageManager;
import com.zalrano.util.LocationManager;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

public class ImageMerger {

	static final String tag = "ImageMerger";

	/**
	 * Side length in pixels of the square working bitmap; every pixel buffer is EFFECT_IMAGE_SIZE
	 * squared ints, e.g. 1024 * 1024 = 1,048,576 ints.
	 */
	public static final int EFFECT_IMAGE_SIZE;
	static {
		if (AndroidUtil.VERSION.hasIceCreamSandwich()) {
			EFFECT_IMAGE_SIZE = 1024;// image filter size
		} else {
			EFFECT_IMAGE_SIZE = 640;// image filter size
		}
	}

	public static final int EFFECT_IMAGE_COLOR = 0xFF000000;
	public static final int EFFECT_IMAGE_AREA = 409600;
	public static final int EFFECT_WATERMARK_SIZE = 640;
	public static final int EFFECT_NUM = 27;

	public static final int EFFECT_PROCESS_NORMAL = 0;
	public static final int EFFECT_PROCESS_BLUR = 1;
	public static final int EFFECT_PROCESS_COLOR = 2;
	public static final int EFFECT_PROCESS_ROTATE = 3;
	public static final int PROCESS_DELETE_ALL_BITMAP = 4;
	public static final int EFFECT_ROTATE_L = 0;
	public static final int EFFECT_ROTATE_R = 1;
	public static final int EFFECT_ROTATE_LR = 2;
	public static final int EFFECT_ROTATE_UD = 3;

	private static final int SET_EXIF_DATA = 1;
	/**
	 * Each color table holds the values for slider progress 0, 50 and 100, in that order, read by
	 * changeProgressToColorValue.
	 */
	public static final float[] CONTRAST = {
		-100f, 1f, 150f
	};
	public static final float[] BRIGHTNESS = {
		-100f, 1f, 100f
	};
	public static final float[] SATURATION = {
		0.5f, 1f, 10f
	};

	public static final int IMAGE_EFFECT_NORMAL = 0;
	public static final int IMAGE_EFFECT_VIOLET = 1;
	public static final int IMAGE_EFFECT_AMARO = 2;
	public static final int IMAGE_EFFECT_RISE = 3;
	public static final int IMAGE_EFFECT_POLAR = 4;
	public static final int IMAGE_EFFECT_HUDSON = 5;
	public static final int IMAGE_EFFECT_XPROII = 6;
	public static final int IMAGE_EFFECT_LOMOFI = 7;
	public static final int IMAGE_EFFECT_GOTHIC = 8;
	public static final int IMAGE_EFFECT_EIRLYBIRD = 9;
	public static final int IMAGE_EFFECT_SUTRO = 10;
	public static final int IMAGE_EFFECT_TOASTER = 11;
	public static final int IMAGE_EFFECT_BRANNAN = 12;
	public static final int IMAGE_EFFECT_INKWELL = 13;
	public static final int IMAGE_EFFECT_AIBAO = 14;
	public static final int IMAGE_EFFECT_WALDEN = 15;
	public static final int IMAGE_EFFECT_HEFE = 16;
	public static final int IMAGE_EFFECT_VALENCIA = 17;
	public static final int IMAGE_EFFECT_NASHVILLE = 18;
	public static final int IMAGE_EFFECT_CLASSIC = 19;
	public static final int IMAGE_EFFECT_1977 = 20;
	public static final int IMAGE_EFFECT_KELVIN = 21;

	/**
	 * Index of the pending-result slot, the last entry of the EFFECT_NUM + 1 sized arrays.
	 */
	public static final int IMAGE_EFFECT_BACKUP = EFFECT_NUM;// effect filter
																// backup

	private Uri[] _uri = new Uri[EFFECT_NUM + 1];
	// rows: 0 = blur, 1 = rotate, 2 = color
	private boolean _effect[][] = new boolean[3][EFFECT_NUM + 1];

	/**
	 * Only the most recently started task is tracked; starting a new effect replaces this
	 * reference without cancelling the older task.
	 */
	private WeakReference<PreviewProcess> _process;
	private Uri _selectedUri = null;

	/**
	 * previousID is the selection before the last successful setCurrentID; effectProcessCancel and
	 * putSelectedImgUri fall back to it.
	 */
	private int currentID = -1, previousID = -1;
	/**
	 * doColorEffect skips the native filters when new values equal these; progress 50 maps to 1
	 * for all three, so a first call at 50/50/50 still runs because contrast and brightness start
	 * at 0.
	 */
	private float contrast = 0f, brightness = 0f, amount = 1f;// last applied
																// color values

	private static ImageMerger _instance = null;

	/**
	 * Handles SET_EXIF_DATA messages whose obj is a file path, stamping the current time and, when
	 * a location is known, GPS tags into that file.
	 */
	private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case SET_EXIF_DATA: {
				try {
					ExifInterface exif = new ExifInterface((String) message.obj);
					exif.setAttribute(ExifInterface.TAG_DATETIME, new Date(
							System.currentTimeMillis()).toString());

					// A null location leaves the GPS tags untouched; only the date is written.
					GLocation loc = LocationManager.instance()
							.makeSelfLocation(true);
					if (loc != null) {
						// EXIF keeps the magnitude and the hemisphere separately, so the sign
						// picks the REF tag and Math.abs feeds the value: latitude -33.9 gives "S"
						// and a value built from 33.9.
						if (loc.getLatitude() < 0) {
							exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
									"S");
						} else {
							exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
									"N");
						}
						exif.setAttribute(
								ExifInterface.TAG_GPS_LATITUDE,
								AndroidUtil.formatLatLongString(Math.abs(loc
										.getLatitude())));
						if (loc.getLongitude() < 0) {
							exif.setAttribute(
									ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
						} else {
							exif.setAttribute(
									ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
						}
						exif.setAttribute(
								ExifInterface.TAG_GPS_LONGITUDE,
								AndroidUtil.formatLatLongString(Math.abs(loc
										.getLongitude())));
					}
					// Rewrites the file; an IOException from opening or saving is only logged.
					exif.saveAttributes();
				} catch (IOException e) {
					if (Logger.isLoggingEnabled()) {
						Logger.debug(tag, e.toString());
					}
					break;
				}
			}
			break;

			default:
				break;
			}
		}
	};

	/**
	 * Static, so the profile pictures outlive release() of a single instance.
	 */
	private static Uri mHeadUri = null;
	private static Uri mBGUri = null;
	/**
	 * Target width for decoding the background picture until setScreenWidth changes it.
	 */
	private static int width = 320;

	public ImageMerger() {
	}

	/**
	 * Serialises the slot table for saving state; empty slots stay null, and the array has
	 * EFFECT_NUM + 1 entries.
	 */
	public String[] getUriToStringArray() {
		int len = _uri.length;
		String[] temp = new String[len];
		for (int i = 0; i < len; i++) {
			if (_uri[i] != null) {
				temp[i] = _uri[i].toString();
			}
		}

		return temp;
	}

	/**
	 * Restores a saved table; null or empty entries leave the current slot unchanged, and temp
	 * must not be longer than the slot table.
	 */
	public void putCurrentUri(String[] temp) {
		if (temp != null) {
			int len = temp.length;
			for (int i = 0; i < len; i++) {
				if (temp[i] == null || temp[i].length() <= 0)
					continue;
				else
					_uri[i] = Uri.parse(temp[i]);
			}
		}
	}

	/**
	 * n must be a slot index from 0 to EFFECT_NUM.
	 */
	public boolean getEffectBlur(int n) {
		return _effect[0][n];
	}

	public boolean getEffectRotate(int n) {
		return _effect[1][n];
	}

	public boolean getEffectColor(int n) {
		return _effect[2][n];
	}

	void setEffectBlur(int n) {
		_effect[0][n] = true;
	}

	void setEffectRotate(int n) {
		_effect[1][n] = true;
	}

	void setEffectColor(int n) {
		_effect[2][n] = true;
	}

	/**
	 * Lazy singleton; release() clears it, so the next call builds a fresh instance with empty
	 * slots.
	 */
	public static ImageMerger getInstance() {
		if (_instance == null)
			_instance = new ImageMerger();

		return _instance;
	}

	/**
	 * Resets only the selection; saved files and flags are kept.
	 */
	public void init() {
		currentID = -1;
		previousID = -1;
	}

	/**
	 * Deletes every slot's file and clears its flags, then forgets the profile URIs without
	 * deleting their files.
	 */
	public void release() {
		_process = null;
		_selectedUri = null;
		deleteOtherBitmap();
		releaseUri();
		mBGUri = null;
		mHeadUri = null;
		_instance = null;
	}

	/**
	 * Clears the URIs and flags of slots 0 to EFFECT_NUM without touching the files.
	 */
	private void releaseUri() {
		for (int i = 0; i < EFFECT_NUM; i++) {
			deleteEffectStatus(i);// release the memory and init the array
		}

		deleteEffectStatus(EFFECT_NUM);
	}
	
	/**
	 * When the setting to keep pictures locally is on, the file is kept and announced to the media
	 * scanner; otherwise it is deleted.
	 */
	public void saveUploadBitmap(Uri _selectedUri) {
		if(SharedDatabase.getInstance().isPic2Native()) {
			sdcardScan(_selectedUri);
		} else {
			delelteBitmap(_selectedUri);
		}
	}
	
	/**
	 * Like saveUploadBitmap, but the file is never deleted when the setting is off.
	 */
	public void saveUploadBitmapForUoload(Uri _selectedUri) {
		if(SharedDatabase.getInstance().isPic2Native()) {
			sdcardScan(_selectedUri);
		}
	}

	/**
	 * Resolves the URI to a filesystem path, falling back to the URI's own path, and broadcasts a
	 * scan request for that file.
	 */
	public void sdcardScan(Uri localUri) {
		if (localUri != null) {
			String path = FileUtil.getPathFromUri(Program.GetAppContext(), localUri);
			if (path == null) {
				if(Logger.isLoggingEnabled()) {
					Logger.info(tag, "Uri " + localUri);
				}
				path = localUri.getPath();
			}
			File f = new File(path);
			Uri contentUri = Uri.fromFile(f);
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
			Program.GetAppContext().sendBroadcast(mediaScanIntent);
		}
	}

	/**
	 * Synchronous version of deleteAllBitmap, covering slots 0 to EFFECT_NUM.
	 */
	private void deleteOtherBitmap() {
		for (int i = 0; i < EFFECT_NUM; i++) {
			delelteBitmap(i);
		}

		delelteBitmap(EFFECT_NUM);
	}

	/**
	 * Runs the same deletion on a background task with no view to notify; the status argument 0 is
	 * not used by that branch.
	 */
	public void deleteAllBitmap() {
		_process = new WeakReference<PreviewProcess>(new PreviewProcess(null));
		_process.get().execute(0, PROCESS_DELETE_ALL_BITMAP);
	}

	private void delelteBitmap(int n) {
		delelteBitmap(_uri[n]);
		deleteEffectStatus(n);
	}

	private void deleteEffectStatus(int i) {
		_uri[i] = null;
		_effect[0][i] = false;
		_effect[1][i] = false;
		_effect[2][i] = false;
	}

	/**
	 * Removes the file on disk first, then the content-provider row for non-file URIs; any
	 * exception is printed and swallowed.
	 */
	public static void delelteBitmap(Uri uri) {
		if (uri != null) {
			try {
				String path = FileUtil.getPathFromUri(Program.GetAppContext(), uri);
				if (AndroidUtil.isNull(path))
					path = uri.getPath();
				File file = new File(path);
				if (file != null && file.exists())
					file.delete();

				Uri deleteUri = Uri.parse(uri.toString());
				deleteUri(deleteUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * File-scheme URIs have no provider row; their file is removed by the File.delete call in
	 * delelteBitmap.
	 */
	public static void deleteUri(android.net.Uri uri) {
		if (uri != null) {
			if (!"file".equals(uri.getScheme())) {
				Program.GetAppContext().getContentResolver().delete(uri, null, null);
			}
		}
	}

	/**
	 * previousID is left as it is, so a second call leaves currentID unchanged.
	 */
	public void effectProcessCancel() {
		clearEffectProcess();

		currentID = previousID;
	}

	/**
	 * Discards a pending color result; returns false when there was none.
	 */
	public boolean changeSpecialEffect() {
		if (_uri[IMAGE_EFFECT_BACKUP] == null) {
			return false;
		}

		delelteBitmap(IMAGE_EFFECT_BACKUP);
		
		return true;
	}

	public void effectOK() {
		// Nothing pending (a mode confirmed unchanged): the current picture stays.
		if (_uri[IMAGE_EFFECT_BACKUP] == null) {
			return;
		}
		// Changing the base picture makes every derived filter slot stale, so slots 0 to
		// EFFECT_NUM-1 are all deleted; otherwise only the current slot's old file goes.
		if (currentID == IMAGE_EFFECT_NORMAL) {
			for (int i = 0; i < EFFECT_NUM; i++) {
				delelteBitmap(i);
			}
		} else {
			delelteBitmap(currentID);
		}

		// Moves the pending file and its flags into the current slot, e.g. currentID 3: slot 3's
		// old file is deleted and slot 3 takes the backup URI. The backup slot is then cleared
		// without deleting the file it now shares.
		_uri[currentID] = _uri[IMAGE_EFFECT_BACKUP];
		fromAtoB(IMAGE_EFFECT_BACKUP, currentID);

		deleteEffectStatus(IMAGE_EFFECT_BACKUP);
	}

	/**
	 * Copies only the three flags, not the URI.
	 */
	private void fromAtoB(int from, int to) {
		_effect[0][to] = _effect[0][from];
		_effect[1][to] = _effect[1][from];
		_effect[2][to] = _effect[2][from];
	}

	/**
	 * Deletes the pending file and clears its slot.
	 */
	public void effectCancel() {
		delelteBitmap(IMAGE_EFFECT_BACKUP);
	}

	/**
	 * Cancels through the task's own flag rather than AsyncTask cancellation; a running
	 * doInBackground stops at its next check, and onPostExecute no longer reaches the view.
	 */
	public void clearEffectProcess() {
		if (_process != null) {
			PreviewProcess process = _process.get();
			if (process != null) {
				if (!process.hasCancelled())
					process.cancel();
			}
			_process.clear();
		}
		_process = null;
	}

	/**
	 * status is the slot index of the filter to show.
	 */
	public void effectProcess(int status, UpdateMyView view) {
		_process = new WeakReference<PreviewProcess>(new PreviewProcess(view));
		_process.get().execute(status, EFFECT_PROCESS_NORMAL);
	}

	/**
	 * The three values are slider progress, mapped by changeProgressToColorValue: 0, 50 and 100
	 * hit the table entries.
	 */
	public void effectColorProcess(int status, UpdateMyView view,
			int saturation, int contrast, int brightness) {
		_process = new WeakReference<PreviewProcess>(new PreviewProcess(view, saturation, contrast, brightness));
		_process.get().execute(status, EFFECT_PROCESS_COLOR);
	}

	/**
	 * circle, the point and both radii are passed unchanged to the native blur.
	 */
	public void effectBlurProcess(int status, UpdateMyView view, boolean circle,
			int x, int y, float r1, float r2) {
		_process = new WeakReference<PreviewProcess>(new PreviewProcess(view,circle, x, y, r1, r2));
		_process.get().execute(status, EFFECT_PROCESS_BLUR);
	}

	/**
	 * rotate is one of the EFFECT_ROTATE_ constants; any other value leaves the image unrotated.
	 */
	public void effectRotateEffect(int status, UpdateMyView view, int rotate) {
		_process = new WeakReference<PreviewProcess>(new PreviewProcess(view));
		_process.get().execute(status, EFFECT_PROCESS_ROTATE, rotate);
	}

	/**
	 * Deletes the previous selected file before writing the new one; if saving fails, _selectedUri
	 * stays null, and a null bitmap changes nothing.
	 */
	public void saveBitmap(Bitmap bitmap, boolean recycle, boolean jpeg, int quality) {
		if (bitmap != null) {
			delelteBitmap(_selectedUri);

			_selectedUri = null;
			System.gc();// try to recycle the memory

			_selectedUri = FileUtil.saveBitmap(Program.GetAppContext(), bitmap, null, false, recycle, jpeg, quality);
		}
	}

	/**
	 * An empty slot gets a new file; a filled slot is overwritten in place and keeps its URI. A
	 * path that cannot be resolved skips the EXIF step.
	 */
	private void addSaveBitmap(int key, Bitmap bitmap, boolean jpeg, int quality) {
		if (_uri[key] == null) {
			_uri[key] = FileUtil.saveBitmap(Program.GetAppContext(), bitmap, null, false, false, jpeg, quality);
		} else {
			FileUtil.updateBitmap(_uri[key], Program.GetAppContext(), bitmap, false, jpeg, quality);
		}
		
		setExifData(FileUtil.getPathFromUri(Program.GetAppContext(), _uri[key]));
	}

	/**
	 * EXIF writing is posted to the handler, so it runs on the handler's thread rather than inside
	 * the task.
	 */
	public void setExifData(String filename) {
		if (filename != null) {
			Message message = new Message();
			message.what = SET_EXIF_DATA;
			message.obj = filename;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Returns false for -1 or an unchanged id, leaving previousID alone; current 2 then
	 * setCurrentID(5) gives previous 2, current 5, true.
	 */
	public boolean setCurrentID(int id) {
		if (id != -1 && currentID != id) {
			previousID = currentID;
			currentID = id;
			return true;
		}

		return false;
	}

	public int getCurrentID() {
		return currentID;
	}

	public Uri getSelectedImgUri() {
		return _selectedUri;
	}

	public void clearSelectedImgUri() {
		_selectedUri = null;
	}

	/**
	 * Hands the current slot's file over to _selectedUri and empties the slot, so slot deletion no
	 * longer removes it. A currentID of -1 becomes 0, and an empty slot falls back to previousID
	 * when that is valid.
	 */
	public void putSelectedImgUri() {
		if (currentID < 0)
			currentID = 0;
		if (_uri[currentID] == null && previousID >= 0)
			currentID = previousID;

		_selectedUri = _uri[currentID];
		_uri[currentID] = null;
	}

	/**
	 * Reverse of putSelectedImgUri; it fills the slot only when it is empty and keeps _selectedUri
	 * as it is.
	 */
	public void resumeSelectedImgUri() {
		if (_selectedUri != null) {
			if (currentID < 0)
				currentID = 0;
			if (_uri[currentID] == null)
				_uri[currentID] = _selectedUri;
		}
	}

	public void putSelectedImgUri(Uri imgUri) {
		_selectedUri = imgUri;
	}

	/**
	 * Forgets both profile URIs without deleting files or stored values.
	 */
	public static void releaseMeUri() {
		mHeadUri = null;
		mBGUri = null;
	}

	/**
	 * Deletes the head file and blanks the stored URI string.
	 */
	public void releaseMeHeadUri() {
		delelteBitmap(mHeadUri);
		SharedDatabase.getInstance().setDBHeadUri("");
		mHeadUri = null;
	}

	public static void releaseMeBGUri() {
		delelteBitmap(mBGUri);
		SharedDatabase.getInstance().setDBBackgroundUri("");
		mBGUri = null;
	}

	public static void setScreenWidth(int w) {
		width = w;
	}

	/**
	 * Reloads both profile URIs from storage; an empty stored string keeps the current value.
	 */
	public static void updateMeViewUri() {
		String head = SharedDatabase.getInstance().getDBHeadUri();
		String bg = SharedDatabase.getInstance().getDBBackgroundUri();

		if (head != null && head.length() > 0)
			mHeadUri = Uri.parse(head);
		if (bg != null && bg.length() > 0)
			mBGUri = Uri.parse(bg);
	}

	/**
	 * Decodes at EFFECT_WATERMARK_SIZE; returns null when no URI is set or decoding fails.
	 */
	public static Bitmap getMeViewBGBitmap() {
		if (mBGUri != null) {
			Bitmap bitmap = FileUtil.getMeBG(Program.GetAppContext(), mBGUri, EFFECT_WATERMARK_SIZE);
			if (bitmap != null) {
				return bitmap;
			}
		}

		return null;
	}

	/**
	 * Decodes the source scaled to width, saves a copy and stores its URI; the decoded bitmap is
	 * returned even when saving fails.
	 */
	public static Bitmap saveMeViewBGBitmap(android.net.Uri uri) {
		Bitmap bitmap = null;
		if (uri != null) {
			bitmap = FileUtil.getMeBackground(Program.GetAppContext(), uri, width);
			mBGUri = FileUtil.saveBitmap(Program.GetAppContext(), bitmap, null, false, false, false, 100);
			if (mBGUri != null) {
				SharedDatabase.getInstance().setDBBackgroundUri(mBGUri.toString());
			}
		}

		return bitmap;
	}

	public static Bitmap getMeViewHeadBitmap() {
		if (mHeadUri != null) {
			return FileUtil.getMeBG(Program.GetAppContext(), mHeadUri, 128);
		}

		return null;
	}

	/**
	 * Same as the background path but decodes at 128 instead of the screen width.
	 */
	public static Bitmap saveMeViewHeadBitmap(android.net.Uri uri) {
		Bitmap bitmap = null;
		if (uri != null) {
			bitmap = FileUtil.getMeBG(Program.GetAppContext(), uri, 128);
			mHeadUri = FileUtil.saveBitmap(Program.GetAppContext(), bitmap,
					null, false, false, false, 100);
			if (mHeadUri != null) {
				SharedDatabase.getInstance().setDBHeadUri(mHeadUri.toString());
			}
		}

		return bitmap;
	}

	/**
	 * Params are {slot index, process kind, rotation for the rotate kind}. _id records a caught
	 * error for onPostExecute: 0 none, 1 out of memory, 2 missing native library, 3 illegal
	 * argument.
	 */
	class PreviewProcess extends AsyncTask<Integer, Void, Bitmap> {
		private UpdateMyView update_view;
		private boolean isCancelled;

		private int _id = 0;
		private boolean circle;
		private int first, second, third;
		private float r1;
		private float r2;

		public PreviewProcess(UpdateMyView view) {
			update_view = view;
			isCancelled = false;
		}

		/**
		 * first, second and third hold saturation, contrast and brightness progress here, but x
		 * and y in the blur constructor.
		 */
		public PreviewProcess(UpdateMyView view, int saturation, int contrast,
				int brightness) {
			update_view = view;
			first = saturation;
			second = contrast;
			third = brightness;
		}

		public PreviewProcess(UpdateMyView view, boolean circle, int x,
				int y, float r1, float r2) {
			update_view = view;
			this.circle = circle;
			first = x;
			second = y;
			this.r1 = r1;
			this.r2 = r2;
		}

		public boolean hasCancelled() {
			return isCancelled;
		}

		public void cancel() {
			update_view = null;
			isCancelled = true;
		}

		/**
		 * Reads the slot's own file when present, otherwise the base in slot 0; issave records
		 * which one was used.
		 */
		public Bitmap doRotateEffect(int status, int rotate) {
			boolean issave = false;

			Bitmap _Merger = null;
			Bitmap _shot = null;

			if (_uri[status] == null) {
				_Merger = FileUtil.getBitmapFromUri(Program.GetAppContext(),
						_uri[0], EFFECT_IMAGE_SIZE);
			} else {
				issave = true;
				_Merger = FileUtil.getBitmapFromUri(Program.GetAppContext(),
						_uri[status], EFFECT_IMAGE_SIZE);
			}

			if (_Merger == null)
				return null;

			Matrix matrix = new Matrix();
			if (rotate == EFFECT_ROTATE_R)
				matrix.setRotate(90);
			else if (rotate == EFFECT_ROTATE_L)
				matrix.setRotate(-90);
			else if (rotate == EFFECT_ROTATE_LR)
				matrix.setScale(-1, 1);
			else if (rotate == EFFECT_ROTATE_UD)
				matrix.setScale(1, -1);

			if (isCancelled) {
				return null;
			}

			// Crops a full EFFECT_IMAGE_SIZE square, so a smaller decoded image throws
			// IllegalArgumentException, which is reported as error 3.
			_shot = Bitmap.createBitmap(_Merger, 0, 0, EFFECT_IMAGE_SIZE,
					EFFECT_IMAGE_SIZE, matrix, true);
			
			_Merger.recycle();
			if (isCancelled) {
				return null;
			}
			addSaveBitmap(status, _shot, false, 100);

			// Rotating the base makes every filter slot stale, so slots 1 to EFFECT_NUM-1 are
			// deleted; otherwise only the other filter slots go.
			if (status == 0) {
				for (int i = 1; i < EFFECT_NUM; i++) {
					delelteBitmap(i);
				}

				setEffectRotate(status);
			} else {
				for (int i = 1; i < EFFECT_NUM; i++) {
					if (i == status)
						continue;
					else
						delelteBitmap(i);
				}

				// When the slot had its own file, the base is rotated by the same matrix too,
				// keeping both in the same orientation.
				if (issave) {
					_Merger = FileUtil.getBitmapFromUri(Program.GetAppContext(),_uri[0], EFFECT_IMAGE_SIZE);
					Bitmap _original = Bitmap.createBitmap(_Merger, 0, 0, EFFECT_IMAGE_SIZE, EFFECT_IMAGE_SIZE, matrix, true);
					_Merger.recycle();

					addSaveBitmap(0, _original, false, 100);
				}

				setEffectRotate(status);
				setEffectRotate(0);
			}

			// Any pending color result no longer matches and is discarded.
			delelteBitmap(IMAGE_EFFECT_BACKUP);

			return _shot;
		}

		/**
		 * Blurs the pixel buffer in place through native code and saves the result into the same
		 * slot, not into the backup slot.
		 */
		public Bitmap doBlurEffect(int status) {
			Bitmap _Merger = null;
			Bitmap _shot = null;
			if (_uri[status] == null) {
				_Merger = FileUtil.getBitmapFromUri(Program.GetAppContext(),
						_uri[0], EFFECT_IMAGE_SIZE);
			} else {
				_Merger = FileUtil.getBitmapFromUri(Program.GetAppContext(),
						_uri[status], EFFECT_IMAGE_SIZE);
			}

			if (_Merger == null)
				return null;

			if (isCancelled)
				return null;// cancel

			int[] result_dat = new int[EFFECT_IMAGE_SIZE * EFFECT_IMAGE_SIZE];
			_Merger.getPixels(result_dat, 0, EFFECT_IMAGE_SIZE, 0, 0,
					EFFECT_IMAGE_SIZE, EFFECT_IMAGE_SIZE);
			_Merger.recycle();// recycle the memory of _Merger
			if (isCancelled)
				return null;// cancel

			GL2JNILib.blur(result_dat, EFFECT_IMAGE_SIZE, EFFECT_IMAGE_SIZE,
					circle, first, second, r1, r2, 5);
			if (isCancelled)
				return null;// cancel

			// RGB_565 drops the alpha channel and reduces the colour depth of the saved result.
			_shot = Bitmap.createBitmap(EFFECT_IMAGE_SIZE, EFFECT_IMAGE_SIZE,
					Bitmap.Config.RGB_565);
			_shot.setPixels(result_dat, 0, EFFECT_IMAGE_SIZE, 0, 0,
					EFFECT_IMAGE_SIZE, EFFECT_IMAGE_SIZE);

			if (isCancelled) {
				return null;// cancel
			}

			addSaveBitmap(status, _shot, false, 100);

			setEffectBlur(status);

			return _shot;
		}

		/**
		 * Unlike blur and rotate, the result goes to the backup slot, so effectOK or effectCancel
		 * decides whether it replaces the slot.
		 */
		public Bitmap doColorEffect(int status) {
			Bitmap _Merger = null;
			Bitmap _shot = null;
			if (_uri[status] == null) {
				_Merger = FileUtil.getBitmapFromUri(Program.GetAppContext(),
						_uri[0], EFFECT_IMAGE_SIZE);
			} else {
				_Merger = FileUtil.getBitmapFromUri(Program.GetAppContext(),
						_uri[status], EFFECT_IMAGE_SIZE);
			}

			if (_Merger == null)
				return _shot;
			if (isCancelled)
				return _shot;// cancel

			int[] result_dat = new int[EFFECT_IMAGE_SIZE * EFFECT_IMAGE_SIZE];
			_Merger.getPixels(result_dat, 0, EFFECT_IMAGE_SIZE, 0, 0,
					EFFECT_IMAGE_SIZE, EFFECT_IMAGE_SIZE);
			_Merger.recycle();// recycle the memory of _Merger
			if (isCancelled)
				return _shot;// cancel

			float progress1 = changeProgressToColorValue(first, SATURATION);
			float progress2 = changeProgressToColorValue(second, CONTRAST);
			float progress3 = changeProgressToColorValue(third, BRIGHTNESS);
			// When the values are unchanged, the source pixels are saved to the backup slot
			// unfiltered.
			if ((progress1 != amount) || (progress2 != contrast)
					|| (progress3 != brightness)) {
				amount = progress1;
				GL2JNILib.filterSaturation(result_dat, EFFECT_IMAGE_SIZE,
						EFFECT_IMAGE_SIZE, amount);

				contrast = progress2;
				brightness = progress3;
				GL2JNILib.filter(result_dat, EFFECT_IMAGE_SIZE,
						EFFECT_IMAGE_SIZE, (int) contrast, (int) brightness);
			}

			if (isCancelled) {
				return _shot;// cancel
			}
			_shot = Bitmap.createBitmap(EFFECT_IMAGE_SIZE, EFFECT_IMAGE_SIZE,
					Bitmap.Config.RGB_565);

			if (isCancelled) {
				_shot = null;
				return _shot;// cancel
			}
			_shot.setPixels(result_dat, 0, EFFECT_IMAGE_SIZE, 0, 0,
					EFFECT_IMAGE_SIZE, EFFECT_IMAGE_SIZE);

			if (isCancelled) {
				_shot = null;
				return _shot;// cancel
			}

			// Flags are copied from the source slot first, so the pending result keeps its blur
			// and rotate history before the color flag is added.
			fromAtoB(status, IMAGE_EFFECT_BACKUP);
			addSaveBitmap(IMAGE_EFFECT_BACKUP, _shot, false, 100);

			setEffectColor(IMAGE_EFFECT_BACKUP);
			System.gc();// try to recycle the memory
			System.runFinalization();
			return _shot;
		}

		/**
		 * For the normal effect, the first call adopts _selectedUri as the base. Other effects
		 * reuse a saved slot file or build one from the base with FiltersArray and save it.
		 */
		private Bitmap doEffect(int status) {
			Bitmap _shot = null;
			if (status == IMAGE_EFFECT_NORMAL) {
				if (_uri[0] == null) {
					_uri[0] = _selectedUri;
					_selectedUri = null;
				}
				_shot = FileUtil.getBitmapFromUri(Program.GetAppContext(), _uri[status], EFFECT_IMAGE_SIZE);
			} else {
				if (_uri[status] == null) {
					Bitmap _Merger = FileUtil.getBitmapFromUri(Program.GetAppContext(), _uri[0], EFFECT_IMAGE_SIZE);

					if (isCancelled || _Merger == null)
						return null;

					int[] result_dat = new int[EFFECT_IMAGE_SIZE * EFFECT_IMAGE_SIZE];
					_Merger.getPixels(result_dat, 0, EFFECT_IMAGE_SIZE, 0, 0, EFFECT_IMAGE_SIZE, EFFECT_IMAGE_SIZE);
					_Merger.recycle();

					System.gc();
					
					if (isCancelled)
						return null;// cancel
					FiltersArray.process(status, result_dat, EFFECT_IMAGE_SIZE, EFFECT_IMAGE_SIZE);
					if (isCancelled)
						return null;// cancel

					_shot = Bitmap.createBitmap(EFFECT_IMAGE_SIZE, EFFECT_IMAGE_SIZE, Bitmap.Config.RGB_565);
					_shot.setPixels(result_dat, 0, EFFECT_IMAGE_SIZE, 0, 0, EFFECT_IMAGE_SIZE, EFFECT_IMAGE_SIZE);
					addSaveBitmap(status, _shot, false, 100);
				} else {
					_shot = FileUtil.getBitmapFromUri(Program.GetAppContext(), _uri[status], EFFECT_IMAGE_SIZE);
				}

				System.gc(); // try to recycle the effect filters memory.
				System.runFinalization();
			}

			return _shot;
		}

		/**
		 * An OutOfMemoryError frees ImageManager memory, waits two seconds and retries once; a
		 * second failure sets _id to 1. Native-link and argument errors are not retried, and other
		 * exceptions are not caught.
		 */
		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap _shot = null;

			if (isCancelled)
				return _shot; // cancel

			final int status = params[0];
			final int which = params[1];
			try {
				switch (which) {
				case PROCESS_DELETE_ALL_BITMAP:
					deleteOtherBitmap();
					releaseUri();

					break;
				case EFFECT_PROCESS_NORMAL:
					_shot = doEffect(status);

					break;
				case EFFECT_PROCESS_BLUR:
					_shot = doBlurEffect(status);

					break;
				case EFFECT_PROCESS_COLOR:
					_shot = doColorEffect(status);

					break;
				case EFFECT_PROCESS_ROTATE:
					_shot = doRotateEffect(status, params[2]);

					break;

				default:
					break;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();

				try {
					ImageManager.getInstance().release();
				} catch (Exception error) {
				}
				System.gc();// try to recycle the memory
				System.runFinalization();

				try {
					SystemClock.sleep(2000l);// waiting for the filter
												// release memory;
				} catch (Throwable error) {
				}

				try {
					switch (which) {
					case PROCESS_DELETE_ALL_BITMAP:
						deleteOtherBitmap();
						releaseUri();

						break;
					case EFFECT_PROCESS_NORMAL:
						_shot = doEffect(status);

						break;
					case EFFECT_PROCESS_BLUR:
						_shot = doBlurEffect(status);

						break;
					case EFFECT_PROCESS_COLOR:
						_shot = doColorEffect(status);

						break;
					case EFFECT_PROCESS_ROTATE:
						_shot = doRotateEffect(status, params[2]);

						break;

					default:
						break;
					}
				} catch (OutOfMemoryError e1) {
					e1.printStackTrace();
					_id = 1;
				}
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
				_id = 2;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				_id = 3;
			}

			return _shot;
		}

		/**
		 * Every branch ends with cancel(), which drops the view. A null or recycled result is
		 * reported as updateError(null) so the progress display can stop.
		 */
		@Override
		protected void onPostExecute(Bitmap shot) {
			if (_id == 1) {// OutOfMemoryError
				if (update_view != null) {
					update_view.updateError("OutOfMemoryError");
				}

				cancel();
			} else if (_id == 2) {// UnsatisfiedLinkError
				if (update_view != null) {
					update_view.updateError("UnsatisfiedLinkError");
				}

				cancel();
			} else if (_id == 3) {// IllegalArgumentException
				if (update_view != null) {
					update_view.updateError("IllegalArgumentException");
				}

				cancel();
			} else if (!isCancelled && update_view != null) {
				if (update_view != null) {
					if (shot == null || shot.isRecycled()) {
						update_view.updateError(null);// cancel the progress
					} else {
						update_view.updateView(shot);
					}
				}

				cancel();
			} else {
				cancel();
			}
		}
	}

	/**
	 * Linear on each half of the slider, e.g. CONTRAST at 25: d = (1 + 100) / 50 = 2.02, giving
	 * -100 + 25 * 2.02 = -49.5; at 75: d = 149 / 50 = 2.98, giving 1 + 25 * 2.98 = 75.5.
	 */
	private float changeProgressToColorValue(int progress, float value[]) {
		float colorvalue = 0f;

		if (progress == 50) {
			colorvalue = value[1];
		} else if (progress < 50) {
			float d = (value[1] - value[0]) / 50.0f;
			colorvalue = value[0] + progress * d;
		} else {
			float d = (value[2] - value[1]) / 50.0f;
			colorvalue = value[1] + (progress - 50) * d;
		}

		return colorvalue;
	}
}
