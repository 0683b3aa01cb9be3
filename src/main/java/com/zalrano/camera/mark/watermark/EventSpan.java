/*
 * Clickable span that paints its text with a fixed float size, an opaque color and a transparent
 * background, and carries a position and a max edit count exposed through getters.
 */
package com.zalrano.camera.mark.watermark;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class EventSpan extends ClickableSpan {
    private float textSize;
    private int textColor;
    private int position;
    private int maxEditCount;

    public int getPosition() {
        return position;
    }

    public int getMaxEditCount() {
        return maxEditCount;
    }

    public EventSpan(int position, int maxCount, float size, int color) {
        setTextColor(color);
        textSize = size;
        this.position = position;
        maxEditCount = maxCount;
    }

    public EventSpan(Parcel src) {
        textSize = src.readFloat();
        textColor = src.readInt();
        position = src.readInt();
    }

    /**
     * Colors with no alpha bits get full alpha, so 0x00336699 becomes 0xFF336699, while 0x80336699
     * keeps its half alpha.
     */
    public void setTextColor(int color) {
        if ((color & 0xFF000000) != 0x00000000) {
            textColor = color;
        } else {
            textColor = 0xFF000000 | color;
        }
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Super is not called, so the link color and underline a ClickableSpan normally applies
        // are not set.
        ds.setTextSize(textSize);
        ds.setColor(textColor);
        ds.bgColor = Color.TRANSPARENT;
    }
}
