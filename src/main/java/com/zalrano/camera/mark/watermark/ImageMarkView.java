/*
 * Image view for one image watermark: initData stores the mark and an id, and setView later loads
 * the mark's source, downloading it when it starts with http: and otherwise reading it from filter
 * data keyed by the id.
 */
package com.zalrano.camera.mark.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.ImageWaterMark;
import com.zalrano.util.FilterDataManager;
import com.zalrano.util.ImageManager;

public class ImageMarkView extends ImageView {

	private ImageWaterMark mImageMark;
	private int id;

	public ImageMarkView(Context context) {
		super(context);
	}

	public ImageMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initData(ImageWaterMark mark, int id) {
		mImageMark = mark;
		this.id = id;
	}

	protected void setView(float scale) {
		if (mImageMark != null) {
			String content = mImageMark.getSource();
			if (!TextUtils.isEmpty(content)) {
				if (content.startsWith("http:")) {
					// Downloads into this view, with water_mark_bg as the placeholder resource.
					ImageManager.getInstance().download(0, false, content, this, null, R.drawable.water_mark_bg);
				} else {
					Bitmap bitmap = FilterDataManager.getFilterWaterMarkImage(false, id, content);
					// When no bitmap is found the view keeps whatever image it already had.
					if (bitmap != null) {
						setImageBitmap(bitmap);
					}
				}
			}
		}
	}

}
