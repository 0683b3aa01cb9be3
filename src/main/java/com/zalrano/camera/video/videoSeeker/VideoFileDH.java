/*
 * Derives the layout of a frame-strip seeker from a video file and its length in milliseconds: one
 * thumbnail slot per second, a narrower last cell for any leftover tail, the strip's pixel length
 * and the range a selection view may move over. ViewSizeDH fixes the cell sizes once from the
 * screen width, and VideoPixelToTimeHelper maps pixels to time at ten seconds per
 * COMMON_VIEW_WIDTH. An ExtractMpegFrames built in init is handed this object on each
 * setCurrentIndex call until clear() destroys it.
 */
package com.zalrano.camera.video.videoSeeker;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.zalrano.data.file.FileManager;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.gvedio.ExtractMpegFrames;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoFileDH {

	private static final String TAG = VideoFileDH.class.getSimpleName();

	/** 最短视频时长，单位为秒 */
	private static final int MIN_VIDEO_IN_SECONDS = 2;

	/**
	 * Computed once at class load from the screen width; a 1080-pixel screen gives cells 106
	 * pixels wide and 242 tall, with 10-pixel margins.
	 */
	public static class ViewSizeDH {
		private static final int DISPLAY_WIDTH = Program.getInstance().getResources()
				.getDisplayMetrics().widthPixels;

		private static final int LINE_COUNT = 10;
		private static final int PRE_VIEW_SPACE_PIXELS_HORIZONTAL = (12);

		/**
		 * Ten cells fill the width minus 12 pixels per side, and an odd result is rounded up to
		 * even: (1080 - 24) / 10 = 105 becomes 106.
		 */
		public static final int EACH_FRAME_ITEM_WIDTH = ((DISPLAY_WIDTH - PRE_VIEW_SPACE_PIXELS_HORIZONTAL * 2) / LINE_COUNT % 2 != 0) ? ((DISPLAY_WIDTH - PRE_VIEW_SPACE_PIXELS_HORIZONTAL * 2) / LINE_COUNT + 1)
				: ((DISPLAY_WIDTH - PRE_VIEW_SPACE_PIXELS_HORIZONTAL * 2) / LINE_COUNT);
		public static final int VIEW_SPACE_PIXELS_HORIZONTAL = (DISPLAY_WIDTH - EACH_FRAME_ITEM_WIDTH
				* LINE_COUNT) / 2;
		public static final float WIDTH_HEIGHT_RATIO = (float) 7 / 16;
		/**
		 * Height is width / (7/16), truncated and then made even: 106 / 0.4375 = 242.28 gives 242.
		 */
		public static final int EACH_FRAME_ITEM_HEIGHT = ((int) (EACH_FRAME_ITEM_WIDTH / WIDTH_HEIGHT_RATIO) % 2 != 0) ? ((int) (EACH_FRAME_ITEM_WIDTH / WIDTH_HEIGHT_RATIO) + 1)
				: (int) (EACH_FRAME_ITEM_WIDTH / WIDTH_HEIGHT_RATIO);

		private static final int COMMON_VIEW_HEIGHT = EACH_FRAME_ITEM_HEIGHT;
		public static final int COMMON_VIEW_WIDTH = DISPLAY_WIDTH - VIEW_SPACE_PIXELS_HORIZONTAL * 2;
		private static final int GLOBAL_SELECTION_TRANSPARENT_HEIGHT = 5;

		/**
		 * Cell height, plus the 5-pixel band, plus both margins: 242 + 5 + 20 = 267.
		 */
		public static final int VIDEO_CHOOSER_VIEW_HEIGHT = COMMON_VIEW_HEIGHT
				+ GLOBAL_SELECTION_TRANSPARENT_HEIGHT + VIEW_SPACE_PIXELS_HORIZONTAL * 2;

		public static final int GLOBAL_SELECTION_WIDTH = COMMON_VIEW_WIDTH;
		public static final int GLOBAL_SELECTION_HEIGHT = COMMON_VIEW_HEIGHT
				+ GLOBAL_SELECTION_TRANSPARENT_HEIGHT;

		public static final int VIDEO_PLAY_PROGRESS_HEIGHT = GLOBAL_SELECTION_HEIGHT;

		public static final int VIDEO_FRAME_LIST_WIDTH = EACH_FRAME_ITEM_HEIGHT;

		/**
		 * 最小选择视图宽度，单位为pixels。 限制为最小2秒钟的视频。
		 */
		public static final int VIDEO_CHHOSER_VIEW_MIN_WIDTH = EACH_FRAME_ITEM_WIDTH * MIN_VIDEO_IN_SECONDS;

		public static final int VIEW_SPACE_PIXELS_VERTICAL = 4;
	}

	/**
	 * Slot count, set by init and by setThumbnail(String[]); clear() leaves it unchanged.
	 */
	private int mThumbnailLength = 0;

	/**
	 * 视频序列滑动View的高度
	 * 
	 * @return
	 */
	public int getFrameListViewHeight() {
		return mFramesListViewHeight;
	}

	/**
	 * 获取视频总时长，单位=秒
	 * 
	 * @return
	 */
	public float getVideoTotalTime() {
		return mVideoTotalTimeSeconds;
	}

	public long getVideoTotalTimeMill() {
		return mVideoTotalTimeMilli;
	}

	public int getLastItemWidth() {
		return mLastItemWidth;
	}

	/**
	 * 获取每个视频帧的间隔距离
	 * 
	 * @return
	 */
	public int getItemWidth(int position) {
		// Only the last position uses the narrower tail width.
		return position == getThumbnailListSize() - 1 ? getLastItemWidth() : ViewSizeDH.EACH_FRAME_ITEM_WIDTH;
	}

	public int getEachItemHeight() {
		return ViewSizeDH.EACH_FRAME_ITEM_HEIGHT;
	}

	/**
	 * 获取视频帧图片路径数组
	 * 
	 * @return
	 */
	public String[] getThumbNailList() {
		return mThumbNailList;
	}

	public void setThumbnail(int index, String path) {
		// A null array or an index past the end is ignored; a negative index still throws.
		if (mThumbNailList != null && index < getThumbnailListSize()) {
			mThumbNailList[index] = path;
		}
	}

	public void setThumbnail(String[] path) {
		mThumbNailList = path;
		mThumbnailLength = path.length;
	}

	/** 视频文件 */
	private File mVideoFile;
	private String mVideoFilePath;
	/** 视频总长度 */
	private long mVideoTotalTimeMilli;
	private float mVideoTotalTimeSeconds;

	/** 视频帧图片路径组 */
	private String[] mThumbNailList;

	private int mFramesListViewHeight;

	private ExtractMpegFrames mExtractor;

	/** 选择View最大长度和最小长度 */
	private int mMaxChooserViewRight;
	private int mMinChooserViewLeft;
	private int mLastItemWidth;

	public File getVideoFile() {
		return mVideoFile;
	}


	public String getVideoFilePath() {
		return mVideoFilePath;
	}

	/**
	 * @param filePath
	 *            : 视频文件路径
	 * @param videoLength
	 *            : 视频文件时长，单位毫秒
	 * @param rotation
	 *            : 视频旋转角度
	 */
	public VideoFileDH(String filePath, long videoLength, int rotation) {
		// getFile rejects an empty path before the File constructor's checks run.
		this(getFile(filePath), videoLength, rotation);
	}

	public VideoFileDH(File file, long videoLength, int rotation) {
		// Videos under 2000 ms are rejected, so a built object always has at least two thumbnail
		// slots.
		if (file == null || !file.exists() || videoLength < 2000) {
			Logger.error(TAG, "\t illegal file file -> " + file + " videoLength -> " + videoLength);
			throw new IllegalArgumentException("File does not exits or is too short !!!");
		} else {
			init(file, videoLength, rotation);
		}
	}

	private void init(File file, long videoLength, int rotation) {
		Logger.info(TAG, "init");

		Logger.verbose(TAG, "\t video file set , start to init key params !" + file.getAbsolutePath());
		mVideoFile = file;
		mVideoFilePath = file.getAbsolutePath();

		mVideoTotalTimeMilli = videoLength;
		mVideoTotalTimeSeconds = videoLength / (float) 1000;

		int videoTimeSeconds = (int) (videoLength / 1000);
		int tailTime = (int) (videoLength % 1000);// 末尾几百毫秒的计数

		// 缩略图长度
		if (tailTime >= 100) {
			// For 5350 ms, the 350 ms tail gets its own cell of 350 * 106 / 1000 = 37.1, truncated
			// to 37, giving six slots; tails under 100 ms are dropped and the last cell stays full
			// width.
			mThumbnailLength = videoTimeSeconds + 1;
			mLastItemWidth = (int) (tailTime * ViewSizeDH.EACH_FRAME_ITEM_WIDTH / (float) 1000);
		} else {
			mThumbnailLength = videoTimeSeconds;
			mLastItemWidth = ViewSizeDH.EACH_FRAME_ITEM_WIDTH;
		}

		// 10秒及以上的视频，帧列表宽度固定为整个选择区域的宽度
		mFramesListViewHeight = videoTimeSeconds >= 10 ? ViewSizeDH.GLOBAL_SELECTION_WIDTH
				: ViewSizeDH.EACH_FRAME_ITEM_WIDTH * (mThumbnailLength - 1) + mLastItemWidth;
		// For 5350 ms the strip is 106 * 5 + 37 = 567 pixels, so the selection may not pass 567;
		// ten seconds or more gives the full selection width.
		mMaxChooserViewRight = Math.min(ViewSizeDH.GLOBAL_SELECTION_WIDTH, mFramesListViewHeight);
		mMinChooserViewLeft = Math.max(0, 0);

		// 初始化缩略图路径数组
		mThumbNailList = new String[mThumbnailLength];
		for (int i = 0; i < mThumbnailLength; i++) {
			mThumbNailList[i] = null;
		}

		Logger.debug(TAG, "\t key params set \n" + "\t\t mVideoTotalTimeMilli "
				+ mVideoTotalTimeMilli + "\n" + "\t\t mVideoTotalTimeSeconds "
				+ mVideoTotalTimeSeconds + "\n" + "\t\t mThumbnailLength " + mThumbnailLength
				+ "\n" + "\t\t mLastItemWidth " + mLastItemWidth + "\n"
				+ "\t\t ViewSizeDH.EACH_FRAME_ITEM_WIDTH " + ViewSizeDH.EACH_FRAME_ITEM_WIDTH + "\n"
				+ "\t\t mFramesListViewHeight " + mFramesListViewHeight + "\n"
				+ "\t\t ViewSizeDH.GLOBAL_SELECTION_WIDTH " + ViewSizeDH.GLOBAL_SELECTION_WIDTH
				+ "\n" + "\t\t mMaxChooserViewRight " + mMaxChooserViewRight + "\n"
				+ "\t\t mMinChooserViewLeft " + mMinChooserViewLeft);

		// Receives the file path, FileManager's temp directory, the cell width and height, and the
		// rotation passed to the constructor.
		mExtractor = new ExtractMpegFrames(getVideoFilePath(),
				FileManager.getTempPath(), ViewSizeDH.EACH_FRAME_ITEM_WIDTH,
				ViewSizeDH.EACH_FRAME_ITEM_HEIGHT, 11, 1.0F, rotation);
	}

	public void setCurrentIndex(int index, ListView listView) {
		if (mExtractor != null) {
			// After clear() the extractor is null and both overloads do nothing.
			mExtractor.setArrayList(this);
			mExtractor.setCurrentIndex(index, listView);
		}
	}

	public void setCurrentIndex(ListView listView) {
		Logger.debug(TAG, "setCurrentIndex");
		if (listView != null) {
			if (mExtractor != null) {
				mExtractor.setArrayList(this);
				// Starts at the list's first visible row; a null list is ignored.
				mExtractor.setCurrentIndex(listView.getFirstVisiblePosition(), listView);
			}
		}
	}

	public boolean isRunning() {
		return mExtractor != null ? mExtractor.isRunning() : false;
	}

	/**
	 * 选择View右坐标移动范围的最大值
	 * 
	 * @return
	 */
	public int getChooserViewMaxRight() {
		return mMaxChooserViewRight;
	}

	/**
	 * 选择View左坐标移动范围的最小值
	 * 
	 * @return
	 */
	public int getChooserViewMinLeft() {
		return mMinChooserViewLeft;
	}

	private static File getFile(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			throw new IllegalArgumentException("Please pass a valid path!");
		}
		return new File(filePath);
	}

	public boolean isVideoValid() {
		return (mVideoFile != null && mThumbNailList != null);
	}

	public int getThumbnailListSize() {
		return mThumbnailLength;
	}

	public String getThumbnail(int index) {
		if (mThumbNailList != null && index < getThumbnailListSize()) {
			// The last slot returns the path stored one position earlier; with at least two slots,
			// index - 1 stays in range.
			if (index == getThumbnailListSize() - 1) {
				return mThumbNailList[index - 1];
			} else {
				return mThumbNailList[index];
			}
		}

		return null;
	}

	public void clear() {
		Log.i(TAG, "clear");
		// Because the slot count survives, getThumbnail then returns null for every index, while
		// isVideoValid and isRunning return false.
		if (mExtractor != null) {
			mExtractor.destroy();
			mExtractor = null;
		}
		mVideoFile = null;
		mVideoFilePath = null;
		mThumbNailList = null;
	}

	/**
	 * 类作用描述：convert the distance between start point and indicator view`s left to time
	 */
	public static class VideoPixelToTimeHelper {

		/**
		 * The common view width stands for ten seconds: 1060 pixels, or 106 per second, in the
		 * 1080 example.
		 */
		public static final int TAG_WIDTH = ViewSizeDH.COMMON_VIEW_WIDTH;
		public static final float TAG_WIDTH_SECONDS = 10.0F;

		/**
		 * 根据视频时长将时长转换成相应的偏移量
		 */
		public static int convertTimeToPixel(double time) {
			// 2.5 s gives 1060 * 2.5 / 10 = 265 pixels.
			return (int) (TAG_WIDTH * time / TAG_WIDTH_SECONDS);
		}

		public static int convertTimeToPixel(long timeMill) {
			// 2500 ms gives 1060 * 2500 / 10000 = 265 pixels, truncated.
			return (int) (TAG_WIDTH * timeMill / (TAG_WIDTH_SECONDS * 1000));
		}

		public static float convertPixelToTime(int pixel, int destiny) {
			float res = (TAG_WIDTH_SECONDS * pixel) / TAG_WIDTH;

			// Rounds to steps of 1 / destiny seconds: 100 pixels is 0.943 s, which becomes 0.9
			// with destiny 10.
			res = Math.round(destiny * (res)) / (float) destiny;

			return res;
		}

		public static long converPixelToTimeMilli(int pixel) {
			// Truncates: 100 pixels gives 943 ms.
			long res = (long) (TAG_WIDTH_SECONDS * pixel * 1000 / TAG_WIDTH);

			return res;
		}

		public static String convertPixelToTimeForSeekView(int pixel) {
			// Rounds to tenths before formatting, whereas the next method first truncates to
			// milliseconds.
			return formatTime(convertPixelToTime(pixel, 10));
		}

		public static String convertPixelToTimeForSeekView1(int pixel) {
			return formatTime(converPixelToTimeMilli(pixel));
		}

		public static String formatTime(float time) {
			// Truncated to tenths: 75.5 s gives 755, which is 5 tenths and 75 seconds, shown as
			// 01:15.5.
			int timeInt = (int) (10 * time);

			int mill = timeInt % 10;
			int sec = timeInt / 10;
			int min = 0;
			if (sec > 60) {
				min = sec / 60;
				sec = sec % 60;
			}
			return new StringBuilder(getStringWith0(min)).append(":").append(getStringWith0(sec))
					.append(".").append(mill).toString();
		}

		public static String formatTime(long timeMilli) {
			String res;
			if (timeMilli < 0) {
				res = "";
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat(("mm:ss.SSS"));
				// UTC keeps the local offset out of the minutes, so 943 ms formats as 00:00.943,
				// which the trim below turns into 00:00.9.
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				res = dateFormat.format(new Date(timeMilli));

				// drop the last two characters of the formatted time
				res = (String) res.subSequence(0, res.length() - 2);
			}

			return res;
		}

		private static String getStringWith0(int time) {
			// 7 becomes 07; values of 10 and above are unchanged.
			return time < 10 ? ("0" + time) : String.valueOf(time);
		}
	}
}
