/*
 * Saves a given bitmap as a fixed-name cache file in a per-filter-id folder under
 * FileManager.getFilterFile(true), then hands that file to the bound FilterNewData as its
 * watermark. setFilterDataNew must be called first with a positive id. The no-argument setBitmap
 * then reapplies the last saved file without writing it again.
 */
package com.zalrano.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.zalrano.data.file.FileManager;
import com.zalrano.file.FileUitls;
import com.zalrano.library.standard.FilterNewData;
import com.zalrano.util.ImageManager;
import com.zalrano.utils.Logger;

import java.io.File;

public class FetchBitmapView extends View {

    private static final String TAG = FetchBitmapView.class.getSimpleName();

    /**
     * Each save for a filter id reuses this name, so a new bitmap replaces the previous cache file
     * in that id's folder.
     */
    static final String WATER_CACHE = "waterMarkCache.png";
    
    public FilterNewData mData;
    private int mFilterId;
    
    public FetchBitmapView(Context context) {
        super(context);
    }

    public void setFilterDataNew(FilterNewData aData, int aFilterId) {
        this.mData = aData;
        this.mFilterId = aFilterId;
    }
    
    public void setBitmap(Bitmap aBitmap) {
        Logger.verbose(TAG, "setBitmap -> " + aBitmap + " id -> " + mFilterId);
        // A null bitmap, unbound data or an id of zero or less skips the save without any message
        // beyond the log line.
        if (aBitmap != null && mData != null && mFilterId > 0) {
            try {
                File filterTemp = new File(FileManager.getFilterFile(true), String.valueOf(mFilterId));
                File cacheFile = new File(filterTemp, WATER_CACHE);
                // The old file is deleted first, so createNewFile starts from an empty file
                // instead of finding one already there.
                if(cacheFile.exists()) {
                    FileUitls.deleteFile(cacheFile);
                }
                cacheFile.createNewFile();
                ImageManager.saveBitmap2file(aBitmap, cacheFile);
                Logger.error(TAG, "	saved bitmap -> " + cacheFile);
                mData.setWaterMark(cacheFile);
                // This is set only after the save and setWaterMark return; an exception leaves the
                // earlier file in place.
                mLastFile = cacheFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private File mLastFile;
    
    /**
     * Reapplies the last saved watermark under the same data and id rules. It does nothing until
     * one save has succeeded.
     */
    public void setBitmap() {
        if (mData != null && mFilterId > 0 && mLastFile != null) {
            mData.setWaterMark(mLastFile);
        }
    }
    
}
