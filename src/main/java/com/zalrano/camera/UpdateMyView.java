/*
 * Callback for handing a view either an error message or a bitmap.
 */
package com.zalrano.camera;

import android.graphics.Bitmap;

public abstract interface UpdateMyView {
	
	public abstract void updateError(String errorInfo);
	
	public abstract void updateView(Bitmap bm);
	
}
