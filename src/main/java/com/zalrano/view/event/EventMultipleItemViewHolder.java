/*
 * Binds one event-list row that can show a stream item, a recommendation or an advertisement
 * banner, each handled by its own nested holder over a part of the same layout. initView builds
 * the three sub-holders once. updateView then shows one of them, chosen by the runtime type of the
 * item, and hides the other two, since a recycled row may still show another type. The
 * recommendation part opens a picture detail or a user's page on click, while the banner part
 * rotates cached ad images in a flipper and passes clicks on the shown ad to the fragment's ad
 * handling.
 */
package com.zalrano.view.event;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2Advertisment;
import com.zalrano.library.standard.V2AdvertismentForStreamListDS;
import com.zalrano.library.standard.V2EventList;
import com.zalrano.library.standard.V2EventRecommendDS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.ZalranoViewFlipper;
import com.zalrano.util.ImageManager;
import com.zalrano.util.LinkEnabledTextView;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.TextLinkClickListener;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.main.MainActivity;
import com.zalrano.view.pictures.V2StreamDetailActivity;
import com.zalrano.view.user.UserCalendarItemViewHolder;
import com.zalrano.view.user.UserHomePageActivity;
import com.zalrano.voice.VoiceDownloadHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class EventMultipleItemViewHolder extends ViewHolderBaseClass{

	
	private EventItemViewHolder mEventItemViewHolder;
	private EventRecommendViewHolder mRecommendViewHolder;
	private StreamAdvViewHolder mAdvViewHolder;
	

	public EventMultipleItemViewHolder(View rootView,Fragment fragment , VoiceDownloadHelper downloadHelper ) {
		super(rootView, fragment , null , null , downloadHelper );
	}

	

	/**
	 * True only once the stream-item part exists and is currently visible, so a row last bound to
	 * an ad or a recommendation answers false.
	 */
	public boolean isStreamItem() {
		return mEventItemViewHolder!=null && mEventItemViewHolder.isVisiable();
	}
	
	public EventItemViewHolder getEventItemViewHolder(){
		return mEventItemViewHolder;
	}
	
	
	private static int mLastPosition = 0;
	private boolean isSwipeDown(int postion){
		boolean ret;
		if( postion >= mLastPosition ){
			ret = true;
			mLastPosition = postion;
		}else{
			ret = false ;
			mLastPosition = postion;
		}
		return ret;
	}
	
	
	public void updateView(Object data , List<?> listObj , final int postion ) {
		
		
		if( Logger.isLoggingEnabled() ){
			LoggerInfo( "updateView" );
		}
		
		
		
		
		
		// Each branch hides the other two parts before showing its own; an item of none of these
		// three types leaves the row as it was last bound.
		if (data instanceof V2AdvertismentForStreamListDS) {
			
			if( Logger.isLoggingEnabled() ){
				LoggerInfo( "\t data instanceof V2AdvertismentForStreamListDS" );
			}
			
			mEventItemViewHolder.hideView();
			mRecommendViewHolder.hideView();
			
			mAdvViewHolder.showView();
			mAdvViewHolder.updateView((V2AdvertismentForStreamListDS) data);
			
		} else if (data instanceof V2EventRecommendDS) {
			
			if( Logger.isLoggingEnabled() ){
				LoggerInfo( "\t data instance of V2EventRecommendDS" );
			}
			
			mAdvViewHolder.hideView();
			mEventItemViewHolder.hideView();
			
			mRecommendViewHolder.showView();
			mRecommendViewHolder.updateView( (V2EventRecommendDS) data );
		} else if (data instanceof V2StreamItemDS) {
			
			if( Logger.isLoggingEnabled() ){
				LoggerInfo( "\t data instanceof V2StreamItemDS" );
			}
			
			mAdvViewHolder.hideView();
			mRecommendViewHolder.hideView();
			
			mEventItemViewHolder.showView();
			mEventItemViewHolder.updateView( (V2StreamItemDS) data );
		}
	}

	
	// params[0] carries the VoiceDownloadHelper passed to the constructor
	@Override
	public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
		// All three sub-holders must be built here before updateView runs, because updateView
		// calls them directly.
		mEventItemViewHolder = new EventItemViewHolder( getRootView().findViewById(R.id.seven_event_item_event_layout) ,
				getFragment() , (VoiceDownloadHelper)params[0] );
		mAdvViewHolder = new StreamAdvViewHolder( getRootView().findViewById(R.id.checkin_adv_display_item_rl) , getFragment() );
		mRecommendViewHolder = new EventRecommendViewHolder( getRootView().findViewById(R.id.seven_event_item_recommend_layout) , getFragment() );
	}
	
	
	/**
	 * Shows a recommendation: a title that names the user, with the name as a link, and a row of
	 * pictures built by the calendar view maker. The maker is handed this holder, whose onClick
	 * expects views tagged with their index.
	 */
	public class EventRecommendViewHolder extends ViewHolderBaseClass implements View.OnClickListener , TextLinkClickListener{
		
		
		private UserCalendarItemViewHolder.CalendarViewMaker mViewMaker;
		
		private LinearLayout mViewContainer;
		private LinkEnabledTextView mTitle;
		
		
		private V2EventList mEventList;
		
		
		public EventRecommendViewHolder( View rootView , Fragment fragment ) {
			super(rootView, fragment );
		}
		@Override
		public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
			mTitle = (LinkEnabledTextView)getRootView().findViewById(R.id.seven_event_recommend_title_text);
			mViewContainer = (LinearLayout)getRootView().findViewById(R.id.seven_event_recommend_pic_layout);
			mViewMaker = new UserCalendarItemViewHolder.CalendarViewMaker( mViewContainer , this , getContext() ,getFragment());
		}
		
		
		public void updateView(V2EventRecommendDS data) {
			
			// The user and the picture list are both required; if either is missing, the title and
			// pictures keep the content of the row's previous binding.
			if( data !=null && data.mUser != null && data.mPicListData != null ){
				
				
				// The display name is passed both as the linked word and into the format string,
				// so clicking that name in the title fires onTextLinkClick with it.
				mTitle.setContent( 
						new String[]{ data.mUser.getDisplayName() } , 
						this , 
						String.format(getContext().getResources().getString( R.string.format_event_recommend_user_name) ,
								data.mUser.getDisplayName()));
				
				
				mEventList = data.mPicListData ;
				mViewMaker.updateCalendar( mEventList );
				
				
			}
		}
		@Override
		public void onClick(View v) {
			
			// A view tagged with an Integer index opens the detail screen over the whole picture
			// list at that index, e.g. tag 2 opens the third picture; other views or missing data
			// only log.
			if( v.getTag() instanceof Integer && mEventList!=null && mEventList.mList!=null  ){
		    	try{
		    		int position =  (Integer)v.getTag();
		    		V2StreamDetailActivity.jumpToThis(getContext() , getFragment() , null , mEventList.mList , null , null, null,  position); 
		    	}catch( Exception e ){
		    		e.printStackTrace();
		    	}
			}else{
				if( Logger.isLoggingEnabled() ){
					LoggerInfo( "\t error data ..." );
				}
			}
		}
		
		
		
		@Override
		public void onTextLinkClick( View textView , String clickedString) {
			// An empty clicked string is ignored; otherwise it is passed on to open the user home
			// page.
			if( !TextUtils.isEmpty(clickedString) ){
				UserHomePageActivity.jumpToThis(getActivity() ,getFragment(), null, null, clickedString);
			}
		}
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Shows the advertisement banner: a flipper of ad images plus a cancel area, both tagged with
	 * the flipper so a click can find the ad currently on screen.
	 */
	public class StreamAdvViewHolder extends ViewHolderBaseClass implements View.OnClickListener {
		
		private ArrayList<ImageView> mCachedImages;
		private RelativeLayout mAdvCancelLayout;
		private ZalranoViewFlipper mAdvFilpper;
		
		private EventFragment mFragment ;
		
		public StreamAdvViewHolder( View rootView, Fragment fragment ) {
			super(rootView, fragment );
			// The fragment must be an EventFragment, since clicks go to its ad handling; any other
			// fragment makes this cast throw.
			mFragment = (EventFragment)fragment ;
		}

		@Override
		public void hideView() {
			super.hideView();
			
			// Stopping and emptying the flipper on hide detaches its images, which lets
			// getAdvImageView reuse them on the next binding.
			if (mAdvFilpper != null){
				mAdvFilpper.stopFlipping();
				mAdvFilpper.removeAllViews();
			}
			
		}
		
		
		
		
		public void updateView(V2AdvertismentForStreamListDS data ) {
			ArrayList<V2Advertisment> list = data.mList ;
			
			// A null list leaves the banner, its tags and its listeners untouched.
			if( list != null ){
				
				mAdvFilpper.stopFlipping();
				mAdvFilpper.removeAllViews();
				// Ads are added last first, so a list [A, B, C] yields children C, B, A. An ad
				// whose bitmap is not cached yet adds no child, so the flipper can hold fewer
				// images than there are ads.
				for (int i = list.size() - 1 ; i >= 0;  i-- ){
					V2Advertisment adv = list.get(i);
					ImageView img = getAdvImageView( adv);
					if (img != null){
						mAdvFilpper.addView( img );
					}
				}
				
				Logger.debug(TAG, "\t mAdvFilpper.getChildCount() -> " + mAdvFilpper.getChildCount());
				// With no image at all, the flipper and cancel area are hidden, but the root's
				// visibility is not changed here.
				if (mAdvFilpper.getChildCount() > 0) {
					if (mAdvFilpper.isAutoStart() && !mAdvFilpper.isFlipping()) {
						mAdvFilpper.startFlipping();
					}
					mAdvCancelLayout.setVisibility(View.VISIBLE);
					mAdvFilpper.setVisibility(View.VISIBLE);
					getRootView().setVisibility(View.VISIBLE);
				} else {
					mAdvFilpper.setVisibility(View.GONE);
					mAdvCancelLayout.setVisibility(View.GONE);
				}
				
				// Tags and listeners are set again on every binding so both click targets refer to
				// this flipper.
				getRootView().setTag(mAdvFilpper);
				getRootView().setOnClickListener(this);
				mAdvCancelLayout.setTag(mAdvFilpper);
				mAdvCancelLayout.setOnClickListener(this);
				
			}

		}

		
		/**
		 * Returns null when the ad is null or its bitmap is not in the cache; in the latter case
		 * the image name is queued so that a later binding may find it cached.
		 */
		private ImageView getAdvImageView(V2Advertisment adv) {
			ImageView img = null;
			
			Logger.verbose(TAG, "getAdvImageView");
			if (adv != null) {
				Logger.info(TAG, "\t adv.getImagename() --> " + adv.getImagename());
				Bitmap bitmap = ImageManager.getInstance().getCacheBitmap( adv.getImagename() );
				if (bitmap != null) {
					
					// reuse a cached image view that is not attached to the flipper
					if (mCachedImages != null) {
						for (ImageView view : mCachedImages) {
							if (view.getParent() == null) {
								img = view;
								break;
							}
						}
					} else {
						mCachedImages = new ArrayList<ImageView>();
					}
					
					// The pool grows only when every pooled view is attached; because updateView
					// empties the flipper first, views from the previous binding are reused.
					if (img == null) {
						img = new ImageView(getContext());
						mCachedImages.add(img);
					}
					img.setImageBitmap(bitmap);
					// The ad stored in the tag is what onClick reads back from the flipper's
					// current view.
					img.setTag(adv);
					img.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					ImageManager.getInstance().addUrlToQueue(adv.getImagename());
				}
			} else {
				Logger.warn(TAG, "\t adv is null !!");
			}
			return img;
		}

		@Override
		public void initView(DataProviderBaseClass dataProvider,
				DataHolderKeyParamsBaseClass pageData, Object... params) {
			mAdvCancelLayout = (RelativeLayout) getRootView().findViewById(R.id.checkin_lay);
			mAdvFilpper = (ZalranoViewFlipper) getRootView().findViewById(R.id.adv_display_img1);
			// Rotates automatically every 5000 milliseconds, with push-down animations, once
			// images are added.
			mAdvFilpper.setAutoStart(true);
			mAdvFilpper.setFlipInterval(5000);
			mAdvFilpper.setInAnimation(AnimationUtils.loadAnimation( Program.GetAppContext() , R.anim.push_down_in));
			mAdvFilpper.setOutAnimation(AnimationUtils.loadAnimation(Program.GetAppContext(), R.anim.push_down_out));
		}

		@Override
		public void onClick(View v) {
			// A click on the banner root removes the shown ad with false and then follows the
			// banner through the activity, which must be a MainActivity. A click on the cancel
			// area only removes it with true, and exceptions in either case are just printed.
			switch (v.getId()) {
			case R.id.checkin_adv_display_item_rl:
				if (v.getTag() != null) {
					ZalranoViewFlipper flipper = (ZalranoViewFlipper) v.getTag();
					View curView = flipper.getCurrentView();
					if (curView != null) {
						V2Advertisment adv = (V2Advertisment) curView.getTag();
						if (adv != null) {
							try {
								mFragment.mAdvTransaction.deleteAdv(adv, false);
								adv.onBannderClickReferToTopicFragmentModel((MainActivity) getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case R.id.checkin_lay:
				RelativeLayout imb = (RelativeLayout) v;
				Object tag = imb.getTag();
				if (tag instanceof ZalranoViewFlipper) {
					ZalranoViewFlipper flipper = (ZalranoViewFlipper) tag;
					View curView = flipper.getCurrentView();
					if (curView != null) {
						V2Advertisment adv = (V2Advertisment) curView.getTag();
						if (adv != null) {
							try {
								mFragment.mAdvTransaction.deleteAdv(adv, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}

	}
}
