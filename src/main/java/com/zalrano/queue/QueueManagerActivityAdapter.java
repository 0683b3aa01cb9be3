/*
 * Binds each task map of a shared list to a row. The row shows a thumbnail from the ICON URI, a
 * status text, a progress bar and two buttons, start and delete, and the status decides which of
 * these are visible. Each visible button carries its row position as a tag; the click listeners
 * read it back, check it against the current list size, and pass that row's map to
 * AsynTaskManagerController to start or cancel. Rows in progress also hand their bar to the
 * controller through bindProgerss so it can be updated.
 */
package com.zalrano.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.UploadExtraInfo;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表数据加载适配器
 */
public class QueueManagerActivityAdapter extends BaseAdapter {

	public interface ButtonStatus {
		final static int RUN_V_DEL_V = 0;

		final static int STOP_V_DEL_V = 1;

		final static int RUN_UV_STOP_UV_DEL_V = 2;

		final static int UV_ALL = 4;
	}

	/** 上下文，由构造函数注入 */
	private Context context;

	private LayoutInflater mInflater;

	/** 数据内容，由构造函数注入 */
	private List<Map<String, Object>> list;

	/** 构造函数 */
	public QueueManagerActivityAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/*
	 * (non-Javadoc)
	 * {@link android.widget.ListAdapter#getCount()}
	 */
	@Override
	public int getCount() {
		// An absent list is treated as empty.
		return list == null ? 0 : list.size();
	}

	/*
	 * (non-Javadoc)
	 * {@link android.widget.Adapter#getItem(int)}
	 */
	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null rather than throwing.
		if (list == null || list.size() <= 0 || position >= list.size()) {
			return null;
		}
		return list.get(position);
	}

	/*
	 * (non-Javadoc)
	 * {@link android.widget.Adapter#getItemId(int)}
	 */
	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when an earlier task is removed.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * {@link android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)}
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// 首次生成布局文件
		if (convertView == null) {

			// Rows are inflated only when there is no recycled view; the ViewHolder stored in the
			// tag spares the five findViewById lookups on every later bind.
			convertView = mInflater.inflate(R.layout.asyntask_simple_item, null);

			holder = new ViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.listitem_pic);
			holder.text = (TextView) convertView.findViewById(R.id.listitem_title);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.listitem_progress);
			holder.button1 = convertView.findViewById(R.id.button1);
			holder.button2 = convertView.findViewById(R.id.button2);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		try {
			// The ICON URI is resolved to a file path and loaded through ImageManager, and when
			// that yields nothing a video frame is extracted instead; any exception is printed and
			// leaves the row's image unchanged.
			Uri uri = Uri.parse((String) list.get(position).get(DATA_MAP.ICON.name()));
			UploadExtraInfo extraInfo = new UploadExtraInfo();
			try {
				extraInfo.convert(new JSONObject((String) list.get(position).get(DATA_MAP.SUPPLEMENT.name())));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String fileName = FileUtil.getPathFromUri(Program.GetAppContext(), uri);
			Bitmap bit = ImageManager.getInstance().getDrawableUriBitmap(fileName);
			if (bit == null) {
				bit = ThumbnailUtils.createVideoThumbnail(fileName, 3);
				holder.image.setImageBitmap(bit);
			} else {
				holder.image.setImageBitmap(bit);
			}

		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 状态监听/加载进度/按钮设定
		switch (STATUS.valueOf((String) list.get(position).get(DATA_MAP.STATUS.name()))) {

			// 待执行
			case STANDBY:
				holder.text.setVisibility(View.VISIBLE);
				settextInfo(holder, R.string.TKN_error_upload);
				holder.progress.setVisibility(View.GONE);

				// 开始键
				holder.button1.setVisibility(View.VISIBLE);
				// STANDBY, ERROR, FATAL_ERROR and TIMEOUT rows show both buttons and refresh each
				// button's tag with the current position, because a recycled view may still carry
				// another row's index.
				holder.button1.setTag(Integer.valueOf(position));
				holder.button1.setOnClickListener(mStartBtnListener);

				// 删除键
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setTag(Integer.valueOf(position));
				holder.button2.setOnClickListener(mDeleteBtnListener);
				break;

			// 重新开始
			case RESTART:
				// RESTART offers only delete; the start button is hidden.
				settextInfo(holder, R.string.TKN_wait_upload);
				holder.progress.setVisibility(View.GONE);

				// 开始键
				holder.button1.setVisibility(View.GONE);

				// 删除键
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setTag(Integer.valueOf(position));
				holder.button2.setOnClickListener(mDeleteBtnListener);
				break;

			// 开始
			case START:
				settextInfo(holder, R.string.TKN_uploading);
				// START, PRETREATMENT and RUNNING show live progress and hide both buttons, so a
				// task in flight cannot be started or deleted from its row.
				setProgress(holder, position);

				// 开始键
				holder.button1.setVisibility(View.GONE);

				// 删除键
				holder.button2.setVisibility(View.GONE);

				break;

			// 预处理
			case PRETREATMENT:
				settextInfo(holder, R.string.TKN_video_waiting);
				setProgress(holder, position);

				// 开始键
				holder.button1.setVisibility(View.GONE);

				// 删除键
				holder.button2.setVisibility(View.GONE);
				break;

			case RUNNING:
				settextInfo(holder, R.string.TKN_uploading);
				setProgress(holder, position);

				// 开始键
				holder.button1.setVisibility(View.GONE);

				// 删除键
				holder.button2.setVisibility(View.GONE);
				break;

			// 设定为完成
			case COMPLETE:
				// COMPLETE shows only the success text, with no progress bar and no buttons.
				settextInfo(holder, R.string.TKN_success_upload);
				holder.progress.setVisibility(View.GONE);

				// 开始键
				holder.button1.setVisibility(View.GONE);

				// 删除键
				holder.button2.setVisibility(View.GONE);
				break;

			// 设定为失败
			case ERROR:
				settextInfo(holder, R.string.TKN_error_upload);
				holder.progress.setVisibility(View.GONE);

				// 开始键
				holder.button1.setVisibility(View.VISIBLE);
				holder.button1.setTag(Integer.valueOf(position));
				holder.button1.setOnClickListener(mStartBtnListener);

				// 删除键
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setTag(Integer.valueOf(position));
				holder.button2.setOnClickListener(mDeleteBtnListener);
				break;

			// 内部错误
			case FATAL_ERROR:
				settextInfo(holder, R.string.TKN_text_uploading_image_internal_failed);
				holder.progress.setVisibility(View.GONE);

				// 开始键
				holder.button1.setVisibility(View.VISIBLE);
				holder.button1.setTag(Integer.valueOf(position));
				holder.button1.setOnClickListener(mStartBtnListener);

				// 删除键
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setTag(Integer.valueOf(position));
				holder.button2.setOnClickListener(mDeleteBtnListener);
				break;

			// 设定为超时
			case TIMEOUT:
				settextInfo(holder, R.string.TKN_error_upload);
				holder.progress.setVisibility(View.GONE);

				// 开始键
				holder.button1.setVisibility(View.VISIBLE);
				holder.button1.setTag(Integer.valueOf(position));
				holder.button1.setOnClickListener(mStartBtnListener);

				// 删除键
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setTag(Integer.valueOf(position));
				holder.button2.setOnClickListener(mDeleteBtnListener);
				break;

			// CANCELLED lands here and leaves text and progress as the recycled view had them. The
			// buttons are hidden.
			default:
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				break;
		}
		return convertView;
	}

	// 开始按钮
	private View.OnClickListener mStartBtnListener = new View.OnClickListener() {

		public void onClick(View linearLayout) {

			// The position comes from the tag set in getView. The bounds check drops clicks on a
			// row that no longer exists because the list shrank after binding, e.g. position 3
			// when the list now has size 3.
			final int position = ((Integer) linearLayout.getTag()).intValue();

			if (position < 0 || position >= list.size()) {
				return;
			}

			Map<String, Object> map = list.get(position);
			if (Logger.isLoggingEnabled()) {
				android.util.Log.d("QueueManagerActivityAdapter", map.get(DATA_MAP.ID.name()) + ":"
						+ map.get(DATA_MAP.STATUS.name()) + "-" + map.get(DATA_MAP.TYPE.name()) + "-"
						+ map.get(DATA_MAP.MEDIA.name()));
			}
			// The controller receives the row's map object itself.
			AsynTaskManagerController.start(map);
		}
	};

	// 删除按钮
	private View.OnClickListener mDeleteBtnListener = new View.OnClickListener() {

		public void onClick(View linearLayout) {
			final int position = ((Integer) linearLayout.getTag()).intValue();
			if (position < 0 || position >= list.size()) {
				return;
			}

			Map<String, Object> map = list.get(position);

			// The row leaves the list only when the controller confirms the cancellation, after
			// which autoGoOn gets the same map; remove matches by map equality, not by index.
			if (AsynTaskManagerController.cancel(map)) {
				list.remove(map);
				AsynTaskManagerController.autoGoOn(map);
			}
		}
	};

	private void settextInfo(ViewHolder holder, int resid) {
		holder.text.setVisibility(View.VISIBLE);
		holder.text.setText(resid);
	}

	private void setProgress(ViewHolder holder, int position) {
		holder.progress.setVisibility(View.VISIBLE);
		// PROGRESS must hold an Integer here, since a missing entry fails on unboxing; the bar is
		// handed to the controller with this row's map on every bind because a recycled bar may
		// have shown another row.
		holder.progress.setProgress(((Integer) list.get(position).get(DATA_MAP.PROGRESS.name())).intValue());
		// 进度绑定
		AsynTaskManagerController.bindProgerss(list.get(position), holder.progress);
	}

	/**
	 * ViewHolder
	 */
	static class ViewHolder {
		ImageView image;

		TextView text;

		ProgressBar progress;

		View button1;

		View button2;
	}

}
