/*
 * A time-range picker built from three stacked children: the thumbnail ListView, rotated so it
 * scrolls sideways, the window view, and the progress overlay. A time comes from pixels: the
 * list's scroll offset plus the window's left margin, converted by VideoPixelToTimeHelper. The
 * chosen range is reported when a video is set, when list scrolling stops and when a drag ends.
 * setVideoFile must come first; clear detaches the file and hides the marker.
 */
package com.zalrano.camera.video.videoSeeker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.camera.video.videoSeeker.VideoFileDH.VideoPixelToTimeHelper;
import com.zalrano.camera.video.videoSeeker.VideoFileDH.ViewSizeDH;

/**
 * The crop strip under an imported video: a row of one-second thumbnails (a ListView turned on its
 * side, filled by the VideoFileDH's extractor), a window of at most 10 s that is dragged to choose
 * the range, and a marker of the play position.
 */
public class VideoSeeker extends FrameLayout {

	public interface IOnVideoChoosedListener {
		void onVideoChoosed(long startTimeMilli, long endTimeMilli);
	}

	/** The play position marker; setProgress takes the time in ms. */
	public class PlayProgressBar extends View {
		/**
		 * -1 hides the marker; onDraw skips any negative value.
		 */
		private long mProgress = -1;
		private final Paint mPaint = new Paint();

		public PlayProgressBar(Context context) {
			super(context);
			mPaint.setColor(Color.WHITE);
		}

		public void setProgress(long timeMilli) {
			mProgress = timeMilli;
			// postInvalidate rather than invalidate, so player callbacks on other threads can call
			// it.
			postInvalidate();
		}

		public long getProgress() {
			return mProgress;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mProgress < 0) {
				return;
			}
			// The time's position on the whole strip, minus the part scrolled out. For example, if
			// the time maps to 500 px and 200 px are scrolled out, a 3 px bar is drawn from x 300
			// to 303.
			float x = VideoPixelToTimeHelper.convertTimeToPixel(mProgress) - getScrollOffset();
			canvas.drawRect(x, 0, x + 3, getHeight(), mPaint);
		}
	}

	private VideoFileDH mVideoFile;
	private ListView mFrameList;
	private View mChooser;
	private PlayProgressBar mPlayProgressBar;
	private IOnVideoChoosedListener mListener;
	/**
	 * The window's left margin, kept between 0 and COMMON_VIEW_WIDTH - mChooserWidth.
	 */
	private int mChooserLeft = 0;
	private int mChooserWidth = ViewSizeDH.COMMON_VIEW_WIDTH;
	/**
	 * Finger x and window left at ACTION_DOWN; each move is measured from these rather than from
	 * the previous move.
	 */
	private float mDownX;
	private int mDownLeft;

	public VideoSeeker(Context context) {
		this(context, null);
	}

	public VideoSeeker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFrameList = new ListView(context);
		mFrameList.setDivider(null);
		mFrameList.setVerticalScrollBarEnabled(false);
		// After a -90 degree rotation the list's vertical scroll runs horizontally. Its layout
		// width is therefore the strip length and its height the visible width, centred so the
		// rotation stays within the frame.
		mFrameList.setRotation(-90);
		int listW = ViewSizeDH.VIDEO_FRAME_LIST_WIDTH;
		int listH = ViewSizeDH.COMMON_VIEW_WIDTH;
		LayoutParams lp = new LayoutParams(listW, listH, Gravity.CENTER);
		addView(mFrameList, lp);
		mChooser = new View(context);
		mChooser.setBackgroundResource(R.drawable.video_seek_choosed_area);
		addView(mChooser, new LayoutParams(mChooserWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		mPlayProgressBar = new PlayProgressBar(context);
		addView(mPlayProgressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mFrameList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reports only once scrolling settles, not on every scroll step.
				if (scrollState == SCROLL_STATE_IDLE && mVideoFile != null) {
					mVideoFile.setCurrentIndex(mFrameList);
					notifyChoosed();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// The marker's x depends on the scroll offset, so it is redrawn on every scroll.
				mPlayProgressBar.invalidate();
			}
		});
	}

	public void setVideoFile(VideoFileDH videoFile) {
		mVideoFile = videoFile;
		long total = videoFile.getVideoTotalTimeMill();
		// The window spans at most COMMON_VIEW_WIDTH. A shorter video gets a window as wide as its
		// whole length; for example, 300 px of video against a 600 px view gives a 300 px window.
		mChooserWidth = Math.min(ViewSizeDH.COMMON_VIEW_WIDTH, VideoPixelToTimeHelper.convertTimeToPixel(total));
		mChooserLeft = 0;
		updateChooser();
		mFrameList.setAdapter(new FrameAdapter());
		// Starts at the first thumbnail and reports the initial range at once.
		videoFile.setCurrentIndex(0, mFrameList);
		notifyChoosed();
	}

	public PlayProgressBar getPlayProgressBar() {
		return mPlayProgressBar;
	}

	public void setOnVideoChoosedListener(IOnVideoChoosedListener listener) {
		mListener = listener;
	}

	public void clear() {
		mFrameList.setAdapter(null);
		mVideoFile = null;
		mPlayProgressBar.setProgress(-1);
	}

	/** Pixels of the strip scrolled out on the left. */
	private int getScrollOffset() {
		View first = mFrameList.getChildAt(0);
		if (first == null) {
			return 0;
		}
		// In the rotated list a child's top runs along the strip. Items before the first visible
		// one, times the item width, minus that child's top (zero or negative), gives the offset.
		// For example, position 3 with 100 px items and a top of -40 gives 340.
		return mFrameList.getFirstVisiblePosition() * ViewSizeDH.EACH_FRAME_ITEM_WIDTH - first.getTop();
	}

	public long getCurrentStartTimeMilli() {
		return VideoPixelToTimeHelper.converPixelToTimeMilli(getScrollOffset() + mChooserLeft);
	}

	public long getCurrentEndTimeMilli() {
		// Clamped to the video's length only while a file is set.
		long end = VideoPixelToTimeHelper.converPixelToTimeMilli(getScrollOffset() + mChooserLeft + mChooserWidth);
		return mVideoFile != null ? Math.min(end, mVideoFile.getVideoTotalTimeMill()) : end;
	}

	private void notifyChoosed() {
		if (mListener != null) {
			mListener.onVideoChoosed(getCurrentStartTimeMilli(), getCurrentEndTimeMilli());
		}
	}

	private void updateChooser() {
		LayoutParams lp = (LayoutParams) mChooser.getLayoutParams();
		lp.width = mChooserWidth;
		lp.leftMargin = mChooserLeft;
		mChooser.setLayoutParams(lp);
	}

	/** Drags the window inside the strip. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes over only a press inside the window, and only when the window is narrower than the
		// view. A full-width window cannot move, so those touches scroll the list.
		return ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= mChooserLeft
				&& ev.getX() <= mChooserLeft + mChooserWidth && mChooserWidth < ViewSizeDH.COMMON_VIEW_WIDTH;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownLeft = mChooserLeft;
			return true;
		case MotionEvent.ACTION_MOVE:
			// New left = left at press + finger travel, clamped. For example, with a 600 px view,
			// a 300 px window, a 250 px start and a +100 px move, 350 is clamped to 300.
			mChooserLeft = Math.max(0, Math.min(ViewSizeDH.COMMON_VIEW_WIDTH - mChooserWidth, mDownLeft + (int) (ev.getX() - mDownX)));
			updateChooser();
			return true;
		case MotionEvent.ACTION_UP:
			// The listener hears only the final position, not every move.
			notifyChoosed();
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	private class FrameAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mVideoFile == null ? 0 : mVideoFile.getThumbnailListSize();
		}

		@Override
		public Object getItem(int position) {
			return mVideoFile.getThumbnail(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
			// Rotates the image back by 90 degrees to cancel the list's -90, so thumbnails appear
			// upright.
			view.setRotation(90);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Width and height are swapped: the item's height in the rotated list becomes its
			// length along the strip on screen.
			view.setLayoutParams(new AbsListView.LayoutParams(mVideoFile.getEachItemHeight(), mVideoFile.getItemWidth(position)));
			String path = mVideoFile.getThumbnail(position);
			// The image is decoded on every bind. A null path or a failed decode shows the
			// placeholder instead.
			Bitmap b = path == null ? null : BitmapFactory.decodeFile(path);
			if (b != null) {
				view.setImageBitmap(b);
			} else {
				view.setImageResource(R.drawable.video_seek_seeker_bg);
			}
			return view;
		}
	}
}
