/*
 * Writes a solid-coloured square JPEG into the app's cache directory and returns its file URI, so
 * the camera tests can hand pictures to pickers, crop screens and editors. The second pair of
 * methods finds a view by its shown text anywhere under an activity's window and clicks it. The
 * search goes depth-first and stops at the first match.
 */
package com.zalrano.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.util.Program;

import java.io.File;
import java.io.FileOutputStream;

/** Test support of the camera tests: a JPEG picture on disk, and tapping a view by its text. */
final class CameraTestImages {

	/**
	 * Defaults to a 200-pixel square, which is enough for screens that only need some readable
	 * picture.
	 */
	static Uri jpeg(String name) throws Exception {
		return jpeg(name, 200);
	}

	/** size 1024 (ImageMerger.EFFECT_IMAGE_SIZE): a cropped picture, as the filters take it */
	static Uri jpeg(String name, int size) throws Exception {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 40));
		// A test that reuses a name overwrites the earlier file, because FileOutputStream
		// truncates it, so tests that need separate pictures use separate names.
		File f = new File(Program.GetAppContext().getCacheDir(), name + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(f);
	}

	static boolean click(Activity a, String text) {
		return click(a.getWindow().getDecorView(), text);
	}

	private static boolean click(View v, String text) {
		// contentEquals compares the text as a CharSequence, so styled text matches as well as
		// plain text. A label that is not clickable passes the click to its parent, such as the
		// row or button around it.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return ((View) (v.isClickable() ? v : v.getParent())).performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (click(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
