/*
 * Sets up a row of up to five top-bar buttons for several camera and video screens. Each slot is a
 * view in camera_top that takes listeners and visibility, and a view at the same index in
 * camera_top1 whose background shows its state. The constructor looks up these views from the
 * activity, and on two exact screen sizes it also resizes the bar. setTopViewBtn hides the title
 * and badge, renders each slot for a status code through setCameraTop, and wires the given
 * listeners. setCameraTop dispatches on the status to a per-screen routine that picks backgrounds
 * from MyCameraHolder's camera parameters or SharedDatabase settings.
 */
package com.zalrano.camera.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.camera.CameraParameters;
import com.zalrano.camera.MyCameraHolder;
import com.zalrano.data.SharedDatabase;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;

public class VideoTopTitle {

	/**
	 * Listener and visibility targets, filled by index from camera_top_id.
	 */
	private View[] camera_top;
	/**
	 * Views at matching indices whose background image shows each slot's state.
	 */
	private View[] camera_top1;
	private View newIcon;

	private TextView video_title;

	/**
	 * Bar height in pixels applied by setWidthHeight.
	 */
	public static final int VIDEO_TOP_HEIGHT = 66;

	/**
	 * top_item values for the palette screen; the slot drawn is not always the constant's value
	 * (palette draws slot 2, chartlet slot 1).
	 */
	public static final int CAMERA_MARGIN = 0;
	public static final int CAMERA_PALETTE = 1;
	public static final int CAMERA_BLUR = 2;
	public static final int CAMERA_HDR = 3;
	public static final int CAMERA_CHARTLET = 4;

	/**
	 * top_item values for the video record screen, each drawing the slot of the same index.
	 */
	public static final int CAMERA_BACK = 0;
	public static final int CAMERA_FLASH = 1;
	public static final int CAMERA_CHANGE = 2;

	/**
	 * top_item values for the Jelly Bean playback screen, where slot 2 is hidden.
	 */
	public static final int PLAY_JELLY_BEAN_MARGIN = 0;
	public static final int PLAY_JELLY_BEAN_SOUND = 1;
	public static final int PLAY_JELLY_BEAN_NONE = 2;

	public VideoTopTitle(int itemLength, int screenWidth, int screenHeight, Activity act) {
		// Only these two exact sizes resize the bar to 66 by the screen width; any other size
		// keeps the layout's own dimensions.
		if (screenWidth == 640 && screenHeight == 960) {
			setWidthHeight(screenWidth, act);
		} else if (screenWidth == 480 && screenHeight == 728) {
			setWidthHeight(screenWidth, act);
		}
		int[] camera_top_id = { R.id.camera_t1, R.id.camera_t2, R.id.camera_t3, R.id.camera_t4, R.id.camera_t5 };
		int[] camera_top_id1 = { R.id.camera_t11, R.id.camera_t21, R.id.camera_t31, R.id.camera_t41, R.id.camera_t51 };
		// itemLength must be at most 5, the length of both id arrays; statuses 0, 1 and 4 index up
		// to slot 4 or the array length.
		camera_top = new View[itemLength];
		camera_top1 = new View[itemLength];
		for (int i = 0; i < itemLength; i++) {
			camera_top[i] = act.findViewById(camera_top_id[i]);
			camera_top1[i] = act.findViewById(camera_top_id1[i]);
		}
		video_title = (TextView) act.findViewById(R.id.video_title);
		newIcon = act.findViewById(R.id.camera_t21_new);
	}

	private void setWidthHeight(int screenWidth, Activity act) {
		LinearLayout mRoot = (LinearLayout) act.findViewById(R.id.camera_title_btn);
		ViewGroup.LayoutParams params = mRoot.getLayoutParams();
		params.height = VIDEO_TOP_HEIGHT;
		params.width = screenWidth;
		mRoot.setLayoutParams(params);
	}

	public void setCameraTop(int camera_status, int top_item, int current_preview_id) {
		Logger.error("VideoTop", "status:" + camera_status + " topid:" + top_item + " ID:"
				+ current_preview_id);
		// A status with no case, or a top_item the routine does not handle, leaves the views
		// unchanged.
		switch (camera_status) {
		case 1 -> { // 调色拍摄
			setTopItemMediaPreview(top_item, current_preview_id);
		}
		case 3 -> { // 视频拍摄
			setTopItemVideoRecord(top_item, current_preview_id);
		}
		case 0 -> { // 普通拍摄
			setTopItemMediaCamera(top_item);
		}
		case 4 -> { // 视频裁剪
			setTopItemVideoCrop();
		}
		case 5 -> { // 视频播放 - Jelly Bean
			setTopItemVideoPlayJellyBean(top_item);
		}
		case 2 -> { // 视频播放
			setTopItemVideoPlay(top_item);
		}
		}
	}

	public void setTopViewBtn(int status, View.OnClickListener one, View.OnClickListener two, View.OnClickListener three, View.OnClickListener four, View.OnClickListener five) {
		if (video_title != null) {
			// Both start hidden; only the crop screen shows the title again and only the palette
			// screen may show the badge.
			video_title.setVisibility(View.GONE);
		}

		if (newIcon != null) {
			newIcon.setVisibility(View.GONE);
		}

		switch (status) {
		case 0 -> { // 普通拍摄
			setCameraTop(status, 0, -1);
			setCameraTop(status, 1, -1);
			setCameraTop(status, 2, -1);
			camera_top[0].setOnClickListener(one);
			camera_top[1].setOnClickListener(two);
			camera_top[2].setOnClickListener(three);
			// The normal camera uses three slots and hides the last two.
			camera_top[3].setVisibility(View.GONE);
			camera_top[4].setVisibility(View.GONE);
		}
		case 3 -> { // 视频拍摄
			setCameraTop(status, 0, -1);
			setCameraTop(status, 1, -1);
			setCameraTop(status, 2, -1);
			// Slots 3 and 4 keep whatever visibility an earlier status left them.
			camera_top[0].setOnClickListener(one);
			camera_top[1].setOnClickListener(two);
			camera_top[2].setOnClickListener(three);
		}
		case 1 -> { // 调色拍摄
			setCameraTop(status, 0, -1);
			setCameraTop(status, 1, -1);
			setCameraTop(status, 2, -1);
			setCameraTop(status, 3, -1);
			setCameraTop(status, 4, -1);
			// Listeners do not follow slot order: one→0, two→2, three→3, four→4, five→1.
			camera_top[0].setOnClickListener(one);
			camera_top[2].setOnClickListener(two);
			camera_top[3].setOnClickListener(three);
			camera_top[4].setOnClickListener(four);
			camera_top[1].setOnClickListener(five);
			camera_top[3].setVisibility(View.VISIBLE);
			camera_top[4].setVisibility(View.VISIBLE);
			// The badge appears only when the stored icon_new_chartlet flag is true and the layout
			// has the badge view.
			if (SharedDatabase.getInstance().getDBBooleanDefValueTrue("icon_new_chartlet") && newIcon != null) {
				newIcon.setVisibility(View.VISIBLE);
			}
		}
		case 2 -> { // 视频播放
			// Below Jelly Bean, playback renders as status 2 with three listeners; from Jelly Bean
			// on, it renders as status 5, which hides slot 2 and wires two listeners.
			if (!AndroidUtil.VERSION.hasJellyBean()) {
				setCameraTop(status, 0, -1);
				setCameraTop(status, 1, -1);
				setCameraTop(status, 2, -1);
				camera_top[0].setOnClickListener(one);
				camera_top[1].setOnClickListener(two);
				camera_top[2].setOnClickListener(three);
				break;
			}
			// Jelly Bean 及以上版本
			setCameraTop(5, 0, -1);
			setCameraTop(5, 1, -1);
			setCameraTop(5, 2, -1);
			camera_top[0].setOnClickListener(one);
			camera_top[1].setOnClickListener(two);
		}
		case 5 -> { // 视频播放-JellyBean
			setCameraTop(status, 0, -1);
			setCameraTop(status, 1, -1);
			setCameraTop(status, 2, -1);
			camera_top[0].setOnClickListener(one);
			camera_top[1].setOnClickListener(two);
		}
		case 4 -> { // 视频裁剪
			// Crop ignores top_item, so a single call clears every slot.
			setCameraTop(status, -1, -1);
		}
		}
	}

	/**
	 * 普通拍摄
	 * 
	 * @param top_item
	 */
	private void setTopItemMediaCamera(int top_item) {
		switch (top_item) {
		case 0:
			camera_top1[0].setBackgroundResource(R.drawable.camera_back);
			break;
		case 1:
			final CameraParameters para = MyCameraHolder.instance().getCameraParameters();
			final boolean front = MyCameraHolder.instance().ismCameraFront();
			// A front camera or missing flash support shows the disabled icon; otherwise mode 1
			// shows on, 2 shows auto and any other value shows off.
			if (front || !para.isSupportFlash()) {
				camera_top1[1].setBackgroundResource(R.drawable.camera_flash_none);
			} else {
				int mode = para.getFlashModeValue();
				if (mode == 1) {
					camera_top1[1].setBackgroundResource(R.drawable.camera_flash_on);
				} else if (mode == 2) {
					camera_top1[1].setBackgroundResource(R.drawable.camera_flash_auto);
				} else {
					camera_top1[1].setBackgroundResource(R.drawable.camera_flash_off);
				}
			}
			break;
		case 2:
			// Slot 2 is made visible again because other screens may have hidden it.
			camera_top[top_item].setVisibility(View.VISIBLE);
			if (!MyCameraHolder.instance().getCameraParameters().isSupportCameraFront()) {
				camera_top1[2].setBackgroundResource(R.drawable.camera_change_none);
			} else {
				camera_top1[2].setBackgroundResource(R.drawable.camera_change);
			}
			break;
		}
	}

	/**
	 * 视频播放 - JellyBean
	 * 
	 * @param top_item
	 */
	private void setTopItemVideoPlayJellyBean(int top_item) {
		switch (top_item) {
		case PLAY_JELLY_BEAN_MARGIN:
			if (SharedDatabase.getInstance().isVideoFramePower()) {
				camera_top1[top_item].setBackgroundResource(R.drawable.camera_margin_yes);
			} else {
				camera_top1[top_item].setBackgroundResource(R.drawable.camera_margin_no);
			}
			break;
		case PLAY_JELLY_BEAN_SOUND:
			if (SharedDatabase.getInstance().isVideoSoundPower()) {
				camera_top1[top_item].setBackgroundResource(R.drawable.camera_sound_on);
			} else {
				camera_top1[top_item].setBackgroundResource(R.drawable.camera_sound_off);
			}
			break;
		case PLAY_JELLY_BEAN_NONE:
			camera_top[PLAY_JELLY_BEAN_NONE].setVisibility(View.GONE);
			// Slot 2 is hidden and its image removed.
			camera_top1[PLAY_JELLY_BEAN_NONE].setBackgroundDrawable(null);
			break;
		}
	}

	/**
	 * 视频裁剪
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setTopItemVideoCrop() {
		video_title.setVisibility(View.VISIBLE);
		// Runs over all itemLength slots, removing images and listeners so the buttons are inert
		// while the title shows.
		for (int i = 0, len = camera_top1.length; i < len; i++) {
			camera_top1[i].setBackgroundDrawable(null);
			camera_top[i].setOnClickListener(null);
		}
	}

	/**
	 * 调色拍摄
	 * 
	 * @param top_item
	 */
	private void setTopItemMediaPreview(int top_item, int current_preview_id) {
		switch (top_item) {
		case CAMERA_MARGIN: {
			if (MyCameraHolder.instance().getCameraParameters().isMargin()) {
				camera_top1[0].setBackgroundResource(R.drawable.camera_margin_yes);
			} else {
				camera_top1[0].setBackgroundResource(R.drawable.camera_margin_no);
			}
			break;
		}
		case CAMERA_PALETTE: {
			camera_top1[2].setBackgroundResource(R.drawable.camera_palette_on);
			break;
		}
		case CAMERA_BLUR: {
			camera_top[top_item].setVisibility(View.VISIBLE);
			int blur;
			// Preview id 151 forces blur -2, which falls to the none icon; otherwise -1 shows no,
			// 0 circle, 1 line and any other value none.
			if (current_preview_id == 151) {
				blur = -2;
			} else {
				blur = MyCameraHolder.instance().getCameraParameters().getSupportBlur();
			}
			if (blur == -1) {
				camera_top1[3].setBackgroundResource(R.drawable.camera_blur_no);
			} else if (blur == 0) {
				camera_top1[3].setBackgroundResource(R.drawable.camera_blur_circle);
			} else if (blur == 1) {
				camera_top1[3].setBackgroundResource(R.drawable.camera_blur_line);
			} else {
				camera_top1[3].setBackgroundResource(R.drawable.camera_blur_none);
			}
			break;
		}
		case CAMERA_HDR: {
			if (MyCameraHolder.instance().getCameraParameters().isHDR()) {
				camera_top1[4].setBackgroundResource(R.drawable.camera_hdr_on);
			} else {
				camera_top1[4].setBackgroundResource(R.drawable.camera_hdr_off);
			}
			break;
		}
		case CAMERA_CHARTLET: {
			camera_top1[1].setBackgroundResource(R.drawable.camera_star);
			break;
		}
		}
	}

	/**
	 * 视频拍摄
	 * 
	 * @param top_item
	 */
	private void setTopItemVideoRecord(int top_item, int current_preview_id) {
		switch (top_item) {
		case CAMERA_BACK: {
			camera_top1[0].setBackgroundResource(R.drawable.camera_back);
			break;
		}
		case CAMERA_FLASH: {
			if (MyCameraHolder.instance().getCameraParameters().isSupportFlash()) {
				// Only current_preview_id 0 shows flash on; setTopViewBtn always passes -1, so it
				// shows off. Without flash support the image is removed.
				if (current_preview_id == 0) {
					camera_top1[1].setBackgroundResource(R.drawable.camera_flash_on);
				} else if (current_preview_id == 1) {
					camera_top1[1].setBackgroundResource(R.drawable.camera_flash_off);
				} else {
					camera_top1[1].setBackgroundResource(R.drawable.camera_flash_off);
				}
			} else {
				camera_top1[1].setBackgroundDrawable(null);
			}
			break;
		}
		case CAMERA_CHANGE: {
			camera_top[top_item].setVisibility(View.VISIBLE);
			if (!MyCameraHolder.instance().getCameraParameters().isSupportCameraFront()) {
				camera_top1[2].setBackgroundResource(R.drawable.camera_change_none);
			} else {
				camera_top1[2].setBackgroundResource(R.drawable.camera_change);
			}
			break;
		}
		}
	}

	/**
	 * 视频播放
	 * 
	 * @param top_item
	 */
	private void setTopItemVideoPlay(int top_item) {
		// Slot 0 follows the stored frame setting, and slots 1 and 2 always get disabled icons.
		if (top_item == 0) {
			if (SharedDatabase.getInstance().isVideoFramePower()) {
				camera_top1[0].setBackgroundResource(R.drawable.camera_margin_yes);
			} else {
				camera_top1[0].setBackgroundResource(R.drawable.camera_margin_no);
			}
		} else if (top_item == 1) {
			camera_top1[1].setBackgroundResource(R.drawable.camera_flash_none);
		} else if (top_item == 2) {
			camera_top[top_item].setVisibility(View.VISIBLE);
			camera_top1[2].setBackgroundResource(R.drawable.camera_change_none);
		}
	}
	public void setNew(boolean isNew) {
		// Does nothing when the layout has no badge view.
		if (newIcon != null) {
			if (isNew) {
				newIcon.setVisibility(View.VISIBLE);
			} else {
				newIcon.setVisibility(View.GONE);
			}
		}
	}
}
