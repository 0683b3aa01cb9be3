/*
 * Caches the chosen camera preview size and the camera's feature support as a JSON object stored
 * through FileManager, so the probing runs only when needed. The constructor loads the stored
 * object and discards it if its version differs from the current one; isInvalidParameters or
 * isInvalidFrontParameters then tell the caller to run initParameters with an open camera, once
 * per facing. initParameters fills in the fields and saves the whole object, and the getters read
 * it back, returning 0 or false for missing keys or when there is no data.
 */
package com.zalrano.camera.video;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.zalrano.camera.CameraParameters;
import com.zalrano.data.file.FileManager;
import com.zalrano.oldmodel.MainModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoParameters {
    static final String TAG = VideoParameters.class.getSimpleName();

    public static final String VIDEO_SUPPORT_FLASH = "flash";
    public static final String VIDEO_SUPPORT_FRONT_CAMERA = "front";
    public static final String VIDEO_SUPPORT_AUTO_FOCUS = "focus";
    public static final String VIDEO_SUPPORT_PREVIEW_FORMAT = "previewFormat";
    public static final String VIDEO_VERSION = "version";
    public static final String VIDEO_SIZE = "size";
    public static final String VIDEO_WIDHT = "width";
    public static final String VIDEO_HEIGHT = "height";
    public static final String VIDEO_FRONT_WIDTH = "fwidth";
    public static final String VIDEO_FRONT_HEIGHT = "fheight";
    

    private JSONObject data;

    private final int VIDEO_PREVIEW_SIZE = 480;
    /**
     * Stored with the data and compared on load, so raising it invalidates every saved copy.
     */
    private final int version=2;
    public VideoParameters() {
        data = FileManager.getVideoParameters();
        if (data != null && data.optInt(VIDEO_VERSION) != version) {
            //同时判断data和版本号
            data = null;
        }
    }

    public boolean isInvalidParameters() {
        return data == null;
    }
    
    public boolean isInvalidFrontParameters(){
        // The front camera has its own width and height keys, so a record made only for the back
        // camera still reads as invalid here.
        return data==null||getPreviewWidth(true)==0||getPreviewHeight(true)==0;
    }
    
    @TargetApi(9)
    public void initParameters(Camera c, int videoSize, boolean isFrontCamera) throws JSONException {
        if (data == null) {
            data = new JSONObject();
        }
        setVideoSize(videoSize);
        Camera.Parameters p = c.getParameters();
        String dev = MainModel.getInstance().getDeviceModel();
        // The listed device model strings skip the search and get a fixed size.
        if (dev != null && (0 == dev.compareTo("MI 2") || 0 == dev.compareTo("MI 3") || dev.startsWith("MI 4"))) {
            // use default 800*480
            setPreviewWidth(isFrontCamera, 800);
            setPreviewHeight(isFrontCamera, 480);
        } else {
            List<Camera.Size> list = p.getSupportedPreviewSizes();
            Camera.Size min = null;
            int minsize = Integer.MAX_VALUE;
            // Picks the size whose shorter side is closest to 480, and on a tie the narrower one;
            // for example 720x480 and 640x480 both differ by 0, so 640x480 wins over 720x480, and
            // 1280x720 (difference 240) loses. The first size always takes the less-than branch,
            // so min is set before any tie comparison.
            for (Camera.Size s : list) {
                int tmp = Math.abs(Math.min(s.width, s.height) - VIDEO_PREVIEW_SIZE);
                if (tmp == minsize) {
                    if (min.width > s.width) {
                        min = s;
                    }
                } else if (tmp < minsize) {
                    min = s;
                    minsize = tmp;
                }
            }
            // Falls back to the camera's current preview size when no supported sizes were listed.
            if (min == null) {
                min = p.getPreviewSize();
            }

            setPreviewWidth(isFrontCamera, min.width);
            setPreviewHeight(isFrontCamera, min.height);
        }
        // Feature support is recorded only during the back-camera pass; a front-camera call keeps
        // whatever was stored before.
        if(!isFrontCamera){
            CameraParameters cp = new CameraParameters();
            data.put(VIDEO_SUPPORT_FRONT_CAMERA, cp.isSupportCameraFront());
            data.put(VIDEO_SUPPORT_FLASH, cp.isSupportFlash());
            data.put(VIDEO_SUPPORT_AUTO_FOCUS, cp.isSupportFocusModeAuto());
        }
        List<Integer> listFormat = p.getSupportedPreviewFormats();
        // NV21 is stored only when supported; otherwise any earlier value stays, and
        // getPreviewFormat returns 0 if there is none.
        for (int format : listFormat) {
            if (format == ImageFormat.NV21) {
                data.put(VIDEO_SUPPORT_PREVIEW_FORMAT, format);
                break;
            }
        }
        // The version is written last, and the whole object is saved on every call.
        data.put(VIDEO_VERSION, version);
        FileManager.saveVideoParameters(data);
    }

    public int getPreviewFormat() {
        return data == null ? 0 : data.optInt(VIDEO_SUPPORT_PREVIEW_FORMAT);
    }

    public boolean isSupportFlash() {
        return data == null ? false : data.optBoolean(VIDEO_SUPPORT_FLASH);
    }

    public boolean isSupportFrontCamera() {
        return data == null ? false : data.optBoolean(VIDEO_SUPPORT_FRONT_CAMERA);
    }
    
    public boolean isSupportAutoFocus(){
        return data == null ? false : data.optBoolean(VIDEO_SUPPORT_AUTO_FOCUS);
    }
    
    public void setVideoSize(int videoSize) throws JSONException{
        if(data != null){
            data.put(VIDEO_SIZE, videoSize);
        }
    }
    
    public int getVideoSize(){
        return data == null ? 0 : data.optInt(VIDEO_SIZE);
    }

    public void setPreviewWidth(boolean isFrontCamera, int value) throws JSONException {
        if (isFrontCamera) {
            data.put(VIDEO_FRONT_WIDTH, value);
        } else {
            data.put(VIDEO_WIDHT, value);
        }
    }

    public void setPreviewHeight(boolean isFrontCamera, int value) throws JSONException {
        if (data != null) {
            if (isFrontCamera) {
                data.put(VIDEO_FRONT_HEIGHT, value);
            } else {
                data.put(VIDEO_HEIGHT, value);
            }
        }
    }

    public int getPreviewWidth(boolean isFrontCamera) {
        return data == null ? 0 : (isFrontCamera ? data.optInt(VIDEO_FRONT_WIDTH) : data.optInt(VIDEO_WIDHT));
    }

    public int getPreviewHeight(boolean isFrontCamera) {
        return data == null ? 0 : (isFrontCamera ? data.optInt(VIDEO_FRONT_HEIGHT) : data.optInt(VIDEO_HEIGHT));
    }

}
