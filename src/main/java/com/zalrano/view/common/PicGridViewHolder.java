/*
 * Shows one row of stream pictures in one of four layouts and opens the picture detail screen on
 * tap. A constructor picks the layout through getView. The base constructor then calls initView,
 * which reads mode, info flag and listener choice from params and builds one inner GridViewHolder
 * subclass that finds its CustomViewCornerView slots. updateView delegates to that holder, which
 * fills the slots from a slice of a flat list, tags each slot with its list index and stores the
 * list back here. Taps go to the caller's listener or to this class's onClick, which uses that tag
 * and the stored list.
 */
package com.zalrano.view.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.Logger;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewCornerView;
import com.zalrano.view.event.EventFragment;
import com.zalrano.view.pictures.V2StreamDetailActivity;

import java.util.ArrayList;

public class PicGridViewHolder extends ViewHolderBaseClass implements OnClickListener {
	
	public final static int VIEW_MODEL_ONE_ITEM = 1 ;
	public final static int VIEW_MODEL_TWO_ITEM = 2 ;
	public final static int VIEW_MODEL_THREE_ITEM = 3 ;
	public final static int VIEW_MODEL_FOUR_ITEM = 4 ;
	
	private int mViewMode = VIEW_MODEL_FOUR_ITEM ;
	
	/**
	 * Created in initView; any mode other than the four constants leaves it null.
	 */
	public GridViewHolder mViewHolder ;
	
	/**
	 * Set by the inner holder's updateView. onClick passes it to the detail screen and does
	 * nothing while it is null.
	 */
	private ArrayList<V2StreamItemDS> mList ;
	
	/**
	 * decide whether the corners view is show picture information or not.
	 * such as like user image ,comment count ,and so on .
	 */
	public boolean bIsShowPicInfo ;
	
	public PicGridViewHolder(View view, Fragment fragment, int 		   mViewModel, boolean bIsShowPicInfo,
							 OnClickListener mViewClickListener) {
		
		// params become [mode, show info, false, listener]. The false makes initView hand
		// params[3] to the inner holder instead of this object.
		super(view, 
			 fragment, 
			 null, 
			 null, 
			 mViewModel, 
			 bIsShowPicInfo, 
			 false, // use user defined clickListener 
			 mViewClickListener) ;
	}
	
	public void setViewClickListener(OnClickListener pClickListener) {
		if (mViewHolder != null) {
			mViewHolder.setViewClickListener(pClickListener) ;
		}
	}
	
	public PicGridViewHolder(Context pContext, Fragment fragment,
							 int viewModel, boolean pIsShowPicInfo ,OnClickListener mViewClickListener) {
		
		this(getView(pContext, viewModel) , 
			 fragment, 
			 viewModel, 
			 pIsShowPicInfo ,
			 mViewClickListener) ;
	}
	
	public PicGridViewHolder(View view, Fragment fragment, 
							 int mViewModel, boolean bIsShowPicInfo) {
		
		// Only three params. The true makes initView use this class as the click target, so
		// params[3] is never read.
		super(view, 
			fragment, 
			null, 
			null, 
			mViewModel, 
			bIsShowPicInfo, 
			true) ; // use default clickListener
	}
	
	public PicGridViewHolder(Context pContext , Fragment fragment , int mViewModel, boolean bIsShowPicInfo) {
		this(getView(pContext, mViewModel) , 
			fragment, 
			mViewModel, 
			bIsShowPicInfo) ;
	}
	
	public void setStreamList(ArrayList<V2StreamItemDS> pList) {
		if (pList == null || mList != pList) {
			mList = pList ;
		}
	}
	
	public ArrayList<V2StreamItemDS> getStreamList() {
		return mList ;
	}
	
	/**
	 * Unknown modes fall back to the four-picture layout; the view is inflated with no parent.
	 */
	public static View getView(Context context , int viewModel) {
		
		View _ViewResult = null ;
		
		switch (viewModel) {
		case VIEW_MODEL_ONE_ITEM:
			_ViewResult= LayoutInflater.from(context).inflate(R.layout.seven_grid_one_pic_component, null) ;
			break;
		case VIEW_MODEL_TWO_ITEM:
			_ViewResult = LayoutInflater.from(context).inflate(R.layout.seven_grid_two_pic_component, null) ;
			break ;
		case VIEW_MODEL_THREE_ITEM:
			_ViewResult = LayoutInflater.from(context).inflate(R.layout.seven_grid_three_pic_component, null) ;
			break ;
		case VIEW_MODEL_FOUR_ITEM:
			_ViewResult = LayoutInflater.from(context).inflate(R.layout.seven_grid_four_pic_component, null) ;
			break ;
		default:
			_ViewResult = LayoutInflater.from(context).inflate(R.layout.seven_grid_four_pic_component, null) ;
			break;
		}
		
		return _ViewResult ;
	}

	
	@Override
	public void initView(DataProviderBaseClass pDataProvider,
			DataHolderKeyParamsBaseClass pPageData, Object... params) {
		
		// Expects an Integer in params[0] and Booleans in params[1] and params[2]. A missing or
		// mistyped entry throws here, during construction.
		mViewMode = (Integer) params[0] ;
		bIsShowPicInfo = (Boolean) params[1] ;
		boolean isUserDefaultClickListener = (Boolean)params[2] ;
		
		switch (mViewMode) {
		case VIEW_MODEL_ONE_ITEM:
			if (isUserDefaultClickListener) {
				mViewHolder = new GridViewHolderOnePics(getRootView(), getFragment() , this ) ;
			} else {
				mViewHolder = new GridViewHolderOnePics(getRootView(), getFragment() , (OnClickListener)params[3]) ;
			}
			break ;
		case VIEW_MODEL_TWO_ITEM:
			if (isUserDefaultClickListener) {
				mViewHolder = new GridViewHolderTwoPics(getRootView(), getFragment() , this ) ;
			} else {
				mViewHolder = new GridViewHolderTwoPics(getRootView(), getFragment() , (OnClickListener)params[3]) ;
			}
			break;
		case VIEW_MODEL_THREE_ITEM:
			if (isUserDefaultClickListener) {
				mViewHolder = new GridViewHolderThreePics(getRootView(), getFragment() ,this ) ;
			} else {
				mViewHolder = new GridViewHolderThreePics(getRootView(), getFragment() ,(OnClickListener)params[3] ) ;
			}
			break;
		case VIEW_MODEL_FOUR_ITEM:
			initGridViewHolderFour(isUserDefaultClickListener, params) ;
			break ;
		default:
			break;
		}
	}

	/**
	 * With false, params[3] must be an OnClickListener, or the cast throws.
	 */
	public void initGridViewHolderFour(boolean isUserDefaultClickListener , Object...  params) {
		if (isUserDefaultClickListener) {
			mViewHolder = new GridViewHolderFourPics(getRootView(), getFragment() , this ) ;
		} else {
			mViewHolder = new GridViewHolderFourPics(getRootView(), getFragment() , (OnClickListener)params[3]) ;
		}
	}
	
	@Override
	@Deprecated
	public void updateView(DataProviderBaseClass pDataProvider,
			Object... prarms) {
		
		
	}
	
	public void updateView(ArrayList<V2StreamItemDS> pDataList ,
							int postion , boolean pIsUseLargeType) {
		// Throws when initView created no holder for the mode.
		mViewHolder.updateView(pDataList, postion, pIsUseLargeType) ;
	}
	
	public boolean isFirstViewInLine(int pPosition) {
		return mViewHolder.isFirstViewInLine(pPosition) ;
	}
	
	public CustomViewCornerView[] getCornerViews() {
		return mViewHolder.mCornerViews;
	}
	
	/**
	 * Each subclass passes its slot count to this constructor and fills mCornerViews in initView.
	 * The base constructor calls initView before mItemCount and mViewClickListener are assigned.
	 */
	private abstract class GridViewHolder extends ViewHolderBaseClass implements OnClickListener {

		public CustomViewCornerView mCornerViews[] ;
		
		protected int mItemCount ;
		
		protected OnClickListener mViewClickListener ;
		
		public void setViewClickListener(OnClickListener pClickListener) {
			mViewClickListener = pClickListener ;
		}
		
		
		public GridViewHolder(View pRootView, Fragment pFragment,
							  int mItemCount ,
							  OnClickListener pViewClickListener) {
			super(pRootView, pFragment);
			this.mItemCount = mItemCount ;
			mViewClickListener = pViewClickListener ;
		}
		
		/**
		 * The row position selects a slice. With mItemCount 3 and postion 2, the slots read
		 * indices 6, 7 and 8. If the list holds 7 items, slot 0 is shown and slots 1 and 2 become
		 * INVISIBLE, which keeps their space. A null list leaves the slots untouched.
		 */
		public void updateView(ArrayList<V2StreamItemDS> pDataList ,
								int postion , boolean pIsUseLargeType) {
			
			if (pDataList != null ) {
				
				// Stores the list on the outer holder so its onClick can open the detail screen
				// with it.
				setStreamList(pDataList) ;
				
				for (int mI = 0 ; mI < mItemCount ; ++ mI) {
					
					if (Logger.isLoggingEnabled()) {
						LoggerInfo("\t i is " + mI) ;
					}
					
					V2StreamItemDS streamItem = getData(pDataList, postion * mItemCount + mI) ;
					
					if (streamItem != null) {
						mCornerViews[mI].setVisibility(View.VISIBLE) ;
						mCornerViews[mI].updateView(streamItem , bIsShowPicInfo , pIsUseLargeType) ;
					} else {
						mCornerViews[mI].setVisibility(View.INVISIBLE) ;
					}
					// The tag is the flat list index, which the outer onClick reads as the picture
					// position; it is set even on hidden slots.
					mCornerViews[mI].setTag(postion * mItemCount+ mI) ;
				}
			}
		}
		
		protected V2StreamItemDS  getData(ArrayList<V2StreamItemDS> pDataList , int postion) {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("getData --> " + postion) ; 
			}
			// Returns null past the end of the list instead of throwing.
			return postion < pDataList.size() ? pDataList.get(postion) : null;
		}

		/**
		 * A count of zero makes every position first; with 3 slots, 6 is first and 7 is not.
		 */
		public boolean isFirstViewInLine(int pPosition) {
			return mItemCount == 0 ? true : pPosition % mItemCount == 0 ;
		}
		
		@Override
		public void onClick(View v) {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("onClick") ;
			}
			// Every slot tap arrives here, so a null listener set through setViewClickListener
			// turns taps into no-ops.
			if (mViewClickListener == null) {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t null ,return ...") ;
				}
				return ;
			}
			mViewClickListener.onClick(v);
		}
		
	}
	
	public class GridViewHolderFourPics extends GridViewHolder {

		public GridViewHolderFourPics(View pRootView, Fragment pFragment , 
									  OnClickListener pViewClickListener) {
			// Three slots, matching the three corner views initView looks up.
			super(pRootView, pFragment , 3 , pViewClickListener);
		}
		
		@Override
		public void initView(DataProviderBaseClass pDataProvider,
				DataHolderKeyParamsBaseClass pPageData, Object...prarms) {
			
			mCornerViews = new CustomViewCornerView[]{	
			 (CustomViewCornerView) getRootView().findViewById(R.id.seven_pic_grid_four_pic_item_first_view) ,  
			 (CustomViewCornerView) getRootView().findViewById(R.id.seven_pic_grid_four_pic_item_second_view) , 
			 (CustomViewCornerView) getRootView().findViewById(R.id.seven_pic_grid_four_pic_item_third_view)} ;
			
			for (CustomViewCornerView mView : mCornerViews) {
				
				// The same 1.0 value each three-picture slot gets; the one- and two-picture
				// holders pass 3.0, and 2.0 and 1.0.
				mView.setWidthHeightPercentage(1.0f) ;
				
				mView.setOnClickListener(this) ;
			}
		}
	}

	private class GridViewHolderOnePics extends GridViewHolder{

		public GridViewHolderOnePics(View pRootView, Fragment pFragment , 
									 OnClickListener pViewClickListener) {
			super(pRootView, pFragment, 1 , pViewClickListener);
		}
		
		@Override
		public void initView(DataProviderBaseClass pDataProvider,
				DataHolderKeyParamsBaseClass pPageData, Object... params) {
			
			mCornerViews = new CustomViewCornerView[] {
				(CustomViewCornerView) getRootView().findViewById(R.id.seven_pic_grid_one_pic_item_first_view) 
			} ;
			
			mCornerViews[0].setWidthHeightPercentage(3.0f);
			
			for ( CustomViewCornerView mView : mCornerViews) {
				
				mView.setOnClickListener(this);
				
				// Inside an EventFragment the slot gets corner type 1; the four-picture holder
				// never sets a corner type.
				if (getFragment() instanceof EventFragment) {
					mView.setCornerType(1) ;
				}
			}
		}
	}
	
	
	public class GridViewHolderThreePics extends GridViewHolder {

		public GridViewHolderThreePics(View pRootView, Fragment pFragment , 
								       OnClickListener pViewClickListener) {
			super(pRootView, pFragment , 3 , pViewClickListener );
		}

		@Override
		public void initView(DataProviderBaseClass pDataProvider,
				DataHolderKeyParamsBaseClass pPageData,
				Object... params) {
			
			mCornerViews = new CustomViewCornerView[] {
				 (CustomViewCornerView) getRootView().findViewById(R.id.seven_pic_grid_three_pic_item_first_view) , 
				 (CustomViewCornerView) getRootView().findViewById(R.id.seven_pic_grid_three_pic_item_second_view) , 
				 (CustomViewCornerView) getRootView().findViewById(R.id.seven_pic_grid_three_pic_item_third_view) 
			} ;
			
			for ( CustomViewCornerView mView : mCornerViews) {
				mView.setWidthHeightPercentage(1.0f) ;
				mView.setOnClickListener(this);
				if (getFragment() instanceof EventFragment) {
					mView.setCornerType(1);
				}
			}
		}
		
	}

	private class GridViewHolderTwoPics extends GridViewHolder {

		public GridViewHolderTwoPics(View pRootView, Fragment pFragment , 
									 OnClickListener pViewClickListener) {
			super(pRootView, pFragment, 2 , pViewClickListener);
		}
		
		@Override
		public void initView(DataProviderBaseClass pDataProvider,
				DataHolderKeyParamsBaseClass pPageData, Object... params) {
			mCornerViews = new CustomViewCornerView[] {
				 (CustomViewCornerView) getRootView().findViewById(R.id.seven_pic_grid_two_pic_item_first_view) , 
				 (CustomViewCornerView) getRootView().findViewById(R.id.seven_pic_grid_two_pic_item_second_view) , 
			} ;
			
			mCornerViews[0].setWidthHeightPercentage(2.0f) ;
			mCornerViews[1].setWidthHeightPercentage(1.0f) ;
			
			for ( CustomViewCornerView mView : mCornerViews) {
				mView.setOnClickListener(this);
				if (getFragment() instanceof EventFragment) {
					mView.setCornerType(1);	
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("onClick --> " + v.getTag() + " list --> " + getStreamList()) ;
		}
		
		// Needs the Integer tag written by updateView and a stored list; otherwise the tap does
		// nothing.
		if (v.getTag() instanceof Integer && getStreamList() != null) {
			
			int position = (Integer) v.getTag();
			
			// Passes the whole stored list with the tapped flat index, not just the slice shown in
			// this row.
			V2StreamDetailActivity.jumpToThis(getContext(), 
											  getFragment(), 
											  null, 
											  getStreamList(), 
											  null, 
											  null, 
											  null, 
											  position) ;
		}
	}
	
}
