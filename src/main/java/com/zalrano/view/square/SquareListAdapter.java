/*
 * Lays out SquareModel's categories two per row, with each cell an AnimationView filled by the
 * model, and routes taps and long presses on those cells. A long press puts the model into delete
 * mode. Tapping an add cell opens SquareItemActivity through the fragment for a result, even in
 * delete mode. Any other tap made while in delete mode only leaves delete mode through hideDelete.
 * Outside delete mode, show type 2 opens the nearby-photo screen and other cells with a category
 * open that category's picture wall. The handlers do nothing until the model reports its native
 * data as initialised.
 */
package com.zalrano.view.square;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.oldmodel.SquareModel;
import com.zalrano.util.SpaceView;
import com.zalrano.view.customview.AnimationView;
import com.zalrano.view.pictures.NearPhotoActivity;
import com.zalrano.view.pictures.PictureWallFatActivity;

public class SquareListAdapter extends BaseAdapter {

	private static final String TAG = SquareListAdapter.class.getSimpleName();

	// first row: category views, second row: their delete images
	private static final int[][] resid = {
			{ R.id.seven_square_item_first_catogory, R.id.seven_square_item_second_catogory },
			{ R.id.seven_square_catogary_item_content_first_delete_image, R.id.seven_square_catogary_item_content_second_delete_image } };

	public static final int MAX_NUM = 2;
	
	private SquareFragment fragment;
	
	private SquareModel mSquareModel;
	
	private Context mContext;
	
	private ListView mListView;

	public SquareListAdapter(ListView listView, SquareFragment fragment, SquareModel squareModel,View.OnClickListener deleteOnClickListener) {
		this.mListView = listView;
		mContext = listView.getContext();
		this.fragment = fragment;
		this.mSquareModel = squareModel;
		this.deleteOnClickListener = deleteOnClickListener;
	}
	
	/**
	 * Leaves delete mode if it is on and returns true, so callers know the tap was consumed;
	 * otherwise it changes nothing and returns false.
	 */
	public boolean hideDelete(){
		boolean b = false;
		if(mSquareModel.isCanDeleteItem()){//目前处于删除模式
			mSquareModel.setCanDeleteItem(false);
			fragment.updateActionBar();
			this.notifyDataSetChanged();
			b = true;
		}
		return b;
	}

	private View.OnClickListener animClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Taps are ignored until the model's native data is loaded or when the view is not an
			// AnimationView.
			if (mSquareModel == null || !mSquareModel.isInitNativeData() || v == null || !(v instanceof AnimationView)){
				return;
			}
			final AnimationView anim = (AnimationView) v;

			// Checked before hideDelete, so the add cell opens even while delete mode is on.
			if(anim.isShowAddItem()){//add item
				updateItem(anim);
				return;
			}
			
			if (hideDelete()) {
				return;
			}
			
			// Types 0, 1 and 3 do nothing on tap; only type 2 and types outside these lead to
			// another screen.
			switch (anim.getShowType()) {
			case 0:
			case 1:
			case 3:
				break;
			case 2:
				goToNearPhoto();
				break;
			default:
				if(anim.isShowAddItem()){//add item
					updateItem(anim);
				} else {
					// A cell without a category only triggers a redraw.
					if (anim.getCategory() == null) {
						SquareListAdapter.this.notifyDataSetChanged();
					} else {
						goToBigAndSmall(anim.getCategory().getType(), anim.getCategory().getValue(), 1, anim.getCategory().getTitle());
					}
				}
				break;
			}
		}
	};

	private View.OnClickListener deleteOnClickListener;

	private void updateItem(AnimationView anim) {
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), SquareItemActivity.class);
		// The slot passed is the cell's index plus one, so cell 3 sends 4; SquareItemActivity
		// echoes it back with the picked tag.
		intent.putExtra("index", anim.getIndex()+1);
		// Started through the fragment so that SquareFragment receives the result under
		// UPDATE_ITEM.
		fragment.startActivityForResult(intent, SquareFragment.UPDATE_ITEM);
	}

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			boolean b = false;
			
			if (mSquareModel == null || !mSquareModel.isInitNativeData() ) {
				return b;
			}
			
			// Returns true only when it switches delete mode on, consuming the press; a long press
			// while already in delete mode returns false.
			if(!mSquareModel.isCanDeleteItem()){
				b = true;
				mSquareModel.setCanDeleteItem(true);
				notifyDataSetChanged();
			}else{
				b = false;
			}

			return b;
		}
	};

	public static class ViewHolder {
		AnimationView[] anim = new AnimationView[2];
		Context context;
		LinearLayout item;
		View mEmptyView;

		public ViewHolder(Context context, LinearLayout item, View.OnClickListener click, View.OnLongClickListener longClickListener,View.OnClickListener deleteOnClickListener) {
			this.context = context;
			this.item = item;
			// Loops over the two columns, giving each container's AnimationView the matching
			// delete image from resid's second row plus the shared listeners.
			int len = resid[0].length;
			for (int i=0;i<len;i++) {
				this.anim[i] = (AnimationView) (item.findViewById(resid[0][i])).findViewById(R.id.seven_square_catogary_item_content_root_layout);
				this.anim[i].init((ImageView)item.findViewById((resid[1][i])));
				this.anim[i].setOnClickListener(click);
				this.anim[i].setOnDeleteClickListener(deleteOnClickListener);
				this.anim[i].setOnLongClickListener(longClickListener);
			}

			mEmptyView = item.findViewById(R.id.seven_square_item_empty);
			
			setSpaceViewSize(item);
		}

		/**
		 * Walks nested LinearLayouts recursively and gives each SpaceView it finds the model's
		 * edge width with a factor of 2; views inside other ViewGroup types are not reached.
		 */
		void setSpaceViewSize(final LinearLayout item){
			final int count = item.getChildCount();
			for (int i = 0; i < count; i++) {
				final View view = item.getChildAt(i);
				if(view instanceof LinearLayout){
					setSpaceViewSize((LinearLayout)view);
				}else if(view instanceof SpaceView){
					((SpaceView)view).setAspectRatio(SquareModel.categoryEdgeSpacePiexWidth, 2);
				}
			}
		}
		
		public void updateView(SquareModel squareModel, int position) {
			int n = 1;
			// Fills the right cell and then the left one, so row 2 fills categories 5 and then 4.
			while (n >= 0) {
				squareModel.setSquareCategory(anim[n], position*2+n);
				n--;
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.seven_square_item, null);

			holder = new ViewHolder(fragment.getActivity(), (LinearLayout) convertView, animClick, longClickListener, deleteOnClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.updateView(mSquareModel, position);
		// Only the last row shows the empty spacer view, and recycled rows hide it again.
		if ((position + 1) == getCount()) {
			holder.mEmptyView.setVisibility(View.VISIBLE);
		} else {
			holder.mEmptyView.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mSquareModel != null &&  mSquareModel.getSquareCategory() != null) {
			// Rounds up so that an odd total gets a final half-filled row; for example, 5
			// categories give 3 rows.
			int total = mSquareModel.getSquareCategory().size();
			if (total % 2 == 0) {
				count = total / 2;
			} else {
				count = total / 2 + 1;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	private void goToBigAndSmall(String type,String value,int isNeedCommend,String title){
		// Opens the picture wall searched by the category's type and value, titled with the
		// category's title.
		PictureWallFatActivity.jumpToThisForSearchByTypeSubType(mContext, title, type, value);
	}
	
	private void goToNearPhoto() {
		Intent intent = new Intent();
		// Started from the fragment's activity without expecting a result.
		intent.setClass(fragment.getActivity(), NearPhotoActivity.class);
		fragment.getActivity().startActivity(intent);
	}

}
