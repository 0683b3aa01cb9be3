/*
 * Builds a watermark overlay from a WaterMarks set: initView sizes the layout and creates a
 * TextMarkView or ImageMarkView for each mark at positions given as fractions of the width. It
 * then calls setView on every child, keeping the layout invisible until all are filled.
 * getCacheBitmap renders the overlay down to a 640 by 640 bitmap using the same scale factor.
 * While the host activity reports an image mark, the layout takes all touches from its children.
 */
package com.zalrano.camera.mark.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.camera.ZalraNoCameraActivity;
import com.zalrano.library.standard.ImageWaterMark;
import com.zalrano.library.standard.TextWaterMark;
import com.zalrano.library.standard.WaterMark;
import com.zalrano.library.standard.WaterMarks;

import java.util.ArrayList;

public class MarkLayoutView extends RelativeLayout {

    private WaterMarks mWaterMarks;
    private Drawable drawable = null;
    private int width;
    private int height;
    /**
     * Layout width divided by 640; the factor between the 640-unit design space and on-screen
     * pixels.
     */
    private float scale = 1;

    public MarkLayoutView(Context context) {
        super(context);
        setBackgroundColor(0x00000000);
    }

    public MarkLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x00000000);
    }

    public MarkLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0x00000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable != null) {
            // 设置背景图片显示的位置
            int ww = (int) (width * scale);
            drawable.setBounds(width - ww, 0, width, ww);
            drawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    public void initView(KeyboardEventListener keyevent, int id, WaterMarks water, int width, int height, Handler handler, DisplayMetrics dm) {
        // With any of these missing the call does nothing and the current children stay.
        if (id > 0 && water != null && handler != null) {
            setVisibility(View.INVISIBLE);
            setSize(width, height);
            this.width = width;
            this.height = height;
            mWaterMarks = water;
            removeAllViews();
            // E.g. width 1080 gives scale 1.6875 and vsize 1080, so a mark with top 0.1 lands 108
            // px down.
            scale = width / 640f;
            int vsize = (int) (640 * scale);
            ArrayList<WaterMark> list = water.getArrayWaterMark();
            for (WaterMark mark : list) {
                int top = (int) (mark.getTop() * vsize);
                int left = (int) (mark.getLeft() * vsize);
                int w = (int) (mark.getWidth() * vsize);
                int h = (int) (mark.getHeight() * vsize);
                if (mark instanceof TextWaterMark) {
                    TextWaterMark mTextMark = (TextWaterMark) mark;
                    mTextMark.setSise(this.width);
                    TextMarkView text = new TextMarkView(getContext());
                    text.initData(mTextMark, keyevent);
                    RelativeLayout.LayoutParams mLayoutParams = new LayoutParams(w, h);
                    mLayoutParams.setMargins(left, top, 0, 0);
                    addView(text, mLayoutParams);
                } else if (mark instanceof ImageWaterMark) {
                    ImageMarkView image = new ImageMarkView(getContext());
                    image.initData((ImageWaterMark) mark, id);
                    image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Tapping an image mark forwards a click to the activity's
                                // video_play_btn when that view exists; the context must be an
                                // Activity.
                                if (v != null && v.getContext() != null && ((Activity) v.getContext()).findViewById(R.id.video_play_btn) != null) {
                                    ((Activity) v.getContext()).findViewById(R.id.video_play_btn).performClick();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    RelativeLayout.LayoutParams mLayoutParams = new LayoutParams(w, h);
                    mLayoutParams.setMargins(left, top, 0, 0);
                    // Image views go in at index 0 without requesting a layout, so they sit
                    // beneath the text views in drawing order.
                    addViewInLayout(image, 0, mLayoutParams);
                }
            }

            // Filling runs after all children are added; text views get the screen's scaled
            // density, image views the layout scale.
            int count = getChildCount();
            for (int index = 0; index < count; index++) {
                View view = getChildAt(index);
                if (view instanceof TextMarkView) {
                    TextMarkView textView = (TextMarkView) view;
                    textView.setView(dm.scaledDensity);
                } else if (view instanceof ImageMarkView) {
                    ImageMarkView imageMarkView = (ImageMarkView) view;
                    imageMarkView.setView(scale);
                }
            }

            setVisibility(View.VISIBLE);

        }
    }

    public void setSize(int width, int height) {
        // Requires the view to already have layout params.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        params.width = width;
        setLayoutParams(params);
    }

    public Bitmap getCacheBitmap() {
        // Drawing at 1/scale maps the on-screen width back onto 640 px, e.g. width 1080 gives
        // factor 0.5926 and 1080 × 0.5926 ≈ 640.
        Bitmap bmp = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(bmp);
        // A fully transparent fill keeps the area around the marks clear.
        cs.drawColor(0x00FFFFFF);

        Matrix m = cs.getMatrix();
        float v = 1 / scale;
        m.setScale(v, v);
        cs.setMatrix(m);
        draw(cs);
        return bmp;
    }

    public void clear() {
        // After clear, initView must run again before any marks show.
        mWaterMarks = null;
        setVisibility(View.GONE);
        removeAllViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Context ctx = getContext();
        // Returning true here keeps every touch from reaching the mark views, including text-edit
        // and image clicks.
        if (ctx != null && ctx instanceof ZalraNoCameraActivity) {
            ZalraNoCameraActivity gca = (ZalraNoCameraActivity) ctx;
            if (gca.isImgMarkExist()) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
