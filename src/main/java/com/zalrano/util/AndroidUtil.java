/*
 * Static helpers for the app's screens. Most read services and resources through
 * Program.getInstance() and keep no state. Two fields are shared: sCaptureUri links
 * startImageCaptureIntent to onCameraAndAlbumActivity, and sErrorTipsShown links showErrorTips to
 * cleanErrorTips. Picture flows chain activities by request code. SNS login and bind screens are
 * started with the login type as request code, so the result carries the type back to the caller's
 * onActivityResult.
 */
package com.zalrano.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.TudingActivity;
import com.zalrano.camera.ImageWatchActivity;
import com.zalrano.camera.PreviewActivity;
import com.zalrano.camera.SharedSystemImageActivity;
import com.zalrano.camera.SnsBindActivity;
import com.zalrano.camera.ZalraNoCameraActivity;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.library.MessageType;
import com.zalrano.library.ShareInfo;
import com.zalrano.library.ThirdSNS;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.utils.ToolsUtils;
import com.zalrano.view.login.PhoneRegisterActivity;
import com.zalrano.view.login.SSOSinaLoginActivity;
import com.zalrano.view.login.SignInCommon;
import com.zalrano.view.login.SignInCommonInterface;
import com.zalrano.view.login.SnsBindAuthActivity;
import com.zalrano.view.user.UserMyBriefInfoFragment;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shared helpers used all over the app: version checks, error tips, keyboard, formats, validators,
 * camera/album/crop intents, SNS login and bind entries, network and storage checks.
 */
public class AndroidUtil {

	private static final String TAG = "AndroidUtil";

	/** Request codes of the camera and album screens that onCameraAndAlbumActivity answers. */
	private static final int REQUEST_IMAGE_CAPTURE = 500;
	private static final int REQUEST_ALBUM = 501;
	/** The edited head / background (camera / album source) comes back to the caller under these codes. */
	private static final int REQUEST_CROP_FROM_CAPTURE = 602;
	private static final int REQUEST_CROP_FROM_ALBUM = 603;
	/** The crop of a head / background comes back under these codes and goes on to the editor. */
	private static final int REQUEST_EDIT_FROM_CAPTURE = 502;
	private static final int REQUEST_EDIT_FROM_ALBUM = 503;

	/** Output Uri of the last system capture; the camera app writes the picture there. */
	private static Uri sCaptureUri;

	/** Set once an error tip was shown; cleared by cleanErrorTips on any non-error state. */
	private static boolean sErrorTipsShown = false;

	/**
	 * Each check is true on the named API level and every later one.
	 */
	public static class VERSION {
		public static boolean isSDKHoneyCombLater() {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		}

		public static boolean hasIceCreamSandwich() {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		}

		public static boolean hasJellyBean() {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
		}
	}

	/**
	 * Helpers that take no Context use this application-wide instance for resources and system
	 * services.
	 */
	private static Context getContext() {
		return Program.getInstance();
	}

	// ---------------------------------------------------------------- error tips

	/**
	 * Shows one network/server error toast. Further calls stay silent until a state that is not an
	 * error passes through cleanErrorTips, so several failing requests give a single tip.
	 */
	public static void showErrorTips() {
		// Once shown, the tip stays silent until cleanErrorTips resets the flag.
		if (sErrorTipsShown) {
			return;
		}
		sErrorTipsShown = true;
		// A connected network means the server failed, so "busy" is shown; no connection gives the
		// network-lost tip.
		Program.showToast(isNetworkEnable() ? R.string.TKN_text_server_busy : R.string.TKN_network_lost);
	}

	@SuppressWarnings("rawtypes")
	public static void cleanErrorTips(Enum state) {
		// A null state leaves the flag as it is.
		if (state == null) {
			return;
		}
		// Upper-casing with Locale.US keeps the match independent of the device locale;
		// EDownloadStatus.ERROR keeps the flag set, while FINISHED or STARTED clears it.
		String name = state.name().toUpperCase(Locale.US);
		if (!name.contains("ERROR") && !name.contains("FAIL")) {
			sErrorTipsShown = false;
		}
	}

	// ---------------------------------------------------------------- keyboard

	public static void hideKeyBoard(EditText input) {
		// Uses the field's own context.
		if (input != null) {
			hideKeyBoard(input, input.getContext());
		}
	}

	public static void hideKeyBoard(EditText input, Context context) {
		if (input == null || context == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard however it was opened.
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	public static void showKeyBoard(EditText input) {
		if (input == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus comes first, since the keyboard attaches to the focused view.
		input.requestFocus();
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	// ---------------------------------------------------------------- text and numbers

	/**
	 * Weibo-style length: a Chinese (non-ASCII) character counts 1, two ASCII characters count 1
	 * (rounded up). With bAsciiAsWhole every character counts 1.
	 */
	public static int isChineseAndNumber(String text, boolean bAsciiAsWhole) {
		// Null or empty text counts 0.
		if (TextUtils.isEmpty(text)) {
			return 0;
		}
		int half = 0;
		for (int i = 0; i < text.length(); i++) {
			// Each character adds half-units: ASCII 1, others 2, or always 2 with bAsciiAsWhole.
			// "ab" plus one Chinese character gives 1 + 1 + 2 = 4.
			half += (text.charAt(i) < 128 && !bAsciiAsWhole) ? 1 : 2;
		}
		// Halves rounded up: 4 gives 2, and "abc" (3) gives 2 as well.
		return (half + 1) / 2;
	}

	/**
	 * The longest head of text whose isChineseAndNumber length does not exceed count.
	 */
	public static String getSpecifiedNOString(String text, int count) {
		// Null or empty text comes back as it is.
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		int half = 0;
		for (int i = 0; i < text.length(); i++) {
			// ASCII always counts as a half here, as in isChineseAndNumber with bAsciiAsWhole
			// false.
			half += text.charAt(i) < 128 ? 1 : 2;
			// Cut before the character that overflows: with count 1, "a" then a Chinese character
			// gives 1, then 3 halves (2 > 1), so "a" is returned.
			if ((half + 1) / 2 > count) {
				return text.substring(0, i);
			}
		}
		return text;
	}

	/**
	 * Counts below 10000 as digits, larger ones shortened with getK.
	 */
	public static String numberFormat(int number) {
		// Zero and negative numbers also print as plain digits.
		if (number < 10000) {
			return String.valueOf(number);
		}
		return getK(number);
	}

	/**
	 * Thousands with a "K": 12345 gives "12K".
	 */
	public static String getK(int number) {
		// Integer division truncates: 19999 gives "19K".
		return (number / 1000) + "K";
	}

	public static boolean isChineseLanguage() {
		// Only the language code is compared; any region counts.
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	public static boolean isNull(String text) {
		// Unlike isStringInvalid, whitespace-only text is not null here, while "null" always is.
		return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text.trim());
	}

	/**
	 * Empty text is invalid; with bCheckNullText the text "null" is invalid too.
	 */
	public static boolean isStringInvalid(String text, boolean bCheckNullText) {
		// Null and whitespace-only text are invalid in both modes.
		if (text == null || text.trim().length() == 0) {
			return true;
		}
		return bCheckNullText && "null".equalsIgnoreCase(text.trim());
	}

	/**
	 * True when any of the strings is invalid by isStringInvalid.
	 */
	public static boolean isStringsInvalid(boolean bCheckNullText, String... texts) {
		// A null array is invalid; an empty array is valid, since the loop finds nothing.
		if (texts == null) {
			return true;
		}
		for (String text : texts) {
			if (isStringInvalid(text, bCheckNullText)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first run of digits is shown bold and larger.
	 */
	public static CharSequence highLightFirstNumber(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		int start = -1;
		int end = -1;
		// Stops at the first non-digit after a run: in "ab 12 c3", start is 3 and end is 5.
		for (int i = 0; i < text.length(); i++) {
			if (Character.isDigit(text.charAt(i))) {
				if (start < 0) {
					start = i;
				}
				end = i + 1;
			} else if (start >= 0) {
				break;
			}
		}
		SpannableString span = new SpannableString(text);
		// Without any digit the text is returned unstyled.
		if (start >= 0) {
			span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new RelativeSizeSpan(1.5f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * This and the two below forward to ToolsUtils unchanged.
	 */
	public static String getMd5Hash(String text) {
		return ToolsUtils.getMd5Hash(text);
	}

	public static String getPaddedHex(int nr, int minLen) {
		return ToolsUtils.getPaddedHex(nr, minLen);
	}

	public static String getPaddedInt(int nr, int minLen) {
		return ToolsUtils.getPaddedInt(nr, minLen);
	}

	/**
	 * Sorts rows left..right of the table ascending by column key. Rows are swapped element by
	 * element over width columns.
	 */
	public static void QuickSort(int[][] table, short key, short width, int left, int right) {
		// Ranges of one row, or empty ranges, are already sorted.
		if (table == null || left >= right) {
			return;
		}
		// The unsigned shift gives the midpoint even when left + right overflows int.
		int pivot = table[(left + right) >>> 1][key];
		int i = left;
		int j = right;
		// i skips keys below the pivot, j skips keys above it; unordered pairs are swapped until
		// the indices cross.
		while (i <= j) {
			while (table[i][key] < pivot) {
				i++;
			}
			while (table[j][key] > pivot) {
				j--;
			}
			if (i <= j) {
				// Only columns 0 to width - 1 are exchanged between the two rows.
				for (int c = 0; c < width; c++) {
					int t = table[i][c];
					table[i][c] = table[j][c];
					table[j][c] = t;
				}
				i++;
				j--;
			}
		}
		// After the loop j < i, so the two recursive ranges do not overlap.
		QuickSort(table, key, width, left, j);
		QuickSort(table, key, width, i, right);
	}

	public static int DIPToPIX(int dip) {
		// Dip times screen density, truncated: 10 dip at density 1.5 gives 15 px, and 3 dip gives
		// 4.5, so 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getContext().getResources().getDisplayMetrics());
	}

	// ---------------------------------------------------------------- time

	public static String createTime(String format) {
		// A new formatter per call, so no formatter instance is shared between threads.
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}

	/**
	 * True when now is before the given unix time (seconds): the moment has not come yet.
	 */
	public static boolean lessthanCurrentUnixTime(String unixTime) {
		try {
			// Null or non-numeric text throws inside the try and yields false.
			long time = Long.parseLong(unixTime.trim());
			// Milliseconds are divided down to seconds to match the argument.
			return System.currentTimeMillis() / 1000 < time;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True when at least days calendar days lie between the stored time and now, or when the
	 * stored time cannot be read.
	 */
	public static boolean checkTimeForDayOfMonth(String format, String time, int days) {
		// Empty or unparsable time counts as due, so the caller acts.
		Date date = parseTime(format, time);
		if (date == null) {
			return true;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// The stored time is moved to midnight before adding days, so a time stored at 23:00 with
		// days 1 passes at 00:00 the next day.
		then.set(Calendar.HOUR_OF_DAY, 0);
		then.set(Calendar.MINUTE, 0);
		then.set(Calendar.SECOND, 0);
		then.set(Calendar.MILLISECOND, 0);
		then.add(Calendar.DAY_OF_MONTH, days);
		// Exactly reaching the threshold counts as passed.
		return !Calendar.getInstance().before(then);
	}

	/**
	 * True when at least hours hours lie between the stored time and now, or when the stored time
	 * cannot be read.
	 */
	public static boolean checkTimeForHour(String format, String time, int hours) {
		Date date = parseTime(format, time);
		if (date == null) {
			return true;
		}
		// The long literal keeps the product from overflowing int; 24 hours gives 86400000 ms.
		return System.currentTimeMillis() - date.getTime() >= hours * 3600000L;
	}

	private static Date parseTime(String format, String time) {
		// Empty or null text gives no date.
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		try {
			return new SimpleDateFormat(format, Locale.getDefault()).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * month is 1..12.
	 */
	public static String getConstellation(int month, int day) {
		// edgeDays[month - 1] is the day from which that month moves to the next entry of names.
		final int[] edgeDays = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		final int[] names = { R.string.TKN_constellation_capricorn, R.string.TKN_constellation_aquarius,
				R.string.TKN_constellation_pisces, R.string.TKN_constellation_aries,
				R.string.TKN_constellation_taurus, R.string.TKN_constellation_gemini,
				R.string.TKN_constellation_cancer, R.string.TKN_constellation_leo,
				R.string.TKN_constellation_virgo, R.string.TKN_constellation_libra,
				R.string.TKN_constellation_scorpio, R.string.TKN_constellation_sagittarius };
		// Months outside 1..12 give an empty string.
		if (month < 1 || month > 12) {
			return "";
		}
		// Month 1 day 10 gives index 0; month 3 day 25 (25 >= 21) gives index 3; month 12 day 25
		// gives 12, wrapped to 0 below.
		int index = day < edgeDays[month - 1] ? month - 1 : month;
		return getContext().getString(names[index % 12]);
	}

	// ---------------------------------------------------------------- validators

	public static boolean isValidName(String name) {
		// Letters, digits, underscore, CJK ideographs, dash and dot only; at least one character.
		return !TextUtils.isEmpty(name) && name.matches("^[\\w\\u4e00-\\u9fa5\\-\\.]+$");
	}

	public static boolean isValidEmail(String email) {
		// The domain needs a dot and a final part of two or more letters, so "user@host" fails.
		return !TextUtils.isEmpty(email)
				&& email.matches("^[\\w\\.\\-\\+]+@[\\w\\-]+(\\.[\\w\\-]+)*\\.[A-Za-z]{2,}$");
	}

	public static boolean isValidPhone(String phone) {
		// Spaces, dashes and parentheses are stripped before the platform check.
		return !TextUtils.isEmpty(phone) && PhoneNumberUtils.isGlobalPhoneNumber(phone.replaceAll("[\\s\\-()]", ""));
	}

	/**
	 * The 11-digit mobile number in text (spaces, dashes and a +86 / 86 prefix removed), or "" when
	 * it is not one.
	 */
	public static String getValidPhoneNO(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		// Keeps digits and '+', so the prefix checks below see "+86".
		String number = text.replaceAll("[^0-9+]", "");
		if (number.startsWith("+86")) {
			number = number.substring(3);
		} else if (number.startsWith("0086")) {
			number = number.substring(4);
		} else if (number.startsWith("86") && number.length() == 13) {
			number = number.substring(2);
		}
		// The result must be 1 followed by ten digits; anything else gives "".
		return number.matches("^1\\d{10}$") ? number : "";
	}

	public static boolean isLegalUrl(String url) {
		// Only http and https schemes pass.
		return !TextUtils.isEmpty(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
	}

	public static boolean isLegalMarketUrl(String url) {
		return !TextUtils.isEmpty(url) && url.toLowerCase(Locale.US).startsWith("market://");
	}

	public static boolean isValidLocation(double latitude, double longitude) {
		// (0, 0) is treated as no position.
		if (latitude == 0 && longitude == 0) {
			return false;
		}
		return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
	}

	public static boolean checkLocationAvailable(GLocation location) {
		// A null location is unavailable.
		return location != null && isValidLocation(location.getLatitude(), location.getLongitude());
	}

	/**
	 * EXIF rational form "deg/1,min/1,sec*1000/1000" of a positive coordinate.
	 */
	public static String formatLatLongString(double value) {
		// 121.4737 gives 121 degrees, 28.422 minutes, so 28, and round(0.422 * 60 * 1000) = 25320,
		// so "121/1,28/1,25320/1000".
		int degrees = (int) value;
		double rest = (value - degrees) * 60;
		int minutes = (int) rest;
		int seconds = (int) Math.round((rest - minutes) * 60 * 1000);
		return degrees + "/1," + minutes + "/1," + seconds + "/1000";
	}

	// ---------------------------------------------------------------- devices

	public static boolean isSdPresent() {
		// Only read-write mounted storage counts; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isWifiEnable() {
		return isWifiEnable(getContext());
	}

	public static boolean isWifiEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network gives false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkEnable() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Off Wi-Fi the system proxy (if any) becomes the route of the HTTP client.
	 */
	@SuppressWarnings("deprecation")
	public static void setHttpProxy(HttpParams params) {
		// The proxy is set only off Wi-Fi and only when the system has a proxy host; otherwise
		// params stay untouched.
		String host = android.net.Proxy.getDefaultHost();
		if (params != null && !isWifiEnable() && host != null) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(host, android.net.Proxy.getDefaultPort()));
		}
	}

	public static boolean checkGL20() {
		ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	/**
	 * GL_MAX_TEXTURE_SIZE read from a small pbuffer context; 2048 when it cannot be read.
	 */
	public static int getMaximumTextureSize() {
		// Stays 0 when no value is read, which selects the fallback below.
		int maxSize = 0;
		try {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, new int[2]);
			EGLConfig[] configs = new EGLConfig[1];
			int[] num = new int[1];
			// Asks for one configuration that can back a pbuffer surface.
			egl.eglChooseConfig(display, new int[] { EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE },
					configs, 1, num);
			// Without a matching configuration no context is made and the fallback applies.
			if (num[0] > 0) {
				EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
				// A 1x1 pbuffer gives the context a surface to be current on, which glGetIntegerv
				// needs.
				EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0],
						new int[] { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE });
				egl.eglMakeCurrent(display, surface, surface, context);
				int[] size = new int[1];
				((GL10) context.getGL()).glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, size, 0);
				maxSize = size[0];
				// Unbinds before destroying the surface and context.
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(display, surface);
				egl.eglDestroyContext(display, context);
			}
			egl.eglTerminate(display);
		} catch (Throwable e) {
			Logger.error(TAG, "getMaximumTextureSize: " + e);
		}
		return maxSize > 0 ? maxSize : 2048;
	}

	public static void setScreenBrightness(Window window, float brightness) {
		// The attributes are changed and set back, since the window applies them only through
		// setAttributes; a negative brightness leaves the system setting in force.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = brightness;
		window.setAttributes(lp);
	}

	public static void setClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// Null text leaves the clipboard unchanged.
		if (cm != null && text != null) {
			cm.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}

	/**
	 * The MENU key opens the HellActivity debug entrance only in debuggable builds.
	 */
	public static boolean selfKillEntrance(Activity activity) {
		// Release builds without the debuggable flag always get false.
		return activity != null && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	// ---------------------------------------------------------------- bitmaps

	public static Bitmap getBitmapFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			// 15-second connect and read timeouts; any failure is logged and gives null.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			try {
				// decodeStream returns null for data that is not an image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.error(TAG, "getBitmapFromUrl: " + e);
			return null;
		} finally {
			// The connection is released on both success and failure.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Decodes the picture with its longer side sampled down to about maxSize.
	 */
	public static Bitmap getBitmapFromUri(Uri uri, int maxSize) {
		// A null uri gives null.
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass reads only the dimensions; the stream is then consumed, so it is
			// opened again below.
			opt.inJustDecodeBounds = true;
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opt);
			in.close();
			int sample = 1;
			// Sampling doubles while the halved side still reaches maxSize: 4000 px with maxSize
			// 1000 tries 2000 (sample 2), 1000 (sample 4), then stops at 500, so the decode uses 4
			// and yields 1000 px.
			while (Math.max(opt.outWidth, opt.outHeight) / (sample * 2) >= maxSize) {
				sample *= 2;
			}
			opt = new BitmapFactory.Options();
			opt.inSampleSize = sample;
			in = getContext().getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opt);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Logger.error(TAG, "getBitmapFromUri: " + e);
		} catch (OutOfMemoryError e) {
			Logger.error(TAG, "getBitmapFromUri: " + e);
		}
		return null;
	}

	public static Bitmap decodeResource(Resources res, int id) {
		try {
			return BitmapFactory.decodeResource(res, id);
		} catch (OutOfMemoryError e) {
			// The retry uses RGB_565, two bytes per pixel instead of the default four.
			System.gc();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeResource(res, id, opt);
		}
	}

	/**
	 * The centre square of the shot, scaled to size and turned by degrees. For the front camera the
	 * stored front orientation mirrors (0, 270) and turns a further 180 degrees (270), as in the
	 * preview.
	 */
	public static Bitmap crop2rotate(Bitmap bitmap, int degrees, int size, int frontOrientation, boolean isFront) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The square side is the shorter edge.
		int side = Math.min(w, h);
		Matrix matrix = new Matrix();
		// Only scales down: side 720 with size 640 gives 0.889, while side 480 stays at 1.
		float scale = side > size ? (float) size / side : 1f;
		matrix.postScale(scale, scale);
		int rotate = degrees;
		if (isFront) {
			if (frontOrientation == 270) {
				rotate += 180;
			}
			// Mirroring applies after scaling and before the rotation below.
			if (frontOrientation == 0 || frontOrientation == 270) {
				matrix.postScale(-1, 1);
			}
		}
		// Keeps the angle below 360: 270 + 180 gives 90.
		matrix.postRotate(rotate % 360);
		// A 1280x720 shot crops from x 280, y 0, 720 by 720.
		Bitmap result = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side, matrix, true);
		// createBitmap can return the source itself, which must not be recycled.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * True when every sampled pixel is black (a failed GL read).
	 */
	public static boolean isCheckBlackImage(int[] argb) {
		if (argb == null) {
			return true;
		}
		// Tests every 97th pixel: a 1000-pixel array checks indices 0, 97, ... 970.
		for (int i = 0; i < argb.length; i += 97) {
			// The alpha byte is ignored; only RGB must be zero.
			if ((argb[i] & 0x00FFFFFF) != 0) {
				return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- views

	/**
	 * Star badge: star type "1", "2", "3" picks res[0..2]; anything else hides the icon.
	 */
	public static void setStarImage(ImageView view, String starType, int[] res) {
		if (view == null) {
			return;
		}
		// Stays -1 when starType is null or not a number, which hides the icon.
		int index = -1;
		try {
			index = Integer.parseInt(starType) - 1;
		} catch (Exception e) {
		}
		// "2" gives res[1]; "0" or a value past res.length hides the icon.
		if (res != null && index >= 0 && index < res.length) {
			view.setImageResource(res[index]);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Unread badge: hidden for 0, "max+" above max.
	 */
	public static void setMessageCountText(TextView view, int count, int max) {
		if (view == null) {
			return;
		}
		// Negative counts are hidden too.
		if (count <= 0) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			// 120 with max 99 shows "99+".
			view.setText(count > max ? max + "+" : String.valueOf(count));
		}
	}

	/**
	 * Tip beside the left (add friend) button: the count of new fans, or null when there is none.
	 */
	public static String getToLeftBtnTips() {
		// Large counts are shortened: 15000 shows "15K".
		int fans = ApplicationData.getAppData().getNewFansCount();
		return fans > 0 ? numberFormat(fans) : null;
	}

	/**
	 * Asks about syncing praises to third parties until the user has answered once (shareGood
	 * stores the answer under user_praise_need_asyn_third_part).
	 */
	public static boolean getNeedPraiseAsynThirdPartAlert() {
		// Any stored value other than -1 stops the question.
		return SharedDatabase.getInstance().getDBInt(SharedDatabase.DB_USER_PRAISE_NEED_ASYN_THIRD_PART) == -1;
	}

	// ---------------------------------------------------------------- message badges

	public static void clearMessageCount(MessageType type) {
		ApplicationData data = ApplicationData.getAppData();
		// Zero counts skip the save and the refresh.
		if (data.getMessageUnreadNum(type) > 0) {
			data.clearMessageCount(type);
			data.saveData();
			// Refreshes the bottom bar badges after the change is saved.
			ServiceModel.getInstance().update_info_and_main_bottom();
		}
	}

	public static void clearNewVisitors() {
		// The zeroed count is saved, then broadcast so the brief-info screen shows 0.
		ApplicationData.getAppData().setNewVisitorNum(0);
		ApplicationData.getAppData().saveData();
		UserMyBriefInfoFragment.showBroadcast(getContext(), UserMyBriefInfoFragment.BROADCAST_STATUS_NEW_VISITOR,
				UserMyBriefInfoFragment.getBundleForVisitor(0));
	}

	// ---------------------------------------------------------------- navigation

	/**
	 * Hands the command to TudingActivity, which is brought back to the top (CLEAR_TOP), and closes
	 * the activity.
	 */
	public static void onFinish(int command, Activity activity) {
		// The command travels in the static field, not as an intent extra.
		MainModel._command = command;
		Intent intent = new Intent(activity, TudingActivity.class);
		// CLEAR_TOP closes the activities above an existing TudingActivity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// The caller finishes after the start call.
		activity.finish();
	}

	/**
	 * End of a post started from the Sina client: the shared picture is dropped and the app exits,
	 * which returns the user to Sina.
	 */
	public static void onFromSnsFinish(Activity activity) {
		// Drops the picture Uri held by Program so it is not picked up again.
		Program.getInstance().setSystemCameraUri(null);
		onFinish(9002, activity);
	}

	public static void appHome(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK is needed to start the home screen; the app stays in the background.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	public static void showNewUpgrade(Activity activity, String url) {
		// An empty url does nothing.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK opens the viewer in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.error(TAG, "showNewUpgrade: " + e);
		}
	}

	/**
	 * App server pages get the user id and language; other urls are returned unchanged.
	 */
	public static String getZalraNoUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		// Hosts compare case-insensitively; a page on another host is returned unchanged.
		String host = Uri.parse(url).getHost();
		String appHost = Uri.parse(MainModel.getInstance().getJsonServerUrl()).getHost();
		if (host == null || appHost == null || !host.equalsIgnoreCase(appHost)) {
			return url;
		}
		// uid and lang are appended after any existing query parameters.
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("uid", String.valueOf(LoginModel.getInstance().getUserID()))
				.appendQueryParameter("lang", isChineseLanguage() ? "zh" : "en").build().toString();
	}

	// ---------------------------------------------------------------- camera, album, crop

	/**
	 * The app camera; the head / background modes open it with camera id 1 / 2.
	 */
	public static void startCameraActivity(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ZalraNoCameraActivity.class);
		// 0 is the plain post mode; the two picture modes override it.
		int cameraId = 0;
		if (AddPlaceModel.isAddPictureMeHead()) {
			cameraId = 1;
		} else if (AddPlaceModel.isAddPictureMeBG()) {
			cameraId = 2;
		}
		intent.putExtra("cameraid", cameraId);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void gotoAlbumView(Activity activity, int requestCode) {
		// PICK on the gallery, with GET_CONTENT as the fallback when nothing handles PICK.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Intent content = new Intent(Intent.ACTION_GET_CONTENT);
			content.setType("image/*");
			activity.startActivityForResult(content, requestCode);
		}
	}

	/**
	 * The system camera writes the shot into a new gallery entry; its Uri is kept for the result.
	 */
	public static void startImageCaptureIntent(Activity activity, int requestCode) {
		ContentValues values = new ContentValues();
		// The title is unique per millisecond.
		values.put(MediaStore.Images.Media.TITLE, "IMG_" + System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			// The insert creates an empty gallery row for the camera to fill; a failure leaves no
			// output Uri.
			sCaptureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			sCaptureUri = null;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without EXTRA_OUTPUT the camera app chooses where the shot goes.
		if (sCaptureUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, sCaptureUri);
		}
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// No camera app on the device: a toast instead of a crash.
			Program.showToast(R.string.TKN_camera_error);
		}
	}

	public static void openLocalVideo(Activity activity, int requestCode) {
		// Same PICK then GET_CONTENT fallback as the album, for videos.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		intent.setType("video/*");
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Intent content = new Intent(Intent.ACTION_GET_CONTENT);
			content.setType("video/*");
			activity.startActivityForResult(content, requestCode);
		}
	}

	/**
	 * The crop screen for uri; a negative request code starts it without a result.
	 */
	public static void startCropImage(Uri uri, int cameraId, Activity activity, int requestCode) {
		// A null uri starts nothing.
		if (uri == null) {
			return;
		}
		Intent intent = new Intent(activity, ImageWatchActivity.class);
		intent.putExtra("URI", uri.toString());
		intent.putExtra("cameraid", cameraId);
		// Negative codes start the screen without waiting for a result.
		if (requestCode < 0) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Answers the system camera (500) and album (501) results. type 0 (a post) goes on through the
	 * shared-image screen (crop, then the editor); types 1 and 2 (head, background) go to the crop
	 * screen (502 / 503), then to the editor, whose result comes back as 602 / 603. True when the
	 * request was one of these.
	 */
	public static boolean onCameraAndAlbumActivity(Activity activity, int type, int requestCode, int resultCode,
			Intent data) {
		// Any other code is left to the caller, who gets false.
		if (requestCode != REQUEST_IMAGE_CAPTURE && requestCode != REQUEST_ALBUM
				&& requestCode != REQUEST_EDIT_FROM_CAPTURE && requestCode != REQUEST_EDIT_FROM_ALBUM) {
			return false;
		}
		// Null data means no Uri, which the capture branch can replace.
		Uri uri = data != null ? data.getData() : null;
		// Results of the crop screen started by startCropImage below.
		if (requestCode == REQUEST_EDIT_FROM_CAPTURE || requestCode == REQUEST_EDIT_FROM_ALBUM) {
			// as SharedSystemImageActivity does; the editor queues the upload and returns the picture
			if (resultCode == Activity.RESULT_OK && uri != null && activity != null) {
				// Without GL 2.0 the preview screen is used, and ImageMerger is set up before it
				// starts.
				boolean gl = LoginModel.getInstance().isSupportOpengl20();
				if (!gl)
					ImageMerger.getInstance().init();
				Intent intent = new Intent(activity, gl ? ZalraNoCameraActivity.class : PreviewActivity.class);
				// type goes on as the camera id, marking the picture as head or background.
				intent.putExtra("cameraid", type).putExtra("PREVIEW", true).putExtra("is_album", true).setData(uri);
				if (data.hasExtra("EXIF"))
					intent.putExtra("EXIF", data.getByteArrayExtra("EXIF"));
				// 502 leads to 602 and 503 to 603.
				activity.startActivityForResult(intent,
						requestCode == REQUEST_EDIT_FROM_CAPTURE ? REQUEST_CROP_FROM_CAPTURE : REQUEST_CROP_FROM_ALBUM);
			}
			// Canceled crops are still reported as handled.
			return true;
		}
		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			// With EXTRA_OUTPUT the camera may return no Uri, so the row inserted before the
			// capture is used.
			if (uri == null) {
				uri = sCaptureUri;
			}
			// A canceled capture deletes the empty gallery row; errors are ignored.
			if (resultCode != Activity.RESULT_OK && sCaptureUri != null) {
				try {
					activity.getContentResolver().delete(sCaptureUri, null, null);
				} catch (Exception e) {
				}
			}
			// Cleared so a later capture cannot reuse this Uri.
			sCaptureUri = null;
		}
		// Canceled or empty results end here but still count as handled.
		if (resultCode != Activity.RESULT_OK || uri == null || activity == null) {
			return true;
		}
		// Posts go to the shared-image screen; the picture modes go to the crop screen.
		if (type == 0) {
			Intent intent = new Intent(activity, SharedSystemImageActivity.class);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			activity.startActivity(intent);
		} else {
			startCropImage(uri, type, activity,
					requestCode == REQUEST_IMAGE_CAPTURE ? REQUEST_EDIT_FROM_CAPTURE : REQUEST_EDIT_FROM_ALBUM);
		}
		return true;
	}

	// ---------------------------------------------------------------- SNS login and bind

	/**
	 * English name the server uses for a login type.
	 */
	private static String getSnsNameEN(int type) {
		// Both QQ types share one name; unknown types use the app's own.
		switch (type) {
		case LoginModel._LOGIN_TYPE_SINA:
			return "sina2";
		case LoginModel._LOGIN_TYPE_QQ_WEIBO:
			return "qq2";
		case LoginModel._LOGIN_TYPE_SOHU:
			return "sohu";
		case LoginModel._LOGIN_TYPE_KAIXIN:
			return "kaixin2";
		case LoginModel._LOGIN_TYPE_WANGYI:
			return "163";
		case LoginModel._LOGIN_TYPE_RENREN:
			return "renren2";
		case LoginModel._LOGIN_TYPE_FACEBOOK:
			return "facebook";
		case LoginModel._LOGIN_TYPE_TWITTER:
			return "twitter";
		case LoginModel._LOGIN_TYPE_DOUBAN:
			return "douban";
		case LoginModel._LOGIN_TYPE_QQ:
		case LoginModel._LOGIN_TYPE_QQZONE:
			return "qqzone";
		case LoginModel._LOGIN_TYPE_WEIXIN:
			return "weixin";
		default:
			return "zalrano";
		}
	}

	/**
	 * The server's web OAuth page of a platform; cmd is "setsns" (bind for uid) or "authlogin"
	 * (login). SnsBindAuthActivity loads it and reads the action it ends with.
	 */
	public static String get_command_url(int type, String cmd, String uid) {
		// The base comes from the stored "sns_url", with Properties.sns_url as the default, and
		// "index.php" appended; parameters follow in the order action, en, customerid, lang.
		Uri.Builder builder = Uri.parse(SharedDatabase.getInstance().getDBString("sns_url", Properties.sns_url) + "index.php").buildUpon()
				.appendQueryParameter("action", cmd)
				.appendQueryParameter("en", getSnsNameEN(type))
				.appendQueryParameter("customerid", Properties.customer_id)
				.appendQueryParameter("lang", isChineseLanguage() ? "zh" : "en");
		// uid is appended only when given, so login urls carry none.
		if (!TextUtils.isEmpty(uid)) {
			builder.appendQueryParameter("uid", uid);
		}
		return builder.build().toString();
	}

	public static void initThirdSNSSelected() {
		// Clears the selected flag of every platform.
		for (ThirdSNS sns : ThirdSNS.getThirdSNS()) {
			sns.setSelected(false);
		}
	}

	public static void loginSNS(Activity activity, int type, SignInCommon signin, SignInCommonInterface signInInterface) {
		// Plain login: no share info, not from the third-party client.
		loginSNS(activity, type, signin, signInInterface, null, false);
	}

	/**
	 * Sina logs in through SSO, type 21 opens the phone registration, the rest log in on the
	 * platform's web OAuth page.
	 */
	public static void loginSNS(Activity activity, int type, SignInCommon signin,
			SignInCommonInterface signInInterface, ShareInfo shareInfo, boolean isFromSina) {
		// Public entries never run as a change of account; only loginSNSWithConfigDialog does.
		loginSNS(activity, type, signin, signInInterface, shareInfo, isFromSina, false);
	}

	private static void loginSNS(Activity activity, int type, SignInCommon signin,
			SignInCommonInterface signInInterface, ShareInfo shareInfo, boolean isFromSina, boolean isChangeAccount) {
		// For _LOGIN_TYPE_SINA the SignInCommon helper runs the login; the other types start a
		// screen.
		if (type == LoginModel._LOGIN_TYPE_SINA) {
			signin.doLoginForSina(activity, isChangeAccount, signInInterface, shareInfo, isFromSina);
		} else if (type == LoginModel._LOGIN_TYPE_REGISTER) {
			activity.startActivity(new Intent(activity, PhoneRegisterActivity.class));
		} else {
			Intent intent = new Intent(activity, SnsBindAuthActivity.class);
			intent.putExtra(SnsBindAuthActivity.LOGIN_INPUT_KEY, type);
			// Login url without uid, since no user is signed in yet.
			intent.putExtra(SnsBindAuthActivity.CMD_URL_KEY, get_command_url(type, "authlogin", null));
			intent.putExtra(SnsBindAuthActivity.FROM_THIRD_SNS, isFromSina);
			intent.putExtra(ShareInfo.LAST_ACTIVITY_CMD_SHARE_WITH_FRIENDS, shareInfo);
			// The login type doubles as the request code.
			activity.startActivityForResult(intent, type);
		}
	}

	/**
	 * Adding an account: the dialog asks whether to tell friends, then the login runs as a change
	 * of account.
	 */
	public static void loginSNSWithConfigDialog(final Activity activity, final int type, final SignInCommon signin,
			final SignInCommonInterface signInInterface) {
		// Registration skips the dialog.
		if (type == LoginModel._LOGIN_TYPE_REGISTER) {
			loginSNS(activity, type, signin, signInInterface);
			return;
		}
		// The returned view's tag holds the CheckBox that newShareInfo reads.
		final View des = ZalranoDialog.getThirdSnsConfigExternalDes(activity);
		ZalranoDialog dialog = ZalranoDialog.newInstance(activity);
		// Only confirm starts the login; cancel has no listener and just closes.
		dialog.getDialogStyleConfig().updateViewWithConfirmCancel(getSnsTitle(type), R.string.value_external_dialog_des_third_sns,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The box is read at click time, so its state on confirm is used.
						loginSNS(activity, type, signin, signInInterface,
								newShareInfo(des, type, ShareInfo.ShareSource.LOGIN), false, true);
					}
				}, null);
		dialog.getDialogStyleConfig().updateView(des);
		dialog.show();
	}

	public static void bindThirdSnsWithDialog(Activity activity, int type, ShareInfo.ShareSource source) {
		bindThirdSnsWithDialog(activity, null, type, source);
	}

	/**
	 * Asks whether to tell friends, then opens the platform's bind screen. The result comes back
	 * to the fragment when one is given, else to the activity, under request code type.
	 */
	public static void bindThirdSnsWithDialog(Activity activity, final Fragment fragment, final int type,
			final ShareInfo.ShareSource source) {
		// Without an activity, the fragment's activity is used; neither gives a silent return.
		final Activity act = activity != null ? activity : fragment.getActivity();
		if (act == null) {
			return;
		}
		final View des = ZalranoDialog.getThirdSnsConfigExternalDes(act);
		ZalranoDialog dialog = ZalranoDialog.newInstance(act);
		dialog.getDialogStyleConfig().updateViewWithConfirmCancel(getSnsTitle(type), R.string.value_external_dialog_des_third_sns,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Share choice taken at click time, as in loginSNSWithConfigDialog.
						startBind(act, fragment, type, newShareInfo(des, type, source));
					}
				}, null);
		dialog.getDialogStyleConfig().updateView(des);
		dialog.show();
	}

	/**
	 * Opens the bind screen of type at once; the result comes back under request code type.
	 */
	public static void setSNS(Activity activity, int type) {
		// No dialog and no share info.
		startBind(activity, null, type, null);
	}

	private static int getSnsTitle(int type) {
		// Title from the platform's description; types with no platform fall back to the generic
		// bind text.
		ShareInfo info = ShareInfo.newInstance(type, ShareInfo.ShareCmd.NONE, null);
		return info.mSns != null ? info.mSns.getNameDesc() : R.string.TKN_btn_bind;
	}

	private static ShareInfo newShareInfo(View des, int type, ShareInfo.ShareSource source) {
		// Shares only when the tag is a checked CheckBox; otherwise the answer is NO.
		boolean share = des != null && des.getTag() instanceof CheckBox && ((CheckBox) des.getTag()).isChecked();
		return ShareInfo.newInstance(type, share ? ShareInfo.ShareCmd.YES : ShareInfo.ShareCmd.NO, source);
	}

	/**
	 * Sina binds through SSO, Sohu (3) and NetEase (5) with name and password, the others on the
	 * web OAuth page.
	 */
	private static void startBind(Activity activity, Fragment fragment, int type, ShareInfo shareInfo) {
		Intent intent;
		// _LOGIN_TYPE_SINA uses its SSO screen with the server name of the type.
		if (type == LoginModel._LOGIN_TYPE_SINA) {
			intent = new Intent(activity, SSOSinaLoginActivity.class);
			intent.putExtra(SSOSinaLoginActivity.ATTENTION_CMD, 2);
			intent.putExtra(SSOSinaLoginActivity.BIND_EN_NAME, getSnsNameEN(type));
		} else if (type == LoginModel._LOGIN_TYPE_SOHU || type == LoginModel._LOGIN_TYPE_WANGYI) {
			intent = new Intent(activity, SnsBindActivity.class);
			intent.putExtra("INPUT", type);
		} else {
			intent = new Intent(activity, SnsBindAuthActivity.class);
			intent.putExtra(SnsBindAuthActivity.LOGIN_INPUT_KEY, type);
			// The platform's own auth url is preferred when it has one.
			ShareInfo info = ShareInfo.newInstance(type, ShareInfo.ShareCmd.NONE, null);
			String url = info.mSns != null ? info.mSns.getAuthUrl() : null;
			if (TextUtils.isEmpty(url)) {
				// Otherwise the server page binds the platform to the signed-in user id.
				url = get_command_url(type, "setsns", LoginModel.getInstance().getUserID());
			}
			intent.putExtra(SnsBindAuthActivity.CMD_URL_KEY, url);
		}
		// shareInfo may be null, as from setSNS.
		intent.putExtra(ShareInfo.LAST_ACTIVITY_CMD_SHARE_WITH_FRIENDS, shareInfo);
		// Starting from the fragment sends the result to its own onActivityResult.
		if (fragment != null) {
			fragment.startActivityForResult(intent, type);
		} else {
			activity.startActivityForResult(intent, type);
		}
	}
}
