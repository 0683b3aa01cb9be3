/*
 * Shows one remote picture full-screen with zoom controls and lets the user save it to storage.
 * onCreate reads the URL, name and isMe flag from the intent that jumpToThis1 builds, queues the
 * URL on the image manager and checks its cache. setImage then either lays out the view at once or
 * starts a thread that polls the cache every 100 ms for up to 20 seconds before posting
 * _showMyImage. The save action writes the bitmap once, and later taps only repeat the success
 * toast.
 */
package com.zalrano.view.pictures;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ZoomControls;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.XSlideGestureDetector;

public class SavePictureActivity extends ZalraNoActivity {
	
	private ImageWatchView imagewatchview;
	private ZoomControls zoomControls;
	private int display_h;
	private int display_w;
	private int tipBarButtonHeight;
	private int statusBarHeight;
	private Uri selectedImage;
	
	private long mtime;

	private boolean bIsMe;
	/**
	 * Set by requestExitAndWait; the polling loop in MyThread checks it before each pass and stops
	 * once it is true.
	 */
	private boolean done = false;
	/**
	 * Polling limit in milliseconds: 20000 ms at 100 ms per sleep gives roughly 200 cache checks.
	 */
	private long waittime = 20000;
	/**
	 * Stops a second save from being queued while the first posted save has not yet set
	 * selectedImage.
	 */
	private boolean isSaved = false;
	private String name;
	private Bitmap bmp;
	private String picurl = "";
	private MyThread _thread;
	
	/**
	 * Static, so every instance of this activity shares one handler.
	 */
	private static Handler mHandler ;
	
	
	/**
	 * The fragment takes precedence over the activity; if both are null, nothing is started.
	 */
	public static void jumpToThis1(Activity activity,Fragment fragment,String imageurl,String name,boolean isMe)
	{
		if(fragment!=null){
			Intent intent = new Intent(fragment.getActivity(), SavePictureActivity.class);
			intent.putExtra("URL", imageurl);
			intent.putExtra("NAME", name);
			intent.putExtra("isMe", isMe);
			fragment.startActivity(intent);
		}else if(activity!=null){
			Intent intent = new Intent(activity, SavePictureActivity.class);
			intent.putExtra("URL", imageurl);
			intent.putExtra("NAME", name);
			intent.putExtra("isMe", isMe);
			activity.startActivity(intent);
		}
	}
	/**
	 * Get holder image
	 * @return true -- success to get bitmap, false -- fail to get bitmap
	 */
	private boolean getMyImage(){
		boolean iret=false;
		// Stores the result in the bmp field, which _showMyImage later reads; on a miss the URL is
		// queued again, so the polling thread re-queues it on every 100 ms retry.
		bmp=ImageManager.getInstance().getCacheBitmapSpecial(picurl);
		if (bmp!=null) {
			iret=true;
		}else {
			ImageManager.getInstance().addUrlToQueue(picurl);
		}
		return iret;
	}
	
	/**
	 * Show holder image
	 */
	private Runnable _showMyImage=new Runnable() {
		public void run() {
			if(bmp!=null)
			{
				// The status bar height is measured from the visible frame's top only while
				// MainModel still holds 0, and the result is then stored there for later screens.
				if (MainModel.getInstance().getStatusBarHeight()==0) {
					Rect frame = new Rect();  
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
					statusBarHeight = frame.top;  
					MainModel.getInstance().setStatusBarHeight(statusBarHeight);
				}
				// Subtracts from the current field, so it assumes display_h still holds the full
				// screen height; e.g. 1920 - 72 - 96 = 1752 px for the view.
				display_h = display_h - statusBarHeight - tipBarButtonHeight;
				if (_thread!=null) {
					_thread.requestExitAndWait();
				}
				imagewatchview.init(display_w, display_h, bmp, zoomControls);	
			}else {
				if (_thread!=null) {
					_thread.requestExitAndWait();
				}
				showToast(R.string.TKN_imagewatch_downimage_failed);
			}
			// Closes the dialog that setImage opened before starting the thread.
			DismissProgressDialog();
		}
	};
	
	class MyThread extends Thread implements Runnable
    {      
        public void run(){
        	mtime=System.currentTimeMillis();
			while(!done){
				try {
					long ctime=System.currentTimeMillis();
					if ((ctime-mtime)<waittime) {
						if (getMyImage()) {
							handPost(_showMyImage);
							break;
						}else {
			                Thread.sleep(100);
						}
					}else {
						handPost(_showMyImage);
						break;
					}
		        } catch (Exception e) {
	            	e.printStackTrace();
	            }
			}
        }
        /**
         * Only raises the flag and does not join, so the thread ends at its next loop check.
         */
        public void requestExitAndWait() {
        	done = true;
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.streamimagewatch);

		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		display_w=metrics.widthPixels;
		display_h =metrics.heightPixels;
		Bitmap bgripbar=BitmapFactory.decodeResource(getResources(), R.drawable.actionbar_background);
		// Height of the action bar background image, used as the height of the top bar.
		tipBarButtonHeight=bgripbar.getHeight();
		
		picurl=getIntent().getStringExtra("URL");
		name = getIntent().getStringExtra("NAME");
		// A missing flag counts as the user's own picture.
		bIsMe = getIntent().getBooleanExtra("isMe", true);
		
		initUI();
		
		statusBarHeight=MainModel.getInstance().getStatusBarHeight();
		// The save top bar is set up only when a URL was passed.
		if(picurl!=null){
			ImageManager.getInstance().addUrlToQueue(picurl);
			bmp=ImageManager.getInstance().getCacheBitmapSpecial(picurl);
			setSaveTopBar();
		}
		setImage();
	}

	private void initUI()
	{
		imagewatchview = (ImageWatchView)findViewById(R.id.zoomview);
		zoomControls = (ZoomControls)findViewById(R.id.zoomcontrols);
		
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imagewatchview.big();
				
				// Zoom-in turns off once the bitmap is wider than 1200 px, and zoom-out turns back
				// on above 200 px; the zoom-out listener applies the reverse limits.
				if(imagewatchview.getBitmapWidth()>1200){
					zoomControls.setIsZoomInEnabled(false);
				}
				if(imagewatchview.getBitmapWidth()>200){
					zoomControls.setIsZoomOutEnabled(true);
				}
				
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imagewatchview.small();
				if(imagewatchview.getBitmapWidth()<1200){
					zoomControls.setIsZoomInEnabled(true);
				}
				if(imagewatchview.getBitmapWidth()<200){
					zoomControls.setIsZoomOutEnabled(false);
				}
				
			}
		});
	}
	
	/**
	 * Saves the cached original thumbnail of a stream item at quality 95; the toast appears only
	 * when a URI comes back, and errors are only printed.
	 */
	public static void savePicture( V2StreamItemDS stream){
		try {
			if( stream == null || stream.mUser == null){
				return;
			}
			Bitmap b = ImageManager.getInstance().getCacheBitmap(stream.getOriginalThumbnailURL());
			String name = stream.mUser.getDisplayName();
			boolean isMe = stream.mUser.isMe();
			Uri uri = FileUtil.saveBitmap(Program.GetAppContext(), b, name, !isMe, false, true, 95);
			if( uri != null ){
				Program.showToast(R.string.TKN_text_msg_save_ok);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setImage(){
		
		// Three cases: bitmap already cached, URL present but not cached (poll), or no usable URL
		// (toast at once).
		if(bmp != null && picurl!=null)
		{
			display_h = display_h - statusBarHeight - tipBarButtonHeight;
			imagewatchview.init(display_w, display_h, bmp, zoomControls);	
        }else if (picurl!=null&&!picurl.equals("")) {
        	_thread=new MyThread();
        	_thread.start();
        	ShowProgressDialog();
		}else {
			showToast(R.string.TKN_imagewatch_downimage_failed);
		}
	}
	
	public void setSaveTopBar(){
		super.setTopBar();
		addAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_save) {

			@Override
			public void performAction(View view) {
				if( bmp!=null){
					// A non-null selectedImage means this screen already saved the picture, so the
					// bitmap is not written again.
					if(selectedImage==null){
			    		if(!isSaved){
			    			isSaved=true;
			    			ShowProgressDialog();
				        	// Posted to the handler, so the write runs after ShowProgressDialog
				        	// has returned.
				        	handPost(new Runnable() {
								@Override
								public void run() {
									selectedImage = FileUtil.saveBitmap( SavePictureActivity.this, bmp, name, !bIsMe, false, true, 95);
									if( null != selectedImage ){
										// Asks for a media scan of the new file only when the save
										// produced a URI.
										ImageMerger.getInstance().sdcardScan(selectedImage);
										showToast(R.string.TKN_text_msg_save_ok);
									}
									DismissProgressDialog();
								}
							});
			    		}
					}else{
						// Removing the pending toast before posting it again keeps quick repeated
						// taps from queuing several toasts.
						handRemoveCallbacks(_save_ok);
						handPostDelayed(_save_ok, 10);
					}
				}
			
			}
		});
		
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				backLastView();
			}
		});
	}
	
	private Runnable _save_ok=new Runnable() {
		@Override
		public void run() {
			showToast(R.string.TKN_text_msg_save_ok);
		}
	};
			

	/**
	 * Shared exit path for the back key, the home action and the horizontal swipe.
	 */
	private void backLastView() {
		if (_thread!=null) {
			_thread.requestExitAndWait();
		}
		_thread=null;
		finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			backLastView();
			res = true;
		}
		else {
			res = super.onKeyUp(keyCode, event);
		}
		return res;
	}

	protected void enableXSlideGestureDetector() {
		super.enableXSlideGestureDetector();

		enableXSlideGestureDetector(new XSlideGestureDetector.SwipeTriggeredListener(){
			@Override
			public void onXSwiped() {
				backLastView();
			}
		});
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		display_w=metrics.widthPixels;
		// Measured afresh from the new display metrics, so the subtraction does not pile up across
		// rotations.
		display_h=metrics.heightPixels - statusBarHeight - tipBarButtonHeight;
		
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			// Both orientation branches make the same call.
			imagewatchview.init(display_w, display_h);
		}
		else
		{
			imagewatchview.init(display_w, display_h);
		}
		
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		selectedImage = null;
	}
	
	/**
	 * Gets the status bar height and lays out the image view with it.
	 */
	public void getStatusBarHeight(){
		// Same layout steps as _showMyImage, without stopping the polling thread or closing the
		// dialog.
		if(bmp!=null)
		{		
			if (MainModel.getInstance().getStatusBarHeight()==0) {
				Rect frame = new Rect();  
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
				statusBarHeight = frame.top;  
				MainModel.getInstance().setStatusBarHeight(statusBarHeight);
			}
			display_h = display_h - statusBarHeight - tipBarButtonHeight;
			imagewatchview.init(display_w, display_h, bmp, zoomControls);	
        }
	}
	
	@Override
	protected String getSimpleName() {
		return "SavePictureActivity";
	}

	@Override
	public void initHandler() {
		// Created only once and then reused by later instances until releaseHandler clears it.
		if( mHandler == null ){
			mHandler = new Handler();
		}
		
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if( mHandler!=null ){
			// Drops every pending task, including a queued save, toast or image display.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

}
