/*
 * Shows a captured or picked photo and lets the user retouch it through the shared ImageMerger
 * singleton before handing it on. The image URIs, camera ID, album flag and EXIF bytes come from
 * the launching intent or, after recreation, from the saved state, and status tracks which edit
 * mode (none, color, rotate, blur) is open. Each render request goes through effectAction, which
 * posts the _effect runnable; _effect picks the ImageMerger call from status and popup_effect_id
 * and passes this activity as the callback, so results arrive in updateView or updateError, which
 * close the progress dialog and clear isEffectPicture. A mode's OK and cancel buttons commit or
 * roll back through effectOK or effectCancel, and next() either saves a scaled copy for upload and
 * returns it as the result, or opens AddPlaceActivity with the chosen effect, rotation, tone and
 * EXIF.
 */
package com.zalrano.camera;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalrano.activity.R;
import com.zalrano.library.ImageEffectOption;
import com.zalrano.library.exif.Exif;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.view.ZalraNoActivity;

public class PreviewActivity extends ZalraNoActivity implements SeekBar.OnSeekBarChangeListener, UpdateMyView {

    final String TAG = "PreviewActivity";

    /**
     * Shared singleton, assigned in onCreate after the URIs have been stored in it; the rendering
     * work and the current effect ID live there, not in this activity.
     */
    private ImageMerger mImageMerger;
    private SeekBar my_preview_saturation;
    private SeekBar my_preview_brightness;
    private SeekBar my_preview_contrast;

    private View my_preview_popup; // 图片编辑菜单
    private View my_preview_color_content; // 图片色彩菜单
    private View my_camera_preview_rotate_btn;
    private View my_camera_preview_color_btn;
    private View my_camera_preview_xuhua_btn;
    private View my_camera_preview_back_btn;
    private ImageButton my_camera_preview_cancel_btn;
    private ImageButton my_camera_preview_ok_btn;
    private EffectsView my_xuhua_view; // 画面虚化view
    private FrameImageView view; //显示边框用的View
    private FrameImageView my_current_view;

    /**
     * Last values read from the three seek bars. They are reset to 50 each time color mode is
     * entered and are passed to effectColorProcess when a drag ends.
     */
    private int processSaturation;
    private int processBrightness;
    private int processContrast;
    /**
     * Request code for AddPlaceActivity; onActivityResult only reacts to results that carry it.
     */
    private final int PLACE_UPLOAD_PROGRESS = 101;

    /**
     * Decides where next() sends the picture: 0 opens AddPlaceActivity, while 1 and 2 save a
     * scaled copy, queue an upload task and return the new URI to the caller.
     */
    private int mCameraID = 0;

    public static final int MY_PREVIEW_NONE = 0;
    public static final int MY_PREVIEW_COLOR = 1;
    public static final int MY_PREVIEW_ROTATE = 2;
    public static final int MY_PREVIEW_BLUR = 3;
    /**
     * Holds one of the MY_PREVIEW_ constants. _effect, the seek bar callbacks and the cancel, OK
     * and back handlers all branch on it, and in MY_PREVIEW_COLOR the screen's cancel and OK
     * buttons ignore clicks.
     */
    private int status = MY_PREVIEW_NONE; // 图片编辑状态

    /**
     * Sub-effect chosen inside the current mode, stored in popup_effect_id; _effect only reads it
     * while status is not MY_PREVIEW_NONE.
     */
    static final int POPUP_EFFECT_NONE = 0;
    static final int POPUP_EFFECT_ROTATE_RIGHT = 1;
    static final int POPUP_EFFECT_ROTATE_LEFT = 2;
    static final int POPUP_EFFECT_ROTATE_LEFT_RIGHT = 3;
    static final int POPUP_EFFECT_ROTATE_UP_DOWN = 4;
    static final int POPUP_EFFECT_BLUR_CIRCLE = 5; // 画面区域虚化
    static final int POPUP_EFFECT_BLUR_LINE = 6; // 画面线性虚化
    static final int POPUP_EFFECT_COLOR_SATURATION = 7;
    static final int POPUP_EFFECT_COLOR_BRIGHTNESS = 8;
    static final int POPUP_EFFECT_COLOR_CONTRAST = 9;

    private int popup_effect_id = POPUP_EFFECT_NONE;

    /**
     * Posted by effectAction. In MY_PREVIEW_NONE it re-renders the current gallery effect;
     * otherwise it starts the sub-effect named by popup_effect_id. Each branch that starts work
     * shows the progress dialog first. The branches that start nothing reset isEffectPicture
     * themselves, because no callback will arrive to do it.
     */
    private Runnable _effect = new Runnable() {
        @Override
        public void run() {
            if (MY_PREVIEW_NONE == status) {
                ShowProgressDialog();
                mImageMerger.effectProcess(mImageMerger.getCurrentID(), PreviewActivity.this);
            } else {
                switch (popup_effect_id) {
                case POPUP_EFFECT_NONE:
                    isEffectPicture = false;
                    break;
                // Each rotation constant maps to its own mode integer for effectRotateEffect.
                // init(MY_PREVIEW_ROTATE) sets POPUP_EFFECT_ROTATE_RIGHT, so a press of the rotate
                // button ends up in this case.
                case POPUP_EFFECT_ROTATE_RIGHT:
                    ShowProgressDialog();
                    mImageMerger.effectRotateEffect(mImageMerger.getCurrentID(), PreviewActivity.this, 1);
                    break;
                case POPUP_EFFECT_ROTATE_LEFT:
                    ShowProgressDialog();
                    mImageMerger.effectRotateEffect(mImageMerger.getCurrentID(), PreviewActivity.this, 0);
                    break;
                case POPUP_EFFECT_ROTATE_LEFT_RIGHT:
                    ShowProgressDialog();
                    mImageMerger.effectRotateEffect(mImageMerger.getCurrentID(), PreviewActivity.this, 2);
                    break;
                case POPUP_EFFECT_ROTATE_UP_DOWN:
                    ShowProgressDialog();
                    mImageMerger.effectRotateEffect(mImageMerger.getCurrentID(), PreviewActivity.this, 3);
                    break;
                // Circle and line blur share one call and differ only in the boolean. The centre
                // and both radii are read from the blur overlay when the runnable executes, so the
                // overlay's latest drag is what gets rendered.
                case POPUP_EFFECT_BLUR_CIRCLE:
                    ShowProgressDialog();
                    mImageMerger.effectBlurProcess(
                            mImageMerger.getCurrentID(),
                            PreviewActivity.this,
                            true,
                            my_xuhua_view.getPX(),
                            my_xuhua_view.getPY(),
                            my_xuhua_view.getRadius1(),
                            my_xuhua_view.getRadius2());
                    break;
                case POPUP_EFFECT_BLUR_LINE:
                    ShowProgressDialog();
                    mImageMerger.effectBlurProcess(
                            mImageMerger.getCurrentID(),
                            PreviewActivity.this,
                            false,
                            my_xuhua_view.getPX(),
                            my_xuhua_view.getPY(),
                            my_xuhua_view.getRadius1(),
                            my_xuhua_view.getRadius2());
                    break;
                // All three sliders render together: whichever one moved, the current saturation,
                // contrast and brightness are all sent. The call takes them in that argument
                // order, which differs from the order the fields are declared in.
                case POPUP_EFFECT_COLOR_SATURATION:
                case POPUP_EFFECT_COLOR_BRIGHTNESS:
                case POPUP_EFFECT_COLOR_CONTRAST:
                    ShowProgressDialog();
                    mImageMerger.effectColorProcess(mImageMerger.getCurrentID(), PreviewActivity.this, processSaturation,
                            processContrast, processBrightness);
                    break;
                default:
                    isEffectPicture = false;
                    break;
                }
            }
        }
    };

    /**
     * True while an effect request is posted or running. It is cleared by updateView, updateError,
     * the dialog's cancel listener or a no-op branch of _effect.
     */
    private boolean isEffectPicture;
    /**
     * Coalesces render requests: while one is pending, further calls are dropped rather than
     * queued. A slider drag that ends while a render is still in flight therefore triggers nothing
     * on its own.
     */
    private void effectAction(){
        if(!isEffectPicture){
            isEffectPicture = true;
            handRemoveCallbacks(_effect);
            handPost(_effect);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The shared command is reset before anything else; the cancel and back handlers set it
        // again just before leaving.
        AddPlaceModel._command = 0;
        // A non-null bundle means the activity is being recreated. The values written by
        // onSaveInstanceState are read back under the same keys, so the two methods must change
        // together.
        if (savedInstanceState != null) {
            String[] uri_array = savedInstanceState.getStringArray("URI");
            if(uri_array!=null){
                ImageMerger.getInstance().putCurrentUri(uri_array);
            }
            mCameraID = savedInstanceState.getInt("cameraid", 0);
            is_album = savedInstanceState.getBoolean("is_album", false);
            if (savedInstanceState.containsKey("EXIF")) {
                mExif = new Exif();
                mExif.setInputByteArray(savedInstanceState.getByteArray("EXIF"));
            }
        } else {
            // On first launch the image comes from the intent data. EXIF is only created when the
            // caller sent bytes, so otherwise mExif stays null and next() forwards no EXIF extra.
            Uri uri = getIntent().getData();
            if(uri!=null){
            	ImageMerger.getInstance().putSelectedImgUri(uri);
            }
            mCameraID = getIntent().getIntExtra("cameraid", 0);
            is_album = getIntent().getBooleanExtra("is_album", false);
            if (getIntent().hasExtra("EXIF")) {
                mExif = new Exif();
                mExif.setInputByteArray(getIntent().getByteArrayExtra("EXIF"));
            }
        }

        setContentView(R.layout.preview);

        // Frame margin is switched on for every preview; next() reads it back as the FRAME extra.
        MyCameraHolder.instance().getCameraParameters().setMargin(true);

        isEffectPicture = false;

        // setButtons must run before init and onLayoutPictureView, because both use the views it
        // looks up.
        setButtons();
        setGallery();

        mImageMerger = ImageMerger.getInstance();
        init(MY_PREVIEW_NONE);
        onLayoutPictureView();

    }

    /**
     * Built in onCreate with effect_option as its click handler; effect_option checks it for null
     * before use.
     */
    private EffectOption effectOption;
    private void setGallery() {
        effectOption = new EffectOption(this, 0, R.id.preview_frame_gallery, effect_option, null, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The string array is restored through putCurrentUri in onCreate. The EXIF key is only
        // written when EXIF exists, which matches the containsKey check there.
        outState.putStringArray("URI", mImageMerger.getUriToStringArray());
        outState.putInt("cameraid", mCameraID);
        outState.putBoolean("is_album", is_album);
        if (mExif != null) {
            outState.putByteArray("EXIF", mExif.getOutputByteArray());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A current ID of -1 means no effect has been chosen yet, so effect 0 is applied.
        // Otherwise the selected URI is restored and the current ID is re-requested, and effect
        // only renders if setCurrentID accepts it.
        if (mImageMerger.getCurrentID() == -1) {
            effect(0);
        } else {
        	mImageMerger.resumeSelectedImgUri();
            effect(mImageMerger.getCurrentID());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drawables are detached from the layout before the merger deletes every bitmap it holds.
        unbindDrawables(findViewById(R.id.preview));
        mImageMerger.deleteAllBitmap();
        super.onDestroy();
    }

    /**
     * 初始化不同步骤效果编辑界面
     */
    private void init(int id) {
        // Switches the edit mode. Entering a different mode first discards any unconfirmed effect
        // through effectCancel. Re-entering the mode that is already open skips that setup, so
        // rotate applies another step and blur advances its type on top of the current preview.
        switch (id) {
        case MY_PREVIEW_NONE:
            status = MY_PREVIEW_NONE;
            my_preview_popup.setVisibility(View.INVISIBLE);
            my_xuhua_view.setVisibility(View.INVISIBLE);
            break;
        case MY_PREVIEW_COLOR:
            if (status != MY_PREVIEW_COLOR) {
                mImageMerger.effectCancel();
                status = MY_PREVIEW_COLOR;
                popup_effect_id = POPUP_EFFECT_NONE;
                my_preview_popup.setVisibility(View.VISIBLE);
                my_preview_color_content.setVisibility(View.VISIBLE);
                my_xuhua_view.setVisibility(View.INVISIBLE);

                // setProgress only fires onProgressChanged when the value actually changes. The
                // fields are therefore also assigned directly, so they are 50 even when the bars
                // already showed 50.
                my_preview_contrast.setProgress(50);
                my_preview_brightness.setProgress(50);
                my_preview_saturation.setProgress(50);

                processBrightness = 50;
                processContrast = 50;
                processSaturation = 50;
            }
            break;

        case MY_PREVIEW_ROTATE:
            if (status != MY_PREVIEW_ROTATE) {
                mImageMerger.effectCancel();
                status = MY_PREVIEW_ROTATE;
                popup_effect_id = POPUP_EFFECT_ROTATE_RIGHT;
                my_preview_popup.setVisibility(View.INVISIBLE);
                my_xuhua_view.setVisibility(View.INVISIBLE);
            }
            // Runs on every rotate press, not only the first, so each press posts one more
            // POPUP_EFFECT_ROTATE_RIGHT render.
            effectAction();
            break;
        // Each blur press cycles popup_effect_id: circle goes to line, line goes to none, and
        // anything else goes to circle. Coming from rotate or color mode the value is
        // ROTATE_RIGHT, NONE or a color ID, so the first press gives a circle.
        case MY_PREVIEW_BLUR:
            if (status != MY_PREVIEW_BLUR) {
                mImageMerger.effectCancel();

                status = MY_PREVIEW_BLUR;
                my_preview_popup.setVisibility(View.INVISIBLE);
                my_preview_color_content.setVisibility(View.GONE);
                my_xuhua_view.setVisibility(View.VISIBLE);
                // The measured size of the displayed image view sizes the blur overlay; before the
                // first layout pass both values are 0.
                int w = my_current_view.getMeasuredWidth();
                int h = my_current_view.getMeasuredHeight();
                my_xuhua_view.init(0, 0, w, h);
                my_xuhua_view.setListener(listener);
            }
            // 在圆形、线性、无虚化之间循环切换
            if (popup_effect_id == POPUP_EFFECT_BLUR_CIRCLE) {
                initBlur(POPUP_EFFECT_BLUR_LINE);
            } else if (popup_effect_id == POPUP_EFFECT_BLUR_LINE) {
                initBlur(POPUP_EFFECT_NONE);
            } else {
                initBlur(POPUP_EFFECT_BLUR_CIRCLE);
            }

            // Posted on each press. When the cycle reaches POPUP_EFFECT_NONE, _effect starts no
            // work and only clears isEffectPicture.
            effectAction();
            break;

        }
    }
     /**
      * Gallery item click handler. The tapped view's tag is an index that effectOption maps both
      * to the tag later sent as EFFECT and to the merger's effect ID.
      */
     private View.OnClickListener effect_option = new View.OnClickListener() {
         public void onClick(View view) {
           if(effectOption!=null){ 
               
        	   int index = (Integer)view.getTag();           
               int tag = effectOption.getTagLessthan22(index);
        	   int id = effectOption.getCurrentIDLessthan22(index);
               effectOption.setGallerySelection(index, false, null);
        	   
               // Picking a gallery effect closes rotate or blur mode without effectOK or
               // effectCancel. In color mode status stays MY_PREVIEW_COLOR, so the check below
               // skips rendering and only the gallery selection moves.
               if (status == MY_PREVIEW_ROTATE || status == MY_PREVIEW_BLUR) {
                   init(MY_PREVIEW_NONE);
               } 
               if (status == MY_PREVIEW_NONE) {
            	   mCurrentTag = tag;
                   effect(id);
               } 
           }
         }
     };

    private int mCurrentTag = -1;
    /**
     * Renders only when setCurrentID reports success, so a rejected ID leaves the preview as it
     * was.
     */
    private void effect(int id) {
        if (mImageMerger.setCurrentID(id)) {
            effectAction();
        }
    }



    /**
     * init(MY_PREVIEW_NONE) runs first. That way the _effect run posted by effectAction takes the
     * MY_PREVIEW_NONE branch and re-renders the plain gallery effect after effectCancel has
     * dropped the trial edit.
     */
    private void effect_cancel() {
        if (status == MY_PREVIEW_COLOR) {
            init(MY_PREVIEW_NONE);
            mImageMerger.effectCancel();
            effectAction();
            clearColorData();
        } else if (status == MY_PREVIEW_ROTATE) {
            init(MY_PREVIEW_NONE);
            mImageMerger.effectCancel();
            effectAction();
            clearRotateData();
        } else if (status == MY_PREVIEW_BLUR) {
            init(MY_PREVIEW_NONE);
            mImageMerger.effectCancel();

            effectAction();
            clearBlurData();
        }
    }

    /**
     * Commits the trial edit with effectOK and returns to MY_PREVIEW_NONE without posting a new
     * render.
     */
    private void effect_ok() {
        if (status == MY_PREVIEW_COLOR) {
            init(MY_PREVIEW_NONE);
            mImageMerger.effectOK();
            clearColorData();
        } else if (status == MY_PREVIEW_ROTATE) {
            init(MY_PREVIEW_NONE);
            mImageMerger.effectOK();
            clearRotateData();
        } else if (status == MY_PREVIEW_BLUR) {
            init(MY_PREVIEW_NONE);
            mImageMerger.effectOK();
            clearBlurData();
        }
    }

    /**
     * Each of the three clear methods only resets popup_effect_id to POPUP_EFFECT_NONE, so the
     * next blur entry starts from a circle.
     */
    private void clearColorData() {
        popup_effect_id = POPUP_EFFECT_NONE;
    }

    private void clearRotateData() {
        popup_effect_id = POPUP_EFFECT_NONE;
    }

    private void clearBlurData() {
        popup_effect_id = POPUP_EFFECT_NONE;
    }

    /**
     * Clears the system-camera URI held by Program before closing the screen.
     */
    private void backLastView() {
        Program.getInstance().setSystemCameraUri(null);
        finish();
    }

    /**
     * Resets the overlay's progress to 50 for the new type and swaps the blur button's background
     * to match; POPUP_EFFECT_NONE shows the no-blur icon.
     */
    private void initBlur(int type) {
        my_xuhua_view.setTypeAndProgress(type, 50);
        popup_effect_id = type;
        if (popup_effect_id == POPUP_EFFECT_BLUR_CIRCLE) {
            my_camera_preview_xuhua_btn.setBackgroundResource(R.drawable.camera_blur_circle);
        } else if (popup_effect_id == POPUP_EFFECT_BLUR_LINE) {
            my_camera_preview_xuhua_btn.setBackgroundResource(R.drawable.camera_blur_line);
        } else {
            my_camera_preview_xuhua_btn.setBackgroundResource(R.drawable.camera_blur_no);
        }
    }

    /**
     * All three views take the full screen's pixel size as their aspect ratio, so the frame, the
     * image and the blur overlay line up.
     */
    private void onLayoutPictureView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        view.setAspectRatio(dm.widthPixels, dm.heightPixels);
        my_current_view.setAspectRatio(dm.widthPixels, dm.heightPixels);
        my_xuhua_view.setAspectRatio(dm.widthPixels, dm.heightPixels);
    }

    // 设置按钮
    private void setButtons() {

        view = (FrameImageView) findViewById(R.id.preview_frame);
        my_current_view = (FrameImageView) findViewById(R.id.imageview);
        my_xuhua_view = (EffectsView) findViewById(R.id.imageview1);

        my_camera_preview_rotate_btn = findViewById(R.id.my_camera_preview_rotate_btn);
        my_camera_preview_color_btn = findViewById(R.id.my_camera_preview_color_btn);
        my_camera_preview_xuhua_btn = findViewById(R.id.my_camera_preview_xuhua_btn);
        my_camera_preview_back_btn = findViewById(R.id.my_camera_preview_back_btn);
        my_camera_preview_cancel_btn = (ImageButton) findViewById(R.id.my_camera_preview_cancel_btn);
        my_camera_preview_ok_btn = (ImageButton) findViewById(R.id.my_camera_preview_ok_btn);
        my_camera_preview_xuhua_btn.setVisibility(View.INVISIBLE);
        my_camera_preview_color_btn.setVisibility(View.INVISIBLE);

        my_preview_popup = findViewById(R.id.my_preview_popup);
        ImageView my_preview_effect_cancel_btn = (ImageView) findViewById(R.id.my_preview_effect_cancel_btn);
        ImageView my_preview_effect_ok_btn = (ImageView) findViewById(R.id.my_preview_effect_ok_btn);
        my_preview_effect_cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                effect_cancel();
            }
        });
        my_preview_effect_ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                effect_ok();
            }
        });
        my_preview_color_content = findViewById(R.id.my_preview_color_content);

        my_camera_preview_rotate_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When switching from color or blur mode to rotate, a true result from
                // changeSpecialEffect re-renders the base effect directly. This bypasses
                // effectAction, its guard and the progress dialog, and happens before init starts
                // the rotation.
                if (status == MY_PREVIEW_COLOR || status == MY_PREVIEW_BLUR) {
                	if(mImageMerger.changeSpecialEffect()){
						mImageMerger.effectProcess(mImageMerger.getCurrentID(), PreviewActivity.this);
                	}
                }
				init(MY_PREVIEW_ROTATE);
            }
        });

        my_camera_preview_color_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (status == MY_PREVIEW_ROTATE || status == MY_PREVIEW_BLUR) {
                	if(mImageMerger.changeSpecialEffect()){
						mImageMerger.effectProcess(mImageMerger.getCurrentID(), PreviewActivity.this);
                	}
                }
				init(MY_PREVIEW_COLOR);
            }
        });

        my_camera_preview_xuhua_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (status == MY_PREVIEW_COLOR || status == MY_PREVIEW_ROTATE) {
                	if(mImageMerger.changeSpecialEffect()){
						mImageMerger.effectProcess(mImageMerger.getCurrentID(), PreviewActivity.this);
                	}
                }
				init(MY_PREVIEW_BLUR);
            }
        });

        my_camera_preview_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button leaves with command 0. Cancel and the hardware back key set
                // command 9 and the album flag instead.
                AddPlaceModel._command = 0;
                backLastView();
            }
        });

        my_camera_preview_cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored in color mode, so color edits must be confirmed or cancelled in the
                // popup first.
                if (status == MY_PREVIEW_NONE || status == MY_PREVIEW_ROTATE || status == MY_PREVIEW_BLUR) {
                    AddPlaceModel._command = 9;
                    AddPlaceModel.is_album = is_album;
                    backLastView();
                }
            }
        });

        my_camera_preview_ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same mode rule as cancel: in color mode the picture is not handed on until the
                // popup is closed.
                if (status == MY_PREVIEW_NONE || status == MY_PREVIEW_ROTATE || status == MY_PREVIEW_BLUR) {
                    next();
                }
            }
        });

        my_preview_saturation = (SeekBar) findViewById(R.id.my_preview_saturation);
        my_preview_brightness = (SeekBar) findViewById(R.id.my_preview_brightness);
        my_preview_contrast = (SeekBar) findViewById(R.id.my_preview_contrast);

        my_preview_saturation.setOnSeekBarChangeListener(this);
        my_preview_brightness.setOnSeekBarChangeListener(this);
        my_preview_contrast.setOnSeekBarChangeListener(this);
    }

    /**
     * In the allowed modes this closes the screen through backLastView, yet every key event is
     * still passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (status == MY_PREVIEW_NONE || status == MY_PREVIEW_ROTATE || status == MY_PREVIEW_BLUR) {
                AddPlaceModel._command = 9;
                AddPlaceModel.is_album = is_album;
                backLastView();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 下一步
    private Exif mExif = null;
    /**
     * Hands the edited picture on. putSelectedImgUri fixes the selection in the merger, and
     * nothing happens if no URI results. For camera IDs 1 and 2 with neither network nor Wi-Fi, a
     * failure toast is posted and RESULT_OK is still returned without uploading.
     */
    private void next() {
    	ImageMerger.getInstance().putSelectedImgUri();
		if(ImageMerger.getInstance().getSelectedImgUri() != null){
	        ImageManager.getInstance().clearCache();
	        ImageManager.getInstance().collectGarbage();
	        if ((mCameraID == 1 || mCameraID == 2) && !AndroidUtil.isNetworkEnable()
	                && !AndroidUtil.isWifiEnable(this)) {
	            handPost(upload_fail); // 提示上传失败
	            setResult(RESULT_OK);
	            finish();
	        } else {
	            // Without a system camera URI, IDs 1 and 2 save locally and queue an upload, and
	            // ID 0 opens AddPlaceActivity for a result. With a system camera URI,
	            // AddPlaceActivity is started plainly and this screen closes at once.
	            if (!Program.getInstance().hasSystemCameraUri()) {
	                if (mCameraID != 0) {
	                    Bitmap share = null;
	                    Uri uri = null;
	                    if (mCameraID == 1) {
	                        // The number is the size passed to the decoder: 128 here and 640 for
	                        // ID 2. The saved file's URI string serves as both the task key and
	                        // the queue model's argument.
	                        share = FileUtil.getBitmapFromUri(this, ImageMerger.getInstance().getSelectedImgUri(), 128);
	                        uri = FileUtil.saveBitmap(this, share, null, false, true, true, 100);
	                        AsynTaskManagerController.executeTask(uri.toString(), AsynTaskManagerController.createAvatorQueueModel(uri.toString()));
	                    } else if (mCameraID == 2) {
	                        share = FileUtil.getMeBG(this, ImageMerger.getInstance().getSelectedImgUri(), 640);
	                        uri = FileUtil.saveBitmap(this, share, null, false, true, true, 100);
	                        AsynTaskManagerController.executeTask(uri.toString(), AsynTaskManagerController.createBackgroundQueueMode(uri.toString()));
	                    }
	                    Intent intent = new Intent();
	                    intent.setData(uri);
	                    setResult(RESULT_OK, intent);
						// Resets the merger singleton after the result is set and before
						// finishing.
						ImageMerger.getInstance().init();
	                    finish();
	                } else {
	                    // EFFECT carries the tag stored by the last gallery click, which is -1 if
	                    // there was none. EDIT_BACK is whatever AddPlaceActivity returned on its
	                    // last cancel.
	                    Intent intent = new Intent(this, AddPlaceActivity.class);
	                    int id = mImageMerger.getCurrentID();
						intent.putExtra("EFFECT", mCurrentTag);
	                    if (edit_back != null && edit_back.length() > 0) {
	                        intent.putExtra("EDIT_BACK", edit_back);
	                    }
	                    intent.putExtra("ROTATE", mImageMerger.getEffectRotate(id));
	                    intent.putExtra("TONE", mImageMerger.getEffectColor(id));
	                    intent.putExtra("ALBUM", is_album);
	                    intent.putExtra("FRAME", MyCameraHolder.instance().getCameraParameters().isMargin());
	                    if (mExif != null) {
	                        intent.putExtra("EXIF", mExif.getOutputByteArray());
	                    }
						intent.setData(ImageMerger.getInstance().getSelectedImgUri());
						
	                    startActivityForResult(intent, PLACE_UPLOAD_PROGRESS);
	                }
	            } else {
	                Intent intent = new Intent(this, AddPlaceActivity.class);
	                int id = mImageMerger.getCurrentID();
	
	                // Here the tag is taken from the enum by ordinal instead, so the current ID
	                // must be a valid ImageEffectOption index; -1 would throw.
	                int tag = ImageEffectOption.values()[id].getOptionTag();
	                intent.putExtra("EFFECT", tag);
	                intent.putExtra("ROTATE", mImageMerger.getEffectRotate(id));
	                intent.putExtra("TONE", mImageMerger.getEffectColor(id));
	                intent.putExtra("ALBUM", is_album);
	                intent.putExtra("FRAME", MyCameraHolder.instance().getCameraParameters().isMargin());
	                if (mExif != null) {
	                    intent.putExtra("EXIF", mExif.getOutputByteArray());
	                }
					intent.setData(ImageMerger.getInstance().getSelectedImgUri());
	                startActivity(intent);
	                finish();
	            }
	        }
		}
    }

    /**
     * Text returned by AddPlaceActivity when it was cancelled; it is sent again as EDIT_BACK on
     * the next forward trip.
     */
    private String edit_back;

    /**
     * A successful AddPlaceActivity closes this screen too, with RESULT_OK. A cancel keeps the
     * screen open and only stores EDIT_BACK; a cancel without data keeps the old value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_UPLOAD_PROGRESS) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (RESULT_CANCELED == resultCode && data != null) {
                edit_back = data.getStringExtra("EDIT_BACK");
            }
        }
    }

    /**
     * Only records values while in color mode. Rendering waits for onStopTrackingTouch, so a drag
     * triggers one render rather than one per step.
     */
    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (status == MY_PREVIEW_COLOR) {
            if (seekbar == my_preview_saturation) {
                my_preview_saturation.setProgress(progress);
                processSaturation = my_preview_saturation.getProgress();
            } else if (seekbar == my_preview_brightness) {
                my_preview_brightness.setProgress(progress);
                processBrightness = my_preview_brightness.getProgress();
            } else if (seekbar == my_preview_contrast) {
                my_preview_contrast.setProgress(progress);
                processContrast = my_preview_contrast.getProgress();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        if (status == MY_PREVIEW_COLOR) {
            if (seekbar == my_preview_saturation) {
                processSaturation = my_preview_saturation.getProgress();
            } else if (seekbar == my_preview_brightness) {
                processBrightness = my_preview_brightness.getProgress();
            } else if (seekbar == my_preview_contrast) {
                processContrast = my_preview_contrast.getProgress();
            }
        }
    }

    /**
     * popup_effect_id names the bar that moved, but _effect handles all three alike and sends
     * every current value.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        if (status == MY_PREVIEW_COLOR) {
            if (seekbar == my_preview_saturation) {
                popup_effect_id = POPUP_EFFECT_COLOR_SATURATION;
                effectAction();
            } else if (seekbar == my_preview_brightness) {
                popup_effect_id = POPUP_EFFECT_COLOR_BRIGHTNESS;
                effectAction();
            } else if (seekbar == my_preview_contrast) {
                popup_effect_id = POPUP_EFFECT_COLOR_CONTRAST;
                effectAction();
            }
        }
    }

    /**
     * Dialog ID 1001 must match onCreateDialog. removeDialog discards the dialog, so each show
     * builds a fresh one.
     */
    @Override
    public void ShowProgressDialog() {
        showDialog(1001);
    }

    @Override
    public void DismissProgressDialog() {
        removeDialog(1001);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 1001) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getResources().getString(R.string.TKN_dialog_waiting));
            progress.setIndeterminate(true);
            // Cancelling the dialog stops the merger's processing and clears isEffectPicture;
            // without that reset, no later effectAction would post anything.
            progress.setCancelable(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    ImageMerger.getInstance().effectProcessCancel();
                    isEffectPicture = false;
                }
            });
            dialog = progress;
        }
        return dialog;
    }

    /**
     * Callback from the merger when rendering ends. The flag is cleared first in both cases so the
     * next request is accepted. A null bitmap means no picture came back, so the image cache is
     * freed and the old preview stays.
     */
    @Override
    public void updateView(Bitmap bitmap) {
        DismissProgressDialog();
        isEffectPicture = false;
        if (bitmap == null) {
            ImageManager.getInstance().clearCache();
            ImageManager.getInstance().collectGarbage();
        } else {
            try {
                my_current_view.setImageBitmap(bitmap);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateError(String err) {
        DismissProgressDialog();
        isEffectPicture = false;
        // Only these two error names end the screen, after freeing cached images and calling
        // destryComponents. Any other error just closes the dialog and allows a new request.
        if (err != null && (err.equals("OutOfMemoryError") || err.equals("UnsatisfiedLinkError"))) {
            ImageManager.getInstance().clearCache();
            ImageManager.getInstance().collectGarbage();
            Program.getInstance().destryComponents();
            // 退出应用程序
            finish();
        }
    }

    /**
     * Posted rather than shown directly, because next() finishes the activity right after posting
     * it.
     */
    private Runnable upload_fail = new Runnable() {
        public void run() {
            showToast(R.string.TKN_error_upload);
        }
    };
    private boolean is_album;

    @Override
    protected String getSimpleName() {
        return TAG;
    }

    /**
     * 添加handler
     */
    private static Handler mHandler;

    /**
     * mHandler is static, so all instances share it. It is created once; releaseHandler clears its
     * queue and nulls it, after which initHandler creates a new one.
     */
    @Override
    public void initHandler() {/****必须，因为存在重写此方法**/
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public Handler getHandler() {/****必须，因为存在重写此方法***/
        return mHandler;
    }

    @Override
    public void releaseHandler() {/****必须，因为存在重写此方法,  且须是void**/
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }
    
    
    /**
     * Blur overlay events. A click re-renders the blur through effectAction with the overlay's
     * current centre and radii, and progress notices are ignored.
     */
    private onEffectEventListener listener = new  onEffectEventListener() {
		
		@Override
		public void setProgress(int notice) {
			
		}
		
		@Override
		public void onClick() {
			effectAction();
		}
	};
	

}
