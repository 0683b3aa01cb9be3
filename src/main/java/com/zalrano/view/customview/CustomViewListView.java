package com.zalrano.view.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;

/**
 * ListView that stretches a header image when dragged down past its resting height, rebounds it on
 * release, and may fire a refresh. It also keeps a load-more footer. It is its own gesture
 * listener and its own scroll listener.
 */
public class CustomViewListView extends ListView implements GestureDetector.OnGestureListener, AbsListView.OnScrollListener{

    private static final String TAG = "MeViewListView";
    
    public interface OnRefreshListener {
            
            /**
             * Invoked if back Image has in original location when finger up.
             * If need to update the content after background return original location
             * this method can be called.
             */
            public void onRefresh();

            /**
             * Called when the footer is clicked, or when scrolling reaches the end while more
             * items exist and auto load is on.
             */
            public void onLoadMore();
    }

    private static final float SCALE_BACK = 1.0f;

    private static final double SCALE_PULLER_DOWN = 0.55;
   
    private GestureDetector mDetector;

    private ImageView mImageView;
    private View mAnchorView;
    private RelativeLayout.LayoutParams mImageViewParams;
    private RelativeLayout.LayoutParams mAnchorLayoutParams;

    /**
     * These are static, so all instances share them, and each constructor overwrites them in
     * initViewParams.
     */
    private static int IMAGEVIEW_MAX_HEIGHT = 0;
    private static int ANCHOR_LAYOUT_MAX_HEIGHT = 0;

    private static int IMAGEVIEW_HEIGHT_TRIGGER_REGRESH = 0;

    private static int IMAGEVIEW_ORIGINAL_HEIGHT = 0;
    private static int ANCHOR_LAYOUT_ORIGINAL_HEIGHT = 0;

    private static final int IMAGE_STATE_ORIGINAL = 1;
    private static final int IMAGE_STATE_PULLING = 2;
    private static final int IMAGE_STATE_PULLING_MAXIUM = 3;
    private static final int IMAGE_STATE_REBOUNDING = 4;
    private static final int IMAGE_STATE_IN_BACKGROUND = 5;
    
    private static final int STATE_ONREFRESH = 11;
    private static final int STATE_ONCLOSE = 12;
    private static final int STATE_LOAD_MORE = 13;
    
    private int mCurrentRefreshState = STATE_ONCLOSE;
    
    private Handler mHandler = new Handler();
    
    private boolean bNeedRefresh = false;
    
    private Rect mRectImageViewOriginalLocation;
    private static int iTriggerRefreshHeightLocatonBottom;
    private static int iOriginalHeightLocationBottom;
    private static int iMaxiumHeightLocationBottom;
    
    private OnRefreshListener mRefreshListener;
    
    /**
     * Shrinks the image back toward IMAGEVIEW_ORIGINAL_HEIGHT, one step per post, until the stop
     * test passes. It runs on mHandler, so setKeyParams must have given a non-null handler.
     */
    Runnable mRebounceRunnable = new Runnable() {
        
        @Override
        public void run() {
            if(mHandler != null) {
            	// getIsRefreshTriggred must run before the state is set to ORIGINAL, because it
            	// only answers true while the state is still REBOUNDING.
            	if(mImageViewParams.height <= IMAGEVIEW_ORIGINAL_HEIGHT){
            			mHandler.removeCallbacks(mRebounceRunnable);
            			setParams(IMAGEVIEW_ORIGINAL_HEIGHT,ANCHOR_LAYOUT_ORIGINAL_HEIGHT);
            			if(getIsRefreshTriggred(true)){
            				startRefresh();
            			}
            			mImageViewPullingState = IMAGE_STATE_ORIGINAL;
           		}else{
           			mImageViewPullingState = IMAGE_STATE_REBOUNDING;
       				// Each step removes excess/SCALE_BACK, rounded up. With SCALE_BACK 1.0, a
       				// height of 500 and an original of 300 give a step of 200, so one step lands
       				// on 300. The anchor shrinks by the same 200.
       				iScrolledDistance = (int)Math.ceil((mImageViewParams.height - IMAGEVIEW_ORIGINAL_HEIGHT)/SCALE_BACK);
       				setParams(mImageViewParams.height-iScrolledDistance, mAnchorLayoutParams.height-iScrolledDistance);
       				mHandler.removeCallbacks(mRebounceRunnable);
       				mHandler.post(mRebounceRunnable);
           		}
				
           }
       }
   };
    
   private int mImageViewPullingState = IMAGE_STATE_ORIGINAL;
    
    private boolean bIsScrollToEnd;
    
    private LinearLayout mLoadMoreContainer;
    private View mLoadMoreContentView;
    private TextView mLoadMoreText;
    private ProgressBar mLoadMoreProgressBar;
    
    private int iScrolledDistance ;
    
    private boolean bHasMore = false;
    private boolean bIsAutoLoadMore = true;
    
    private Rect mRectListView = new Rect();
    private Rect mRectImageView = new Rect();
    private Rect mRectImageViewFuture = new Rect();
    
    public CustomViewListView(Context context) {
        super(context);
        init(context);
    }
    
    public CustomViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public CustomViewListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void initRefreshComponents(){
    	mLoadMoreContainer = (LinearLayout)LayoutInflater.from(this.getContext()).inflate(R.layout.empty_main, null);
    	mLoadMoreContentView = (RelativeLayout)LayoutInflater.from(this.getContext()).inflate(R.layout.ref, null);
        mLoadMoreContentView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
        	
        });
        
        mLoadMoreContainer.removeAllViews();
        mLoadMoreContainer.addView(mLoadMoreContentView);
        mLoadMoreText = (TextView)mLoadMoreContentView.findViewById(R.id.ref);
        mLoadMoreProgressBar = (ProgressBar)mLoadMoreContentView.findViewById(R.id.refbar);
        // The footer is added here in the constructor, before any adapter is set, which older
        // ListView versions require.
        addFooterView(this.mLoadMoreContainer);
        setFooterDividersEnabled(false);
        updateLoadMoreButton();
        // If another scroll listener is set on this list, it replaces this one and auto load-more
        // stops.
        this.setOnScrollListener(this);
    }
    
    private void init(Context content) {
        initGustureDetector();
        initViewParams(content);
        initListViewSettings();
        initRefreshComponents();
    }
    
    private void initGustureDetector(){
        // Long press is disabled because GestureDetector stops sending onScroll once a long press
        // fires, which would freeze the stretch mid-drag.
        mDetector = new GestureDetector(this);
        mDetector.setIsLongpressEnabled(false);
    }

 
    private void initViewParams(Context content) {
        // Index 0 is the window width, so the maximum image height equals the screen width.
        int[] windowParams = getPhoneWindowParameter(false, content, CustomViewListView.this);
        if(windowParams != null) {
            IMAGEVIEW_MAX_HEIGHT = windowParams[0];
        }
        
        IMAGEVIEW_ORIGINAL_HEIGHT = getResources().getDimensionPixelSize(R.dimen.dimention_default_homepage_bg_height);
        ANCHOR_LAYOUT_ORIGINAL_HEIGHT = getResources().getDimensionPixelSize(R.dimen.sixty_eight_dip);
        IMAGEVIEW_HEIGHT_TRIGGER_REGRESH = getResources().getDimensionPixelSize(R.dimen.fivty_dip); // extra image height needed to trigger a refresh
        
        // The anchor can grow by exactly as much as the image. With a max of 1080, an original of
        // 600 and an anchor of 200, the anchor max is 680.
        ANCHOR_LAYOUT_MAX_HEIGHT = IMAGEVIEW_MAX_HEIGHT - IMAGEVIEW_ORIGINAL_HEIGHT + ANCHOR_LAYOUT_ORIGINAL_HEIGHT;

        mImageViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, IMAGEVIEW_ORIGINAL_HEIGHT);
        mAnchorLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ANCHOR_LAYOUT_ORIGINAL_HEIGHT);
    }
    

    private void initListViewSettings() {
        //ListView settings 
        setDrawingCacheEnabled(false);
        setClipChildren(false);
    }
    
    /**
     * Computes the image's reference bounds once, based on the list's visible rect.
     */
    private void initImageViewOriginalLocation() {
    	// Runs once, on the first drag. The bottoms stored here are screen coordinates from
    	// getGlobalVisibleRect and never change afterward.
    	if(mRectImageViewOriginalLocation == null) {
    		mRectImageViewOriginalLocation = new Rect();
			getGlobalVisibleRect(mRectListView);
			mRectImageViewOriginalLocation.top = mRectListView.top;
			mRectImageViewOriginalLocation.left = mRectListView.left;
			mRectImageViewOriginalLocation.right = mRectListView.right;
			mRectImageViewOriginalLocation.bottom = mRectListView.top + IMAGEVIEW_ORIGINAL_HEIGHT;
			iOriginalHeightLocationBottom = mRectListView.top + IMAGEVIEW_ORIGINAL_HEIGHT;
			iMaxiumHeightLocationBottom = mRectListView.top + IMAGEVIEW_MAX_HEIGHT;
			iTriggerRefreshHeightLocatonBottom = iOriginalHeightLocationBottom + IMAGEVIEW_HEIGHT_TRIGGER_REGRESH;
		}
    }
    
    
    public void setRefreshListener(OnRefreshListener refreshListener){
    	mRefreshListener = refreshListener;
    }
    
    public void setKeyParams(Handler handler, ImageView backgroundImage){
    	setKeyParams(handler, backgroundImage, null);
    }
    
    /**
     * This must be called before any touch, because mImageView is used without a null check.
     * anchorView may be null, and then only the image is resized.
     */
    public void setKeyParams(Handler handler, ImageView backgroundImage, View anchorView){
    	mHandler = handler;
    	mImageView = backgroundImage;
    	mAnchorView = anchorView;
        mImageView.getGlobalVisibleRect(mRectListView);
    }
    
    /**
     * Ends either a refresh or a load-more, since both share mCurrentRefreshState. It is also the
     * only public call that redraws the footer after setHasMore.
     */
    public void onRefreshComplete(){
    	mCurrentRefreshState = STATE_ONCLOSE;
    	updateRefreshComponents();
    }
    
    /**
     * Runs only from the closed state, which also blocks load-more until onRefreshComplete. While
     * the view is detached getHandler() is null and nothing is posted.
     */
    private void startRefresh(){
    	if(mRefreshListener != null && mCurrentRefreshState == STATE_ONCLOSE){
    		synchronized (mRefreshListener) {
    			if(getHandler() != null){
    				getHandler().post(new Runnable(){
						@Override
						public void run() {
							mRefreshListener.onRefresh();
							mCurrentRefreshState = STATE_ONREFRESH;
						}
    				});
    			}
			}
    	}
    }
    
    /**
     * Returns true only when the image is still stretched and a rebound was posted. The next
     * onScroll is dropped through resetFixFactor.
     */
    public boolean scrollToClose(){
    	resetFixFactor();
    	mImageView.getGlobalVisibleRect(mRectImageView);
    	if(mRectImageView.bottom > iOriginalHeightLocationBottom){
    		caculateIsRefreshTriggered();
    		if(mHandler != null){
    			mHandler.removeCallbacks(mRebounceRunnable);
    			mHandler.post(mRebounceRunnable);
    			return true;
    		}
    	}
    	return false;
    }
     
    private void setParams(int imageHeight, int anchorLayoutHeight){
    	mImageViewParams.height = imageHeight;
		mAnchorLayoutParams.height = anchorLayoutHeight;

		mImageView.setLayoutParams(mImageViewParams);
		if(mAnchorView != null){
			mAnchorView.setLayoutParams(mAnchorLayoutParams);
		}
    }

    @Override
    public boolean onDown(MotionEvent e) {
       return false;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }


    @Override
    public void onLongPress(MotionEvent e) {
 
    }


    @Override
    public void onShowPress(MotionEvent e) {
     
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    
    /**
     * Passing true clears the flag, so one release fires at most one refresh.
     */
    private boolean getIsRefreshTriggred(boolean isClearRefreshTriggeredState){
    	boolean toReturn = bNeedRefresh && (mImageViewPullingState == IMAGE_STATE_REBOUNDING );
    	if(isClearRefreshTriggeredState){
    		bNeedRefresh = false;
    	}
        return toReturn;
    }
    
    private void caculateIsRefreshTriggered(){
    		mImageView.getGlobalVisibleRect(mRectImageView);
	        if(mRectImageView.bottom > iTriggerRefreshHeightLocatonBottom ){
	        	bNeedRefresh = true;
	        }else{
	        	bNeedRefresh = false;
	        }
    }
    
    /**
     * A bottom between the original and max bounds counts as PULLING, or REBOUNDING while a
     * rebound is running. A bottom at max or beyond is MAXIUM. A bottom equal to the original is
     * ORIGINAL. A bottom below it means the image has scrolled up, which is IN_BACKGROUND. Only a
     * current-location query stores the state.
     */
    private int caculateImageViewStateInScrolling(Rect rect, boolean isCaculateImageCurrentLocation){
    	int stateToReturn = IMAGE_STATE_ORIGINAL;
    	if(rect.bottom > iOriginalHeightLocationBottom && rect.bottom < iMaxiumHeightLocationBottom ){
        	if(isCaculateImageCurrentLocation && mImageViewPullingState == IMAGE_STATE_REBOUNDING){
        		stateToReturn = IMAGE_STATE_REBOUNDING;
        	}else{
        		stateToReturn = IMAGE_STATE_PULLING;
        	}
        }else if(rect.bottom >= iMaxiumHeightLocationBottom){
        	stateToReturn = IMAGE_STATE_PULLING_MAXIUM;
        }else if(rect.bottom ==iOriginalHeightLocationBottom){
        	stateToReturn = IMAGE_STATE_ORIGINAL;
        }else{
        	stateToReturn = IMAGE_STATE_IN_BACKGROUND;
        }
    	
    	if(isCaculateImageCurrentLocation){
    			mImageViewPullingState= stateToReturn;
    	}
    	
    	return stateToReturn;
    }
    
    private boolean mFixScrollJumpFactor = true;
    
    /**
     * Returns true once after each reset, so the first onScroll of a gesture is ignored. Its delta
     * covers the whole touch slop and would make the image jump.
     */
    private boolean fetchFixFactor(){
    	boolean toReturn =  mFixScrollJumpFactor;
    	mFixScrollJumpFactor = false;
    	return toReturn;
    }
    
    private void resetFixFactor(){
    	mFixScrollJumpFactor = true;
    }
    
    /**
     * Returning true consumes the event, so the list itself does not scroll while the image
     * stretches.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float deltaX,
            float deltaY) {
    	boolean scrolled = false;
    	if(!fetchFixFactor()){
	    	initImageViewOriginalLocation();
	    	
			// A finger moving 20 px down gives deltaY -20, which becomes +11 px of image growth.
			float scaledDeltaY = (float) SCALE_PULLER_DOWN * deltaY * -1.0f; // when users move their fingers upwards, the deltaY is positive, set to negative manually
			mImageView.getGlobalVisibleRect(mRectImageView);
			// Predicts where the bottom would land after this delta. From rest, only a downward
			// drag that would pull the image starts a stretch, and an upward drag leaves normal
			// list scrolling.
			mImageView.getGlobalVisibleRect(mRectImageViewFuture);
			mRectImageViewFuture.bottom = (int) (mRectImageViewFuture.bottom+scaledDeltaY);
			
			switch(caculateImageViewStateInScrolling(mRectImageView, true)){
				case IMAGE_STATE_ORIGINAL:
					switch(caculateImageViewStateInScrolling(mRectImageViewFuture, false)){
						case IMAGE_STATE_PULLING_MAXIUM:
						case IMAGE_STATE_PULLING:
							updateParams(scaledDeltaY);
							scrolled = true;
							break;
						default:
							break;
					}
					break;
				case IMAGE_STATE_PULLING_MAXIUM:
				case IMAGE_STATE_PULLING:
					updateParams(scaledDeltaY);
					scrolled = true;
					break;
				// Drags during a rebound are swallowed so they cannot fight the runnable.
				case IMAGE_STATE_REBOUNDING:
					scrolled = true;
					break;
				case IMAGE_STATE_IN_BACKGROUND:
				default:
					break;
			}
    	}
    	return scrolled;
    }
    
    /**
     * Clamps the height to the range from original to max and moves the anchor by the same amount.
     * At either bound the anchor snaps to its matching bound. (int) truncation drops moves under 1
     * px.
     */
    private void updateParams(float deltaY){
    	mImageView.getGlobalVisibleRect(mRectImageView);
    	if(mImageViewParams.height + (int)deltaY <= IMAGEVIEW_MAX_HEIGHT && mImageViewParams.height + (int)deltaY >= IMAGEVIEW_ORIGINAL_HEIGHT){
    		setParams(mImageViewParams.height + (int)deltaY,  mAnchorLayoutParams.height + (int)deltaY);
		}else if(mImageViewParams.height + (int)deltaY > IMAGEVIEW_MAX_HEIGHT){
			setParams(IMAGEVIEW_MAX_HEIGHT,  ANCHOR_LAYOUT_MAX_HEIGHT);
		}else if(mImageViewParams.height + (int)deltaY < IMAGEVIEW_ORIGINAL_HEIGHT){
			setParams(IMAGEVIEW_ORIGINAL_HEIGHT,  ANCHOR_LAYOUT_ORIGINAL_HEIGHT);
		}
    }

    /**
     * The detector sees each event first. Only events it does not consume reach the list, and a
     * release with no stretch in progress still goes to scrollToClose.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean result = mDetector.onTouchEvent(ev);
        if(!result ){
            switch(action){
                case MotionEvent.ACTION_UP:
                	scrollToClose();
                    break;
            }
        }
        if(!result ){
            result = super.onTouchEvent(ev);
        }
        return result;
    }
    
    /**
     * @param isContainStatusBar
     * @param context
     * @param view
     * @return int[]{windowWidth, windowHeight, notificationbarHeight}
     */
    private int[] getPhoneWindowParameter(boolean isContainStatusBar, Context context, View view){
        // The context must be an Activity, or the cast below throws. The status bar height is
        // taken as the top of the visible frame.
        int[] iValues = null; 
        DisplayMetrics dm = new DisplayMetrics();
        Rect rect = new Rect();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.getWindowVisibleDisplayFrame(rect);
        iValues = new int[3];
        int winWidth = dm.widthPixels;
        int winHeight = dm.heightPixels;
        int notificationbarHeight = rect.top;
        if(!isContainStatusBar){
            winHeight -= notificationbarHeight;
        }
        iValues[0] = winWidth;
        iValues[1] = winHeight;
        iValues[2] = notificationbarHeight;
        
        return iValues;
    }

    public void setHasMore(boolean hasMore) {
        bHasMore = hasMore;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so this is true once the footer is in view.
        if((firstVisibleItem + visibleItemCount >= totalItemCount + 0)){
            bIsScrollToEnd = true;
        }else{
            bIsScrollToEnd = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change while at the end can start a load. Repeats are stopped by the
        // state check in startLoadMore.
        if(bIsScrollToEnd){
            if(bIsAutoLoadMore){
                if(bHasMore) {
                    startLoadMore();
                }
            }
        }
    }
    
    private void startLoadMore(){
    	// The state and button change only when the posted runnable runs, and that hides the click
    	// target's clickability during loading.
    	if(mRefreshListener != null && mCurrentRefreshState == STATE_ONCLOSE){
    		synchronized (mRefreshListener) {
    			if(getHandler() != null){
    				getHandler().post(new Runnable(){
						@Override
						public void run() {
							mRefreshListener.onLoadMore();
							mCurrentRefreshState = STATE_LOAD_MORE;
							updateLoadMoreButton();
						}
    				});
    			}
			}
    	}
    }
    
    /**
     * With no more items the footer stays attached but hidden and unclickable.
     */
    private void updateLoadMoreButton(){
    		if(bHasMore){
    			mLoadMoreContentView.setVisibility(VISIBLE);
        		if(mCurrentRefreshState == STATE_LOAD_MORE){
        			mLoadMoreText.setText(R.string.TKN_text_more_doing_update);
        			mLoadMoreProgressBar.setVisibility(VISIBLE);
        			mLoadMoreContentView.setClickable(false);
        		}else{
        			mLoadMoreText.setText(R.string.more);
        			mLoadMoreProgressBar.setVisibility(GONE);
        			mLoadMoreContentView.setClickable(true);
        		}
    		}else{
    			mLoadMoreContentView.setClickable(false);
    			mLoadMoreContentView.setVisibility(GONE);
    		}
    }
    
    public void setAutoLoadMore(boolean isAutoLoadMore){
        bIsAutoLoadMore = isAutoLoadMore;
    }
    
    private void updateRefreshComponents(){
    	updateLoadMoreButton();
    }
    
    public void removeFootMoreView(boolean isRemove){
    	if(isRemove){
	    	removeFooterView(mLoadMoreContainer);
    	}else{
    		addFooterView(mLoadMoreContainer);
    	}
    }
    
    public void updateNoContent(boolean hasNoContent, View noContentView){
    	// Removing first keeps repeated calls from adding the same view twice.
    	removeFooterView(noContentView);
    	if(hasNoContent){
    		addFooterView(noContentView);
    	}
    }
}
