/*
 * Sets both text size and color on the paint during measuring and drawing, using an exact float
 * size and an opaque color, and parcels both after the base span's own fields.
 */
package com.zalrano.camera.mark.watermark;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

public class CustomAbsoluteSizeSpan extends AbsoluteSizeSpan {
    private float textSize;
    private int textColor;

    public CustomAbsoluteSizeSpan(float siseHasUnit, int color) {
        this(siseHasUnit, color, false);
    }

    public CustomAbsoluteSizeSpan(float siseHasUnit, int color, boolean dip) {
        // The base span only takes an int, so it gets the truncated size, while the paint uses the
        // exact float.
        super((int) siseHasUnit, dip);
        setTextColor(color);
        textSize = siseHasUnit;
    }

    public CustomAbsoluteSizeSpan(Parcel src) {
        super(src);
        textSize = src.readFloat();
        textColor = src.readInt();
    }

    public void setTextColor(int color) {
        // A zero alpha byte is treated as no alpha given and made fully opaque, e.g. 0x00FF0000
        // becomes 0xFFFF0000.
        if ((color & 0xFF000000) != 0x00000000) {
            textColor = color;
        } else {
            textColor = 0xFF000000 | color;
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(textSize);
        dest.writeInt(textColor);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        ds.setTextSize(textSize);
        ds.setColor(textColor);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTextSize(textSize);
        ds.setColor(textColor);
    }

}
