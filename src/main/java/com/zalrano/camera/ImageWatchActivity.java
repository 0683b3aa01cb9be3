/*
 * Loads an image from a URI string, decodes it downsampled and rotated by its EXIF matrix, and
 * shows it in ImageWatchView behind a square frame so the user can choose a square crop.
 * Two-finger touches set the zoom, and single-finger touches are passed to the view for panning.
 * The OK button renders the framed region into an EFFECT_IMAGE_SIZE square, saves it through a
 * background job, and returns its URI plus the EXIF bytes read at load time. The shared zoom state
 * is scale, which is relative to rate, and the view always draws at scale * rate.
 */
package com.zalrano.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.library.exif.Exif;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.util.cropimage.MonitoredActivity;
import com.zalrano.util.cropimage.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageWatchActivity extends MonitoredActivity {

	/**
	 * Computed once when the class loads and used as the decode bound in getBitmap.
	 */
	public static final int MAX_IMAGE_SIZE = AndroidUtil.getMaximumTextureSize();

	private String _uri;
	private ImageWatchView imagewatchview;
	private int BOTTOM_HEIGHT;
	private int display_w, display_h;
	/**
	 * scale is the user's zoom relative to rate, and rate maps output pixels to screen pixels;
	 * zoom(int) turns the view's returned rate back into scale with s / rate.
	 */
	private float scale = 1.0f;
	private float rate = 1.0f;
	private boolean hasSaveBitmap = false;

	private Exif mExif = null; // for preserve original Exif data
	private final Handler mHandler = new Handler();

	final int ZOOM_INIT = 0;
	final int ZOOM_MOVE = 1;
	final int ZOOM_UP = 2;

	/**
	 * Holds the first two pointer positions of the latest multi-touch event. distance and srcScale
	 * hold the pinch baseline; delay holds the time of the last pointer-up, or 0 when none is
	 * pending.
	 */
	private float[] px = new float[2];
	private float[] py = new float[2];
	private double distance = 1.0f;
	private float srcScale = 0.0f;
	private long delay = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Program.getInstance().addComponent(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagewatch);
		hasSaveBitmap = false;
		// A fresh start reads the URI from the intent extras, and a recreated activity reads the
		// copy stored by onSaveInstanceState.
		if (savedInstanceState == null) {
			_uri = getIntent().getExtras().getString("URI");
		} else {
			_uri = savedInstanceState.getString("URI");
		}

		Bitmap bmp = getBitmap(_uri);
		if (bmp == null) {
			// 裁剪出来的图片为空
			Toast.makeText(
					ImageWatchActivity.this,
					getResources().getString(R.string.TKN_image_wrong),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			initUI(bmp);
			AddPlaceModel._command = 9;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("URI", _uri);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Program.getInstance().deleteComponent(this);
		if (mHandler != null) {
			// Drops any work still pending on the handler given to the save job, then frees the
			// view's bitmap if saving has not already done so.
			mHandler.removeCallbacksAndMessages(null);
		}
		if(imagewatchview != null){
			imagewatchview.release();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With two or more pointers, only the first two are used for pinch zoom and the event is
		// always consumed; a single pointer pans the view unless delayMulpointer still blocks it.
		int count = event.getPointerCount();
		if (count >= 2) {
			for (int i = 0; i < 2; i++) {
				px[i] = event.getX(i);
				py[i] = event.getY(i);
			}
			// Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match
			// whichever finger caused them.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			double len = Math.sqrt(Math.pow(Math.abs(px[0] - px[1]), 2.0f)
					+ Math.pow(Math.abs(py[0] - py[1]), 2.0f));
			// A new finger fixes the baseline, and later moves scale srcScale by len / distance.
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				distance = len;
				srcScale = scale;
			} else if (action == MotionEvent.ACTION_MOVE) {
				zoom(len);
			} else if (action == MotionEvent.ACTION_POINTER_UP) {
				// Lifting a finger lets the view refit an image smaller than the frame; the
				// timestamp starts the guard that delayMulpointer checks.
				zoom(ZOOM_UP);
				delay = System.currentTimeMillis();
			}
			return true;
		} else {
			if (delayMulpointer()) {
				imagewatchview.action(event);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case (KeyEvent.KEYCODE_BACK):
			finish();
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	private void saveOutput(Bitmap croppedImage) {
		// If no URI comes back, no result is set and the caller gets the default canceled result;
		// the activity finishes either way.
		Uri mUri = FileUtil.saveBitmap(this, croppedImage, null, false, true, false, 100);
		if (mUri != null) {
			Intent intent = new Intent();
			intent.setData(mUri);
			if (mExif != null) {
				// The EXIF read when the image was loaded goes back with the URI under "EXIF".
				intent.putExtra("EXIF", mExif.getOutputByteArray());
			}
			setResult(RESULT_OK, intent);
		}

		finish();
	}

	private void setButton() {
		Button _btn_cancel = (Button) findViewById(R.id.img_watch_cancel);
		Button _btn_ok = (Button) findViewById(R.id.img_watch_ok);
		_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag stops repeated taps from starting a second save; it is never reset, so
				// after an OutOfMemoryError in saveSelectedBitmap later taps do nothing.
				if (!hasSaveBitmap) {
					hasSaveBitmap = true;
					saveSelectedBitmap();
				}
			}
		});
	}

	private void saveSelectedBitmap() {
		try{
			// The framed region is rendered before the source bitmap is released. The save then
			// runs through the background job with mHandler, and saveOutput finishes the activity.
			final Bitmap b = imagewatchview.getRealDrawBitmap(_uri, ImageMerger.EFFECT_IMAGE_SIZE,
					ImageMerger.EFFECT_IMAGE_SIZE, scale, rate);
			// From here on the view draws nothing and its zoom methods return -1.
			imagewatchview.release();
			Util.startBackgroundJob(this, null,
					getResources().getString(R.string.TKN_saving_image), new Runnable() {
						@Override
						public void run() {
							saveOutput(b);
						}
					}, mHandler);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}

	private boolean zoom(int flag) {
		float s = -1;
		switch (flag) {
		case ZOOM_INIT: {
			s = imagewatchview.zoominit(); // 初始化
			break;
		}
		case ZOOM_MOVE: {
			s = imagewatchview.zoomMove(scale * rate); // 移动的缩放
			break;
		}
		case ZOOM_UP: {
			s = imagewatchview.zoomUp(); // 放开后
			break;
		}
		}

		// The view returns -1 when it has no bitmap, or from zoomUp when no refit was needed;
		// scale is then left as it was.
		if (s > 0) {
			// For example, on a 720-pixel-wide screen rate is 704 / EFFECT_IMAGE_SIZE and zoominit
			// returns 704 / bitmapWidth, so scale becomes EFFECT_IMAGE_SIZE / bitmapWidth.
			scale = s / rate;
		}
		return true;
	}

	private void initUI(Bitmap bmp) {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		display_w = dm.widthPixels;
		display_h = dm.heightPixels;
		// The bottom bar height depends only on whether the screen is at least 480 pixels wide,
		// and the view gets the remaining height.
		if (display_w >= 480) {
			BOTTOM_HEIGHT = 73;
		} else {
			BOTTOM_HEIGHT = 49;
		}
		scale = 1.0f;
		// The frame is display_w - 16 pixels wide, so at scale 1 an output of EFFECT_IMAGE_SIZE
		// pixels covers it exactly.
		rate = (float) (display_w - 16) / ImageMerger.EFFECT_IMAGE_SIZE;
		imagewatchview = (ImageWatchView) findViewById(R.id.zoomview);
		imagewatchview.init(bmp, display_w, display_h - BOTTOM_HEIGHT, scale * rate);
		// Fits the image width to the frame and derives the starting scale from that fit.
		zoom(ZOOM_INIT);
		setButton();
	}

	private void zoom(double length) {
		// Example: srcScale 1.0, a baseline distance of 200 and a current len of 300 give scale
		// 1.5; the result never goes below 0.1.
		scale = (float) (srcScale * length / distance);
		if (scale < 0.1f) {
			scale = 0.1f;
		}
		zoom(ZOOM_MOVE);
	}

	private final boolean delayMulpointer() {
		// 如果多点触摸，要防止途中某点先抬起，而造成滑动 移动
		if (delay != 0) {
			long l = System.currentTimeMillis() - delay;
			if (l > 100) {
				delay = 0;
				return true;
			}
			return false;
		}
		return true;
	}

	private Uri getImageUri(String path) {
		return (null == path) ? null : Uri.parse(path);
	}

	/**
	 * Reads EXIF when the URI resolves to a file path, probes the size with a bounds-only decode,
	 * then decodes for real from a second stream. Returns null for a null path or a missing file.
	 */
	private Bitmap getBitmap(String path) {
		Uri uri = getImageUri(path);
		Bitmap b = null;
		if (uri != null) {
			String filepath = FileUtil.getPathFromUri(Program.GetAppContext(), uri);
			if (!TextUtils.isEmpty(filepath)) {
				mExif = new Exif(filepath);
				mExif.isCamera = false;
			}
			InputStream in = null;
			try {
				in = getContentResolver().openInputStream(uri);
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, o);
				b = getBitmap(uri, MAX_IMAGE_SIZE, o.outWidth, o.outHeight);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				b = null;
				
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return b;
	}

	private Bitmap getBitmap(final Uri uri, int max_size, int width, int height) {
		// Values below 256 are refused, which also ends the halving retries that follow an
		// OutOfMemoryError.
		if (max_size < 256) {
			throw new IllegalArgumentException(
					"Argument what is max_size value incurrent. It must great than 256.");
		}
		Bitmap b = null;
		InputStream in = null;
		try {
			int sampleSize = 1;
			// Example: 4000x3000 with max_size 2048 gives factor 0.512, log ratio 0.966, rounded
			// to 1, so sampleSize 2 and a 2000x1500 decode.
			if (height > max_size || width > max_size) {
				double scale = Math.max(height, width);
				double factor = (max_size / scale);
				sampleSize = (int) Math.round(Math.log(factor) / Math.log(0.5d));
				sampleSize = (int) Math.pow(2d, sampleSize);
			}
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
			o.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(uri);
			b = BitmapFactory.decodeStream(in, null, o);
			String filepath = FileUtil.getPathFromUri(ImageWatchActivity.this, uri);
			// When the file's EXIF calls for a transform the pixels are redrawn through it;
			// createBitmap can return the same object, so the original is recycled only when a new
			// one was made.
			Matrix m = FileUtil.getExifInterfaceMatrix(filepath);
			if (m != null) {
				Bitmap rotateBmp = Bitmap.createBitmap(b, 0, 0,
						b.getWidth(), b.getHeight(), m, true);
				if (!b.equals(rotateBmp)) {
					b.recycle();
				}
				b = rotateBmp;
			}

		} catch (FileNotFoundException e) {
			// A missing file is rethrown as a NullPointerException carrying the original message.
			throw new NullPointerException(e.getMessage());
		} catch (OutOfMemoryError e) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
				}
			}
			in = null;
			// Retries with half the bound, which raises the sample size by one power of two once
			// the image exceeds it; the stream is closed first so each retry opens a fresh one.
			return getBitmap(uri, max_size / 2, width, height);
		}catch (Exception e) {
			e.printStackTrace();
			b = null;
		}finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return b;
	}

}
