/*
 * Converts between dip and pixel values and maps proportional picture coordinates onto the screen,
 * using display metrics read from the app context when the class loads. Position mapping scales by
 * DISPLAY_WIDTH and DISPLAY_HEIGHT in pixels. The dip conversions go through getScale, which picks
 * either the system density or DISPLAY_SCALE_SELF, the screen width over a 320-unit reference. The
 * class also checks the default locale's language, reads the window's top inset and computes a
 * view's rectangle in window coordinates.
 */
package com.zalrano.util;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalrano.activity.R;

import java.util.Locale;

public class DisplayHelper {

    public static final DisplayMetrics DISPLAY_METRICS = Program
            .GetAppContext().getResources().getDisplayMetrics();

    /**
     * These float copies are fixed at class load, so they do not follow a later rotation.
     */
    public static final float DISPLAY_WIDTH = DISPLAY_METRICS.widthPixels;

    public static final float DISPLAY_HEIGHT = DISPLAY_METRICS.heightPixels;

    public static final float DISPLAY_SCALE = DISPLAY_METRICS.density;

    public static final int STANDARD_REFER_DISPLAY_WIDTH = 240;
    public static final int STANDARD_REFER_DISPLAY_HEIGHT = 320;
    public static final int STANDARD_REFER_DISPLAY_LENGTH = 320;
    /**
     * Example: a 720-pixel-wide screen gives 720 / 320 = 2.25.
     */
    public static final float DISPLAY_SCALE_SELF = DISPLAY_WIDTH / STANDARD_REFER_DISPLAY_LENGTH;

    private static final String TAG = "DisplayHelper";
    
    public static int convertDipToPiex(int dip) {
        return convertDipToPiex(dip, false);
    }

    public static int convertPiexToDip(int piex) {
        return convertPiexToDip(piex, false);
    }

    public static int convertDipToPiex(int dip, boolean auto) {
        // The cast truncates toward zero: 3 dip at density 1.5 gives 4.5, returned as 4.
        float toReturn = dip * getScale(auto, false);
        return (int) toReturn;
    }
    
    public static int convertDipToPiexByDimention(int dip){
    	// Multiplies the pixel size of a one-dip dimension resource by dip, then truncates.
    	float toReturn = Program.GetAppContext().getResources().getDimension(R.dimen.dimention_1_dip)*dip;
    	return (int)toReturn;
    }

    public static int convertPiexToDip(int piex, boolean auto) {
        // Returns 0 instead of dividing when the density is 0. Example: 101 px at density 2 gives
        // 50.
        float toReturn = DISPLAY_SCALE != 0 ? piex / getScale(auto, false) : 0;
        return (int) toReturn;
    }

    /**
     * Both callers pass force false, so the result is DISPLAY_SCALE_SELF when asumer is true and
     * the density otherwise. With force true, a width above 640 would pick DISPLAY_SCALE_SELF.
     */
    private static float getScale(boolean asumer, boolean force) {
        float valueToReturn = DISPLAY_SCALE;
        if (force) {
            if (DISPLAY_WIDTH > 640) {
                valueToReturn = DISPLAY_SCALE_SELF;
            }
        } else {
            if (asumer) {
                valueToReturn = DISPLAY_SCALE_SELF;
            }
        }
        return valueToReturn;
    }

    /**
     * 图片按照百分比位置转换成View的位置
     * 
     * @param isFormatDip
     *            true-返回值格式化成dip false-返回值是piex
     * @param pictureWidth
     *            即总长
     * @param pictureHeight
     *            即总宽
     * @param pictureX
     *            当前location在图片中的坐标X
     * @param pictureY
     *            当前location在图片中的坐标Y
     * @return
     */
    public static int[] getLocationByPictureLocation(boolean isFormatDip,
            int pictureWidth, int pictureHeight, int pictureX, int pictureY) {
        int[] location = null;
        // Returns null unless all four inputs are positive, so a point at coordinate 0 gives null.
        // Example on a 1080x1920 screen: point (540, 300) in a 1080x600 picture maps to (540,
        // 960).
        if (pictureWidth > 0 && pictureHeight > 0 && pictureX > 0
                && pictureY > 0) {
            float x = ((float) pictureX / (float) pictureWidth) * DISPLAY_WIDTH;
            float y = ((float) pictureY / (float) pictureHeight)
                    * DISPLAY_HEIGHT;

            if (isFormatDip) {
                // Converts through the density only, never DISPLAY_SCALE_SELF.
                x = convertPiexToDip((int) x);
                y = convertPiexToDip((int) y);
            }
            location = new int[] { (int) x, (int) y };
        }
        return location;
    }

    /**
     * 图片按照百分比位置转换成View的位置（返回值是piex）
     * 
     * @param isFormatDip
     * @param isWidth
     * @param pictureTotal
     *            即总长/高
     * @param pictureDelta
     *            当前location在图片中的坐标X/Y
     * @return
     */
    public static int getDeltaByPictureDelta(boolean isFormatDip,
            boolean isWidth, int pictureTotal, int pictureDelta) {
        int x = 0;
        // The result is in pixels, and 0 when either input is not positive. Example: delta 50 of
        // 200 on a 1080-pixel width gives 270.
        if (pictureTotal > 0 && pictureDelta > 0) {
            float displayTotal = isWidth ? DISPLAY_WIDTH : DISPLAY_HEIGHT;
            float temp = (pictureDelta / (float) pictureTotal) * displayTotal;
            x = (int) (temp);
        }
        return x;
    }
    
    public static boolean isLanguageChinese() {
    	Locale local = Locale.getDefault();
    	String lc = local.getLanguage().toLowerCase();
    	if(lc.equals(Locale.CHINESE.getLanguage())) //'zh'
    		return true;
    	return false;
    }
    
    /**通过view坐标对应相对窗口的北京的位置，获取通知栏的高度*/
    public static int getNotificationBarHeight(View viewInwindow) {
    	Rect rc = new Rect();
    	viewInwindow.getWindowVisibleDisplayFrame(rc);
    	// The top of the window's visible frame marks where the area above it, the notification
    	// bar, ends.
    	return rc.top;
	}
    
    public static void getViewRectInWindows(View view, Rect rect) {
    	int[] location = new int[2];
    	view.getLocationInWindow(location);
    	// left is shifted 2 pixels right of the view's x, while right uses the unshifted x plus
    	// the width.
    	rect.left = location[0]+2;
    	rect.top = location[1];
    	rect.right = location[0]+view.getWidth();
    	rect.bottom = location[1]+view.getHeight();
    }
    
    /**1.按照图片坐标4点坐标比例获取实际显示坐标
     * 2.是否计算通知栏高度到结果
     * 3.如果排除通知栏，顺便截取在view中，需要传递传递view**/
    public static void getDisplayLocationWithPercentageLocation(float[] percentageLocation,
    		Rect toReturn, boolean isContainedNotificatonBar, View viewInWindow){
		// Expects left, top, right and bottom as fractions of the screen. toReturn is left
		// untouched if the array is null, not of length 4, or has right not above left or bottom
		// not above top.
		if (percentageLocation != null && percentageLocation.length == 4) {
			if (percentageLocation[2] <= percentageLocation[0]
					|| percentageLocation[3] <= percentageLocation[1])
				return;
			
			float height = DISPLAY_HEIGHT;
			// Leaving out the bar needs a view to measure it; without one nothing is written.
			// Example: 1920 minus a 60-pixel bar gives 1860, so a top of 0.5 maps to 930, with no
			// offset added for the bar.
			if (!isContainedNotificatonBar) {
				if(viewInWindow == null) return;
				else
				   height = DISPLAY_HEIGHT
						- DisplayHelper.getNotificationBarHeight(viewInWindow);
			}

			toReturn.left = (int) (percentageLocation[0] * DISPLAY_WIDTH);
			toReturn.top = (int) (percentageLocation[1] * height);
			toReturn.right = (int) (percentageLocation[2] * DISPLAY_WIDTH);
			toReturn.bottom = (int) (percentageLocation[3] * height);
		}  
	}
    
}
