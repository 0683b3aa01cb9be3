/*
 * Gives a TextView a typeface loaded from a font file in the app's assets. A null view is ignored.
 * The asset path is relative to the assets folder.
 */
package com.zalrano.program.speeder.inject;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class TextViewFontsChanger {

    public static void setTextFrontAve(TextView textView) {
        if (null != textView) {
            Context context = textView.getContext();
            AssetManager am = context.getAssets();
            Typeface typeFace = Typeface.createFromAsset(am, "fonts/avenirnextltproregular.ttf");
            textView.setTypeface(typeFace);
        }
    }

}
