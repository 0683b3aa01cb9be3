/*
 * Shows one advertisement image per topic item in a view pager. getView gets a
 * TopicViewPagerViewHolder from the base adapter for the item layout, copies the adapter's
 * left-advertisement flag into it and fills it from the item at that position. The holder stores
 * the advertisement in the image view's tag in updateView and reads it back in onClick, so a click
 * only acts on an image that has been filled.
 */
package com.zalrano.view.topic;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2Advertisment;
import com.zalrano.library.standard.V2TopicDS;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.view.main.MainActivity;
import com.zalrano.viewpager.ViewPagerAbstractAdapter;
import com.zalrano.viewpager.ViewPagerAbstractBaseViewHolder;

import java.util.ArrayList;

public class TopicViewPagerAdapter extends ViewPagerAbstractAdapter {
	private static final String TAG = TopicViewPagerAdapter.class.getSimpleName() ; 

	private boolean
		bIsFromLeftAdv ; 
	
	public TopicViewPagerAdapter(ViewPager viewPager,
			ArrayList<?> Initlist,
			boolean
				isInRecycleMode,
			boolean
				isFromLeftAdv
			) {
		super(viewPager, Initlist,
				isInRecycleMode,
				true
				);
		bIsFromLeftAdv = isFromLeftAdv ; 
	}

	public static class TopicViewPagerViewHolder extends ViewPagerAbstractBaseViewHolder implements View.OnClickListener { 
		
		private ImageView 
			mContentImage ; 
		
		private Activity 
			mActivity ; 
		
		private boolean
			bIsLeftAdv ; 
		
		public TopicViewPagerViewHolder(LayoutInflater inflater, int layoutResource) {
			super(inflater, layoutResource);
			
			mContentImage = (ImageView) getRootView().findViewById(R.id.viewpager_square_item_adv_imageview) ;
			// The image view's context is taken as the hosting Activity; a non-Activity context
			// makes this cast fail.
			mActivity = (Activity) mContentImage.getContext() ; 
			mContentImage .setOnClickListener(this);
		}
		
		public void updateView(V2TopicDS.V2TopicItemDS data )  { 
			if( data != null ) {
				V2Advertisment adv = data.mAdv ; 
				// With a null item or no advertisement, the view keeps whatever image and tag it
				// had before.
				if( adv != null){ 
					ImageManager.getInstance().download(0, false, adv.getImagename() , mContentImage ); 
					mContentImage.setTag(adv) ; 
				}
			}
			
		}
		@Override
		public void onClick(View v) {
			if( Logger.isLoggingEnabled() ) { Logger.info(TAG, "onClick"); }
			if( Logger.isLoggingEnabled() ) { Logger.info(TAG, "\t bIsLeftAdv = " + bIsLeftAdv ) ; }
			
			
			// Left-advertisement pages only react inside MainActivity, where they call its
			// onCameraPicClick; other pages let the tagged advertisement handle the click.
			if( bIsLeftAdv ) {
				if( mActivity instanceof MainActivity ) { 
					if ( v.getTag() instanceof V2Advertisment){
						V2Advertisment adv = (V2Advertisment) v.getTag();
						MainActivity outAct = (MainActivity)mActivity;
						outAct.onCameraPicClick();
					}
				}
			}else {
				if( v.getTag() instanceof V2Advertisment ) { 
					V2Advertisment adv = ((V2Advertisment)v.getTag());
					adv.onBannderClickReferToTopicFragmentModel(mActivity) ; 
				}
			}
		}
		
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected View getView(int position) {
		if( getList() == null ) {
			return null ; 
		}
		TopicViewPagerViewHolder holder = null; 
		
		try {
			// Any failure while getting the holder is printed and turned into a null page.
			holder = (TopicViewPagerViewHolder) getViewHolder(TopicViewPagerViewHolder.class, R.layout.viewpager_suquare_adv_item) ; 
			holder.bIsLeftAdv = bIsFromLeftAdv ; 
		}catch( Throwable ex ) {
			ex.printStackTrace() ; 
		}
		
		if( holder == null ) { return null ;}

		// The cast requires every list element to be a V2TopicDS.V2TopicItemDS.
		holder.updateView((V2TopicDS.V2TopicItemDS)  getList().get(position)) ;
		
			
		return holder.getRootView() ;
	}

}
