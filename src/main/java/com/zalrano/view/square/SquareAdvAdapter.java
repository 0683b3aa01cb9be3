/*
 * Supplies the ViewPager pages of the square advertisement banner, one image per ad. getView takes
 * a holder from the base adapter, casts the list element at that position to V2Advertisment, and
 * starts an ImageManager download of its image into the holder's ImageView. It then stores the ad
 * as the view's tag and attaches the shared click listener, so the listener reads the ad back from
 * the tag. The isMultiList argument is not passed on; the base adapter always receives false and
 * true.
 */
package com.zalrano.view.square;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2Advertisment;
import com.zalrano.util.ImageManager;
import com.zalrano.viewpager.ViewPagerAbstractAdapter;
import com.zalrano.viewpager.ViewPagerAbstractBaseViewHolder;

import java.util.ArrayList;

public class SquareAdvAdapter extends ViewPagerAbstractAdapter {

	private static final String TAG = "SquareAdvAdapter";
	private View.OnClickListener mAdvClickListener = null;
	
	public static class ViewHolder extends ViewPagerAbstractBaseViewHolder {

		private ImageView AdvContentImage;

		public ViewHolder(LayoutInflater layoutInflater, int resId) {
			super(layoutInflater, resId);

			// Looks up the banner image inside the root view that the base holder inflated from
			// resId.
			AdvContentImage = (ImageView) getRootView().findViewById(
					R.id.viewpager_square_item_adv_imageview);

		}

		public ImageView getAdvContentImage() {
			return AdvContentImage;

		}

	}

	public SquareAdvAdapter(ViewPager viewPager, ArrayList<?> dataList,
			boolean isMultiList) {
		super(viewPager, dataList, false, true);
	}

	@Override
	protected View getView(int position) {

		ViewHolder holder = null;
		// Any Throwable raised while getting the holder is printed, and getView then returns null
		// instead of a page.
		try {
			holder = (ViewHolder) getViewHolder(ViewHolder.class,
					R.layout.viewpager_suquare_adv_item);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (holder == null) {
			return null;
		}

		// The list must hold only V2Advertisment objects; any other element type fails this cast.
		V2Advertisment adv = (V2Advertisment) mList.get(position);
		
		holder.getAdvContentImage().setVisibility(View.VISIBLE);
		ImageManager.getInstance().download(0, false, adv.getImagename(), holder.getAdvContentImage());
		holder.getAdvContentImage().setTag(adv);
		holder.getAdvContentImage().setOnClickListener(mAdvClickListener);
		
		return holder.getRootView();

	}

	/**
	 * getView reads this field each time it builds a page, so pages built before this call keep
	 * the previous listener.
	 */
	public void setmAdvClickListener(View.OnClickListener mAdvClickListener) {
		this.mAdvClickListener = mAdvClickListener;
	}

}
