/*
 * Overlays movable tag markers on a square area the width of its parent, loads them from a JSON
 * "list" and writes them back, and decides when the tag layer is shown. Every tag child carries
 * its TagView in its view tag; getTagView reads it back, and the item, layout and serialization
 * steps all go through it. Touches run down → move → up: down picks the visible child under the
 * finger and records grip offsets, move repositions it within bounds or swaps its side near an
 * edge, and up reports single taps after a short delay. Visibility is gated by three flags (tags
 * parsed, bitmap loaded, layer enabled), and a delayed runnable hides the tags again.
 */
package com.zalrano.tagpoint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.utils.Logger;
import com.zalrano.view.pictures.V2StreamDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class TagLayout extends ViewGroup implements View.OnTouchListener,JSONObjectConversionable
{
	private static final String TAG=TagLayout.class.getSimpleName();
	/**
	 * Compared against getChildCount(), so every child counts toward the limit, not only tag
	 * views.
	 */
	private final int MAX_TAGS = 5;
	/**
	 * Distances from the grip point to the dragged view's left and top edges, taken at touch-down
	 * in this layout's coordinates so moves keep the finger at the same spot on the view.
	 */
	private int offsetX, offsetY;
	private int offsetX_Right;
	/**
	 * initTouchX/Y first hold raw screen coordinates for the hit test, then view-local ones once a
	 * child is hit.
	 */
	private int initTouchX, initTouchY, preTouchX, preTouchY;
	/**
	 * Pixel slack used both by the side-swap test during drags and as the inset that tap positions
	 * on the empty area are clamped to.
	 */
	private final int EXCEED_MARGIN=150;
	private View.OnClickListener onSingleClickListener = null;
	private View.OnClickListener onDoubleTapListener = null;
	private View draggedView = null;
	/**
	 * Relative tap position reported by getLastClickX/Y; stays 0.8 until a single tap lands on the
	 * empty area.
	 */
	private float lastClickX_Relative = (float) 0.8;
	private float lastClickY_Relative = (float) 0.8;
	private TagItem.TagCoordPos lastClickCoordPos=TagItem.TagCoordPos.left;
	private boolean bDraging = false;
	private boolean bEditMode = true;
	public static final long SINGLE_TAP_TIME=200;
	public static final long DOUBLE_TAP_TIME=300;
	/**
	 * -1 means no first tap is pending; any later down is then far more than DOUBLE_TAP_TIME away.
	 */
	protected long lastDown = -1;
    private Context mContext;
    /**
     * These three flags must all be true for showTagStatus and restoreTagStatus to make the layer
     * visible.
     */
    private boolean bEnable=false;
    private boolean bBitmapLoaded=false;
    private boolean bIsShowing=false;
    private Rect mTmpContainerRect=new Rect();
    private Rect mTmpChildRect=new Rect();
    
	public TagLayout(Context context)
	{
		super(context);
		// Registering itself as touch listener routes every touch to onTouch, which consumes them
		// all.
		this.setOnTouchListener(this);
		mContext = context;
	}

	public TagLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setOnTouchListener(this);
		mContext = context;
	}

	public TagLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setOnTouchListener(this);
		mContext = context;
	}

	/**
	 * The range is set from the current size, which is 0 before the first layout; onLayout sets it
	 * again from the measured size on the view's first layout pass. The TagView is stored as the
	 * root view's tag so getTagView can find it later.
	 */
	public TagView addTagItem(TagItem item, boolean bAnimate)
	{
		item.setRange(getWidth(), getHeight());	
		TagView tagview = new TagView(mContext, item);
		View newlayout = tagview.createLayoutRootView(item);
		newlayout.setTag(tagview);
		addView(newlayout);
		if (bAnimate)
			tagview.runAnimation();
		return tagview;
	}

	public void addNewView(View v)
	{
		addView(v);
	}

	public boolean isUptoMaxTags()
	{
		return getChildCount() >= MAX_TAGS;
	}

	/**
	 * onLayout skips children that carry no TagView, so this class's layout pass does not
	 * recompute the position set here for such a view.
	 */
	public void addNewView(View v, int l, int t)
	{
		v.setLeft(l);
		v.setTop(t);
		this.addView(v);
	}

	/**
	 * Clearing the tag first means a removed view no longer resolves to a TagView.
	 */
	public void delView(View v)
	{
		if(v!=null)
		{
			v.setTag(null);
			this.removeView(v);
		}
	}
	
	/**
	 * Removes the first child whose item type is unkonwen, then calls itself again, so each
	 * removal starts a fresh scan; it stops when a scan finds no such child.
	 */
	public void delViewTypeUnknowen() {
        boolean bHas = false;
        int count = getChildCount();
        View child=null;
        for (int i = 0; i < count; i++)
        {
            child = getChildAt(i);
            TagView tagv = getTagView(child);
            if (tagv != null)
            {
                TagItem item = tagv.getItem();
                if (item.getType() == TagItem.TagType.unkonwen)
                {
                	bHas =true;
                	break;
                     
                }
            }
        }
        if (bHas)
        {
        	delView(child);
        	delViewTypeUnknowen();
        }
    }
	
	/**
	 * Each TagView gets clean() and each tag is cleared before all children are removed at once.
	 */
	public void removeChildViews()
	{
		int count = this.getChildCount();// view的个数
		for (int i = 0; i < count; i++)
		{
			View child=getChildAt(i);
			if(child!=null)
			{
				TagView tagv = this.getTagView(child);
				if(tagv!=null)
				{
					tagv.clean();
				}
				child.setTag(null);
			}
		}
		removeAllViews();
	}

	public void delDraggedView()
	{
		if (this.draggedView != null)
		{
			this.delView(this.draggedView);
		}
	}

	/**
	 * Scans from the last child backward, so it returns the unkonwen tag latest in child order, or
	 * null when there is none.
	 */
	public TagView getTagViewTypeUnkonwen()
	{
		TagView tagview = null;
		int count = this.getChildCount();// view的个数
		View child=null;
		for (int i = count - 1; i >= 0; i--)
		{
			child =getChildAt(i);
			TagView tagvTmp = this.getTagView(child);
			if (tagvTmp != null)
			{
				TagItem item = tagvTmp.getItem();
				if (item.getType() == TagItem.TagType.unkonwen)
				{
					tagview = tagvTmp;
					break;
				}
			}
		}
		return tagview;
	}

	/**
	 * Returns null for a null view or when the view's tag is absent or not a TagView.
	 */
	public TagView getTagView(View v)
	{
		if(v == null)
		{
			return null;
		}

		TagView tagview = null;
		Object obj = v.getTag();
		if (obj != null && (obj instanceof TagView))
		{
			tagview = (TagView) obj;
		}
		return tagview;
	}

	public void setEditMode(boolean b)
	{
		this.bEditMode = b;
	}

	/**
	 * The view is located in screen coordinates, so x and y must be raw screen values, as
	 * getHitView passes.
	 */
	private boolean isPointInsideView(float x, float y, View view)
	{
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];
		// point is inside view bounds
		return isPointInsideViewBounds(x, y, view, viewX, viewY);
	}

	private boolean isPointInsideViewBounds(float x, float y, View view, int l, int t)
	{
		// Strict comparisons, so a point exactly on an edge is outside.
		return x > l && x < (l + view.getWidth()) && y > t && y < (t+ view.getHeight());
	}

	/**
	 * Returns the first visible child in child order that contains the down point, after
	 * bringToFront moves it to the end of the child list so it draws on top.
	 */
	private View getHitView()
	{
	 

		final int count = super.getChildCount();
		for (int index = 0; index < count; index++)
		{
			final View child = getChildAt(index);
			if (child.getVisibility() == View.VISIBLE)
			{
				if (isPointInsideView(this.initTouchX, this.initTouchY, child))
				{
					bringViewFront(child);
					return child;
				}
			}
		}
	 
		return null;
	}

	private void bringViewFront(View view)
	{ 
		view.bringToFront(); 
	}

	/**
	 * The hit test uses raw screen coordinates, but the offsets are taken from getX/getY because
	 * getLeft/getTop are relative to this layout. Example: local x 120 on a view spanning 100..260
	 * gives offsetX 20 and offsetX_Right 140.
	 */
	private void onTouchDown(MotionEvent e)
	{
		this.initTouchX = (int) e.getRawX();
		this.initTouchY = (int) e.getRawY();
		this.preTouchX = (int) e.getRawX();
		this.preTouchY = (int) e.getRawY();
		// Stays null when the touch misses every child; onTouchUp then treats a tap as one on the
		// empty area.
		this.draggedView = getHitView();
		if (this.draggedView != null)
		{
			bDraging = true;
			this.initTouchX = (int) e.getX();
			this.initTouchY = (int) e.getY();
			this.offsetX = this.initTouchX - this.draggedView.getLeft(); // used to calculate distance from initial touch position to dragged Views left edge.
			this.offsetY = this.initTouchY - this.draggedView.getTop(); // used to calculate distance from initial touch position to dragged Views top edge.
			this.offsetX_Right = this.draggedView.getRight() - this.initTouchX; // used to calculate distance from initial touch position to dragged Views right edge.
		}
		
		long nowDown=System.currentTimeMillis();
		// A down within 300 ms of the previous recorded down is a double tap; it cancels the
		// pending single click and passes draggedView, which may be null, to the listener.
		if(nowDown-lastDown<DOUBLE_TAP_TIME)
		{
			Log.i(TAG, "double tap event");
			if(onDoubleTapListener!=null)
			{
				this.removeCallbacks(singleClickRunnable);
				this.onDoubleTapListener.onClick(draggedView);
			}
			// Resetting to -1 also makes the touch-up that follows fail the single-tap test in
			// onTouchUp.
			this.lastDown=-1;
		}
		else
		{
			this.lastDown=nowDown;
		}
	}
	
	/**
	 * Ends the drag, writes the current position into the item, and replaces the view with an
	 * animated tag built from the item's swapped clone. draggedView is cleared, so further moves
	 * in this gesture do nothing.
	 */
	private void replaceWithSwapItemWhenMove(TagItem item)
	{
		bDraging = false;
		updateViewPosition(this.draggedView);
		TagItem itemSwap=item.Clone2SwapPos();
		delView(this.draggedView);
		addTagItem(itemSwap, true);
		this.draggedView=null;

	}
	
	/**
	 * A left-anchored tag swaps when its point width plus EXCEED_MARGIN exceeds the space to its
	 * right; a right-anchored tag swaps when that sum exceeds r. Example: width 1080, l 900, point
	 * width 50 gives 200 > 180, so it swaps. A true result means the old view is gone and the
	 * caller must stop using it.
	 */
	private boolean swapWhenMoveEceed(TagView tagview,TagItem item,int l,int r)
	{
		boolean bret=false;
	 
		switch(item.getCoordPos())
		{
			case left:
			{
				if(tagview.getPointMeasuredWidth()+EXCEED_MARGIN>(getWidth()-l))
				{
					replaceWithSwapItemWhenMove(item);
					bret=true;
				}
			}
			break;
			case right:
			{
				if(tagview.getPointMeasuredWidth()+EXCEED_MARGIN>(r))
				{
					replaceWithSwapItemWhenMove(item);
					bret=true;
				}
			}
			break;
		}
		
		return bret;
	}
	
	/**
	 * New edges come from the touch point minus the grip offsets. Natural wrap widths are cached
	 * in the item on the first move, so later moves still see them after the layout width has been
	 * fixed to a number.
	 */
	private void moveDraggedView(View v, int x, int y)
	{
		int width = v.getMeasuredWidth();
		int height = v.getMeasuredHeight();

		int l = x - this.offsetX;
		int t = y - this.offsetY;
		int r = x + this.offsetX_Right;
		int showWidth=width;
		TagView tagview=getTagView(v);
		TextView nameView=tagview!=null?tagview.getNameTextView():null;
		int showTextWinth=nameView!=null?nameView.getMeasuredWidth():0;
		int showTextHeight=nameView!=null?nameView.getMeasuredHeight():0;
		TagItem item=null;
		if(tagview!=null)
		{
			item=tagview.getItem();
		}
		
		if(item!=null)
		{
            if (item.getWrapContentWidth() == 0 && v.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
                // Update Wrap Content Weidth.
                item.setWrapContentWidth(v.getMeasuredWidth());
            }
            if (item.getWrapContentWidth() != 0) {
                // Wrap Content Width.
                width = item.getWrapContentWidth();
            }
            if (nameView != null) {
                if (item.getWrapContentWidthTextView() == 0 && nameView.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
                    // Update Name Text View Wrap Content Width.
                    item.setWrapContentWidthTextView(nameView.getMeasuredWidth());
                }
                if (item.getWrapContentWidth() != 0) {
                    // Wrap Content Width TextView.
                    showTextWinth = item.getWrapContentWidthTextView();
                }
            }
        	switch(item.getCoordPos())
        	{
	        	// Left-anchored: clamp at 0, and on right overflow either swap or narrow to the
	        	// remaining space. Example: layout 1080, l 800, width 400 gives 1200 > 1080, so
	        	// showWidth becomes 280.
	        	case left:
	        	{
                    if (l < 0) {
                        l = 0;
                        showWidth = width;
                    }
	        		if (l + width> getWidth())
	        		{
	        			if(!swapWhenMoveEceed(tagview,item,l,r))
	        			{
		        			showWidth = getWidth()-l;
	        				v.getLayoutParams().width =showWidth;
	                		Log.i(TAG, " change showWidth="+showWidth);
	        			}
	        			else
	        			{
	        				return;
	        			}
	        		}
	        		else
	        		{
	        			// Restored to WRAP_CONTENT once the tag fits again, which undoes an
	        			// earlier narrowing.
	        			v.getLayoutParams().width =LayoutParams.WRAP_CONTENT;
	        		}
	        		 
	        	}
	        	break;
	        	// Right-anchored: the right edge r follows the finger. Past the right bound the
	        	// full width is pinned against it. Past the left bound the tag is narrowed to r,
	        	// and the name text shrinks by the same amount. Example: r 300, width 400 gives
	        	// showWidth 300 and text 100 narrower.
	        	case right:
	        	{
	        		if (r > getWidth())
	        		{
                        showWidth = width;
	        			l = getWidth() - showWidth;
	        		}
	        		else if ((r - width) < 0)
	        		{
	        			if(!swapWhenMoveEceed(tagview,item,l,r))
	        			{
		        			l = 0;
                            showWidth = r;
                            showTextWinth = showTextWinth - (width - showWidth);
	        				v.getLayoutParams().width =showWidth;
	        				nameView.getLayoutParams().width=showTextWinth;
	        			}
	        			else
	        			{
	        				return;
	        			}
	        		}
	                else
	                {
	        			v.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
	        			nameView.getLayoutParams().width=LayoutParams.WRAP_CONTENT;
	                    l = r - width;
	                }
	        	}
	        	break;
        	}
		}
 


		// Top is clamped first, then the bottom is pulled back inside the layout height.
		if (t < 0)
		{
			t = 0;
		}
		int b = t + height;
		if (b > getHeight())
		{
			t = getHeight() - height;
		}

        // Lays the view out at once so it follows the finger before the next layout pass.
        v.layout(l, t, l + showWidth, t + height);
        
		// re-layout shortly after the move
		v.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				requestLayout();
			}
		}, 200);
	}

	/**
	 * Acts only in edit mode during an active drag, and uses local coordinates to match the
	 * offsets taken at touch-down.
	 */
	private void onTouchMove(MotionEvent e)
	{
		if (this.bEditMode)
		{
			if (bDraging)
			{
				if (hasDraggedView())
				{
					this.preTouchX = (int) e.getX();
					this.preTouchY = (int) e.getY();
					invalidate();

					moveDraggedView(this.draggedView, this.preTouchX, this.preTouchY);
				}
			}
		}
	}

	/**
	 * Hands this layout's screen location to the TagView so it can store the view's position into
	 * its item.
	 */
	private void updateViewPosition(View v)
	{
		int pos[] = new int[2];
		this.getLocationOnScreen(pos);
		TagView tagview = getTagView(v);
		if (null != tagview)
		{
			tagview.refreshItemPosition(pos);
		}
	}

	/**
	 * Runs SINGLE_TAP_TIME after a qualifying touch-up unless a double tap removes it first; it
	 * also cancels a pending auto-hide before notifying the listener.
	 */
	private Runnable singleClickRunnable=new Runnable()
	{
		
		@Override
		public void run()
		{
			removeCallbacks(disapearRunnable);
			if (onSingleClickListener != null)
			{
				onSingleClickListener.onClick(clickeddView);
			}
			
		}
	};
	
	private View clickeddView=null;
	/**
	 * A touch-up within 200 ms of the recorded down counts as a single tap. On the empty area the
	 * position is clamped 150 px inside each edge and made relative. Example: width 1080, x 1000
	 * is clamped to 930, giving 0.861 and side right.
	 */
	private void onTouchUp(MotionEvent e)
	{
		long nowUp=System.currentTimeMillis();
		if(nowUp-lastDown<SINGLE_TAP_TIME)
		{
			Log.i(TAG, "single tap event");
			if(onSingleClickListener!=null)
			{
				// the touch-up may land outside the tag view, so the view hit on touch-down gets the click
				if (draggedView != null)
				{
					clickeddView=draggedView;
					postDelayed(singleClickRunnable, SINGLE_TAP_TIME);
				}
				else
				{
					float x = e.getX();
					float y = e.getY();
					
					if (x < EXCEED_MARGIN)
					{
						x = EXCEED_MARGIN;
					}
					if (y < EXCEED_MARGIN)
					{
						y = EXCEED_MARGIN;
					}
					if (x > (getWidth() - EXCEED_MARGIN))
					{
						x = getWidth() - EXCEED_MARGIN;
					}
					if (y > (getHeight() - EXCEED_MARGIN))
					{
						y = getHeight() - EXCEED_MARGIN;
					}
					lastClickX_Relative = x / getWidth();
					lastClickY_Relative = y / getHeight();
					lastClickCoordPos=lastClickX_Relative>0.5?TagItem.TagCoordPos.right:TagItem.TagCoordPos.left;
					clickeddView=this;
					postDelayed(singleClickRunnable, SINGLE_TAP_TIME);
					Log.i(TAG, "single tap pos x="+lastClickX_Relative+" , y="+lastClickY_Relative+", left or right="+lastClickCoordPos);	
				}
			}
		}

		// Runs on every touch-up with a hit view, even without a move, so the item position is
		// always refreshed.
		if (this.draggedView != null)
		{
			updateViewPosition(this.draggedView);
		}
		bDraging = false; 
	}

	public boolean onTouch(View v, MotionEvent e)
	{
		final int action = e.getAction();
		// ACTION_MASK strips the pointer index; actions other than down, up and move, including
		// cancel, are ignored.
		switch (action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				onTouchDown(e);
			break;

			case MotionEvent.ACTION_UP:
				onTouchUp(e);
				break;

			case MotionEvent.ACTION_MOVE:
				{
					onTouchMove(e);
				}
			break;
		}
		// the event is always consumed
		return true;
	}

	private boolean hasDraggedView()
	{
		return this.draggedView != null;
	}

	/**
	 * Only stores the listener; single clicks are raised from the tap timing in onTouchUp, not by
	 * the view's normal click handling.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener onClick)
	{
		this.onSingleClickListener = onClick;
	}
	
	public void setOnDoubleTapListener(View.OnClickListener dt)
	{
		this.onDoubleTapListener = dt;
	}

	int mLeftWidth;

	int mRightWidth;

	/**
	 * Adds gravity and a left/middle/right position, read from the CustomLayoutLP styleable;
	 * position defaults to middle.
	 */
	public static class LayoutParams extends MarginLayoutParams
	{

		public int gravity = Gravity.TOP | Gravity.START;

		public static int POSITION_MIDDLE = 0;

		public static int POSITION_LEFT = 1;

		public static int POSITION_RIGHT = 2;

		public int position = POSITION_MIDDLE;

		public LayoutParams(Context c, AttributeSet attrs)
		{
			super(c, attrs);
			// 引入需要处理的属性集
			TypedArray a = c.obtainStyledAttributes(attrs,
					R.styleable.CustomLayoutLP);
			// Read by index 0 and 1, so these follow the attribute order declared in the
			// CustomLayoutLP styleable.
			gravity = a.getInt(0,
					gravity);
			position = a.getInt(1,
					position);
			// The TypedArray must be recycled once its values are read.
			a.recycle();
		}

		public LayoutParams(int width, int height)
		{
			super(width, height);
		}

		public LayoutParams(android.view.ViewGroup.LayoutParams source)
		{
			super(source);
		}
	}

	/**
	 * Measures every non-GONE child with its margins, which gives the children the measured sizes
	 * that moveDraggedView uses, and fills mLeftWidth and mRightWidth.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

		int maxSize = sizeWidth;
		int count = getChildCount();

		mLeftWidth = 0;
		mRightWidth = 0;
		int maxHeight = 0;

		int maxWidth = 0;
		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() != GONE)
			{
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
				// The cast holds because checkLayoutParams makes addView convert any other params
				// through generateLayoutParams.
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (lp.position == LayoutParams.POSITION_LEFT)
				{
					mLeftWidth += Math.max(
							maxWidth,
							child.getMeasuredWidth()
									+ lp.leftMargin + lp.rightMargin);
				}
				else if (lp.position == LayoutParams.POSITION_RIGHT)
				{
					mRightWidth += Math.max(
							maxWidth,
							child.getMeasuredWidth()
									+ lp.leftMargin + lp.rightMargin);
				}
				else
				{
					maxWidth = Math.max(
							maxWidth,
							child.getMeasuredWidth()
									+ lp.leftMargin + lp.rightMargin);
				}
				maxHeight = Math.max(
						maxHeight, child.getMeasuredHeight()
								+ lp.topMargin + lp.bottomMargin);
			}
		}

		// 计算占用的实际空间
		maxWidth += mLeftWidth + mRightWidth;
		// 考虑最小值
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

		maxHeight = Math.max(maxHeight, maxSize);
		maxWidth = Math.max(maxWidth, maxSize);
		// the layout is always a square as wide as the parent
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY));
	}

	/**
	 * Does not position children itself: each tag's first pass sets the item range to the measured
	 * size and runs initLayout, and later passes call reLayout. Children without a TagView are
	 * skipped.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int count = super.getChildCount();
		View child = null;

		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
 
		for (int i = 0; i < count; i++)
		{
			child = getChildAt(i);
			if (child.getVisibility() != GONE)
			{
				TagView tagview = getTagView(child);
				if(tagview!=null)
				{
					if(!tagview.isOnLayoutDone())
					{
						tagview.getItem().setRange(getMeasuredWidth(), getMeasuredHeight());
						tagview.initLayout(tagview.getItem());
						tagview.setOnLayoutDone(true);
					}
					else
					{
						tagview.reLayout(tagview.getItem(),this);
					}
				}
			}
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * Children added without params fill the layout.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p)
	{
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p)
	{
		return p instanceof LayoutParams;
	}

	/**
	 * Each element of "list" becomes a tag added without animation. A missing or empty list clears
	 * bShowTags; a non-empty list leaves it as updateView set it. A non-object element throws,
	 * keeping the tags added before it.
	 */
	@Override
	public void convert(JSONObject data) throws JSONException{
        JSONArray list = data.optJSONArray("list");
        if(list!=null&&list.length()>0){
            for(int i=0;i<list.length();i++){
                TagItem item=new TagItem();
                item.convert(list.getJSONObject(i));
                this.addTagItem(item, false);
            }
        }
        else
        {
        	bShowTags=false;
        }
    }
	
    /**
     * Serializes every tag except unkonwen ones and returns null when none qualify. An exception
     * in the loop is printed, and the items put before it are still returned.
     */
    @Override
    public JSONObject reconvert() throws JSONException{
    	JSONArray array=null;
    	JSONObject data=null;
    	boolean bHasTag=false;
    	
        try
        {
        	array = new JSONArray();
        	
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                View child=getChildAt(i);
                TagView tv=getTagView(child);
                if(tv!=null)
                {
                	TagItem item=tv.getItem(); 
                    if(item.getType()!=TagItem.TagType.unkonwen){
                        JSONObject json=item.reconvert();
                        array.put(json);
                        
                        bHasTag=true;
                    }
                }
            }
        }
        catch (Exception e)
        {
			e.printStackTrace();
		}
        if(bHasTag)
        {
        	data = new JSONObject();
        	data.put("list",array);
        }
        return data;
    }
    
    
    private void disappearAnimation(View v)
    {
    	Animation appearAnimation=AnimationUtils.loadAnimation(mContext, R.anim.fadeout);
    	// Any running animation is cleared before the fade starts.
    	v.clearAnimation();
    	v.startAnimation(appearAnimation); 
    }
    
    private void appearAnimation(View v)
    {
    	//显示
    	Animation disappearAnimation=AnimationUtils.loadAnimation(mContext, R.anim.fadein);
    	v.clearAnimation();
    	v.startAnimation(disappearAnimation); 
    }
    
    /**
     * Null views and views without a TagView are ignored.
     */
    public  void showAndRunItemAnimation(View v)
    {

		if(v!=null)
		{
			TagView tagview= getTagView(v);
			if(tagview!=null)
			{
				tagview.showItemAndAnimation();
			}
		}
    }
    
    public  void hideAndCleanItemAnimation(View v)
    {
    	if(v!=null)
    	{
    		TagView tagview= getTagView(v);
    		if(tagview!=null)
    		{
    			tagview.hideItemAndClearAnimation();
    		}
    	} 
    }
    
    /**
     * Does nothing in edit mode; the loop stops at the first null child.
     */
    public void showTagsWithAnimation(boolean bAnimation)
	{
		if(!this.bEditMode)
		{
			int count = this.getChildCount();// view的个数
			for (int i = 0; i< count; i++)
			{
				View child=this.getChildAt(i);
				if(child==null)
				{
					break;
				}
				showAndRunItemAnimation(child);
				if(bAnimation)
				{
					appearAnimation(child);
				}
			}
			bIsShowing=true;
		}
	}
    
    public void hideTagsWithAnimation(boolean bAnimation)
	{
		if(!this.bEditMode)
		{
			int count = this.getChildCount();// view的个数
			for (int i = 0; i< count; i++)
			{
				View child=this.getChildAt(i);
				if(child==null)
				{
					break;
				}
				hideAndCleanItemAnimation(child);
				if(bAnimation)
				{
					disappearAnimation(child);
				}
			}
			bIsShowing=false;
		}
	}
    
    /**
     * Toggles each child by its own visibility, so mixed children can flip in opposite directions;
     * bIsShowing ends up matching the last child handled.
     */
    public void showHideTagsWithAnimation(boolean bAnimation)
	{
		if(!this.bEditMode)
		{
			this.removeCallbacks(disapearRunnable);
			
			int count = this.getChildCount();// view的个数
			for (int i = 0; i< count; i++)
			{
				View child=this.getChildAt(i);
				if(child==null)
				{
					return;
				}

				if(child.getVisibility()==View.VISIBLE)
				{
					hideAndCleanItemAnimation(child);
					if(bAnimation)
					{
						disappearAnimation(child); 
					}
					
					 bIsShowing=false;
					
				}
				else
				{
					 
					showAndRunItemAnimation(child);
					if(bAnimation)
					{
						appearAnimation(child); 
					} 
					bIsShowing=true;
				}
				Log.i(TAG, "view:"+child.toString());
			}
		}
	}
    
    public float getLastClickX()
    {
    	return this.lastClickX_Relative;
    }
    
    public float getLastClickY()
    {
    	return this.lastClickY_Relative;
    }
    
    public TagItem.TagCoordPos getLastClickCoordPos()
    {
    	return this.lastClickCoordPos;
    }

    /**
     * Set by updateView and convert; read through needShowTagPoints.
     */
    boolean bShowTags=false;
  
    public boolean needShowTagPoints()
    {
    	return bShowTags;
    }
    
    /**
     * INVISIBLE keeps the layer's layout space while hiding it.
     */
    public void doNotShow()
    {
    	removeChildViews();
		setVisibility(View.INVISIBLE);
    }
    
    /**
     * Canceled by updateView, the show/restore calls, showHideTagsWithAnimation and the
     * single-click runnable.
     */
    private Runnable disapearRunnable=new Runnable()
    {
		public void run()
		{
			hideTagsWithAnimation(true);
		}
	};
	
	private void autoDisapearAfterOneSecond()
	{
		// The auto-hide runs 4000 ms after posting.
		postDelayed(disapearRunnable,4000);
	}
    
    // loads the tag points of the given stream item
    public boolean updateView(V2StreamItemDS item)
    {
    	// Cancels any pending auto-hide and resets the flags before parsing. bShowTags is set true
    	// ahead of convert so a non-empty list keeps it true; a parse error or missing data clears
    	// it.
    	this.removeCallbacks(disapearRunnable);
		
		initStatus();
		if (item != null && !TextUtils.isEmpty(item.sTagPoints))
		{
			bShowTags=true;
			String json=item.sTagPoints;
			try
			{
				JSONObject jo = new JSONObject(json);
				convert(jo);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				bShowTags=false;
			}
		}
		else
		{
			bShowTags=false;
		}
		return bShowTags;
	}
    
    public void removeAutoDisapearCallbacks()
    {
    	this.removeCallbacks(disapearRunnable);
    }
    
    /**
     * The layer is enabled by default only when hosted in V2StreamDetailActivity, and the bitmap
     * flag is cleared, so setBitmapLoaded(true) must follow before anything shows.
     */
    private void initStatus()
    {
    	bEnable=false;
    	if(getContext() instanceof V2StreamDetailActivity)
		{
			bEnable=true;
		}
		bBitmapLoaded=false;
		bShowTags=false;
    }
    
    public void setTagLayerEnable(boolean benable)
    {
    	this.bEnable=benable;
    }
    
    public boolean isTagLayerEnable()
    {
    	return bEnable;
    }
    
    public void setBitmapLoaded(boolean bloaded)
    {
    	this.bBitmapLoaded=bloaded;
    }
    
    public boolean isBitmapLoaded()
    {
    	return bBitmapLoaded;
    }
    
    /**
     * With all three gates true it shows the tags without animation unless already showing,
     * optionally schedules the auto-hide, and clears mNeedShow; otherwise it hides the tags and
     * the layer.
     */
    public void showTagStatus(boolean bAutoDispear)
    {
    	this.removeCallbacks(disapearRunnable);
    	if(needShowTagPoints()&&isBitmapLoaded()&&isTagLayerEnable())
		{
			this.setVisibility(View.VISIBLE);
			if(!bIsShowing)
			{
				showTagsWithAnimation(false);
			}
			if (bAutoDispear)
			{
				autoDisapearAfterOneSecond();
			}
			bIsShowing=true;
			setNeedShow(false);
		}
		else
		{
			if(bIsShowing)
			{
				hideTagsWithAnimation(false); 
			}
			this.setVisibility(View.INVISIBLE);  
			bIsShowing=false;
		}
    }
    private boolean mNeedShow=false;
    public void setNeedShow(boolean value)
    {
    	mNeedShow=value;
    }

    /**
     * Unlike showTagStatus, it uses mNeedShow: when false it hides the tags but leaves the layer
     * visible. showTagStatus clears mNeedShow, so a restore after it hides the tags unless
     * setNeedShow(true) is called in between.
     */
    public void restoreTagStatus(boolean bAutoDispear)
    {
    	Logger.verbose(TAG,"restoreTagStatus");
    	this.removeCallbacks(disapearRunnable);
    	if(needShowTagPoints()&&isBitmapLoaded()&&isTagLayerEnable())
		{
			this.setVisibility(View.VISIBLE);
			if(mNeedShow)
			{
				showTagsWithAnimation(false);
				if (bAutoDispear)
				{
					autoDisapearAfterOneSecond();
				}
				setNeedShow(false);
			}
			else
			{
				hideTagsWithAnimation(false); 
			}
		}
		else
		{
			hideTagsWithAnimation(false); 
			this.setVisibility(View.INVISIBLE);  
		} 
    }
	 
	 
}
