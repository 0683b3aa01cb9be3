/*
 * Shows a user's avatar inside a photo frame with an optional star badge, built from one of
 * several layouts chosen by a style number. The outer view holds a single view holder, which
 * initView creates from mStyle and mFragment and adds as the only child. Every public update call
 * is forwarded to that holder, which binds a User, a user id or a bare image to the head image and
 * star icon. It keeps the user or id as the root view's tag so a click can open that user's home
 * page, gated by bEnableJumpToHomepage.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.library.standard.User;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ImageManager;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.user.UserHomePageActivity;

public class CustomViewUserHead extends RelativeLayout {
    private static final String TAG = CustomViewUserHead.class.getSimpleName();
    /**
     * Style values stored in mStyle and switched on by initView; any other value falls back to the
     * same layout and star drawables as STYLE_PHOTO_FRAME_EVENT_LIST.
     */
    public static final int STYLE_PHOTO_FRAME_EVENT_LIST = 1;
    public static final int STYLE_PHOTO_FRAME_BLACK_LIST = 2;
    public static final int STYLE_PHOTO_FRAME_WHITE_LIST = 3;
    public static final int STYLE_PHOTO_FRAME_HOMEPAGE = 4;
    public static final int STYLE_PHOTO_FRAME_SETTINGS = 5;
    public static final int STYLE_PHOTO_FRAME_MAIN_LEFT_HEAD = 6;
    public static final int STYLE_PHOTO_FRAME_MAIN_LEFT_VISITORS = 7;
    public static final int STYLE_PHOTO_FRAME_STREAM_COMMENT = 8;
    public static final int STYLE_PHOTO_FRAME_NOTICE = 9;
    public static final int STYLE_PHOTO_FRAME_AUTO = 10;
    public static final int STYLE_PHOTO_FRAME_TRANSPARENT = 11;
    
    /**
     * Read by the holder's initView when it sets up the star layout, so a value set before
     * setStyle decides the initial star visibility; setIsShowStar also updates an existing holder.
     */
    private boolean bIsShowStar;
    /**
     * Gates both performClick delegation and the holder's onClick. Only the attribute constructors
     * set it to true, so a head built with the one-argument constructor starts with it false until
     * enableJumpToHomePage is called.
     */
    private boolean bEnableJumpToHomepage;
    private int mStyle = STYLE_PHOTO_FRAME_EVENT_LIST;
    private UserHeadLayoutViewHolder mViewHolder;
    /**
     * Handed to the holder when it is created, so a new fragment only takes effect through
     * setStyle; it is null when setStyle(int) is used.
     */
    private Fragment mFragment;

    /**
     * Attribute values must be read before init() builds the holder, because initView picks the
     * layout from mStyle and the star visibility from bIsShowStar.
     */
    public CustomViewUserHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        init();
    }

    public CustomViewUserHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        init();
    }

    /**
     * Builds no holder, so mViewHolder stays null and the update and enable methods cannot be used
     * until setStyle is called, as CustomViewVisitors does right after construction.
     */
    public CustomViewUserHead(Context context) {
        super(context);
    }

    /**
     * Rebuilds the holder from scratch and replaces the current child, so images, star and tag
     * bound earlier are lost and must be set again.
     */
    public void setStyle(int style, Fragment fragment){
        this.mStyle = style;
        mFragment = fragment;
        initView();
    }
    
    public void setStyle(int style){
        setStyle(style, null);
    }

    public boolean isShowStar() {
        return bIsShowStar;
    }

    /**
     * Stores the flag even when no holder exists yet, so the next initView applies it.
     */
    public void setIsShowStar(boolean value) {
        bIsShowStar = value;
        if (mViewHolder != null) {
            mViewHolder.mStarIconLayout.setVisibility(bIsShowStar ? View.VISIBLE : View.GONE);
        }
    }

    private void init(Context context, AttributeSet attrs){
        // Index 0 of the styleable is read as the style and index 1 as the star flag, defaulting
        // to STYLE_PHOTO_FRAME_EVENT_LIST and true. If reading throws, the fields keep what they
        // already had, and the TypedArray is recycled in every case.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomViewUserHead, 0, 0);
        try {
            mStyle = a.getInteger(0, STYLE_PHOTO_FRAME_EVENT_LIST);
            bIsShowStar = a.getBoolean(1, true);
        } catch (Exception e) {
            //do nothing
        } finally {
            a.recycle();
        }
    }

    private void init() {
        bEnableJumpToHomepage = true;
        initView();
    }
    
    /**
     * HOMEPAGE, NOTICE and TRANSPARENT use the corner holder, which masks the head image with a
     * shape bitmap; the rest use the plain holder. All cases except the event list and default
     * share the style-one star drawables.
     */
    private void initView(){
        switch (mStyle) {
        case STYLE_PHOTO_FRAME_EVENT_LIST :
            mViewHolder = new UserHeadLayoutViewHolder(getContext(), R.layout.seven_user_head_layout_normal, mFragment, 
                    R.drawable.seven_user_head_yellow_sta,
                    R.drawable.seven_user_head_red_star,
                    R.drawable.seven_user_head_blue_sta);
            break;
        case STYLE_PHOTO_FRAME_BLACK_LIST :
            mViewHolder = new UserHeadLayoutViewHolder(getContext(), R.layout.seven_user_head_layout_black_list, mFragment,
                    R.drawable.seven_pserson_star_yellow_style_one,
                    R.drawable.seven_pserson_star_red_style_one,
                    R.drawable.seven_pserson_star_blue_style_one);
            break;
        case STYLE_PHOTO_FRAME_WHITE_LIST :
            mViewHolder = new UserHeadLayoutViewHolder(getContext(), R.layout.seven_user_head_layout_white_list, mFragment,
                    R.drawable.seven_pserson_star_yellow_style_one,
                    R.drawable.seven_pserson_star_red_style_one,
                    R.drawable.seven_pserson_star_blue_style_one);
            break;
        case STYLE_PHOTO_FRAME_HOMEPAGE :
            mViewHolder = new UserHeadSelfCornerLayoutViewHolder(R.drawable.seven_pserson_shape_icon_style_two, getContext(), mFragment, R.layout.seven_user_head_layout_homepage, 
                    R.drawable.seven_pserson_star_yellow_style_one,
                    R.drawable.seven_pserson_star_red_style_one,
                    R.drawable.seven_pserson_star_blue_style_one);
            break;
        case STYLE_PHOTO_FRAME_SETTINGS :
            mViewHolder = new UserHeadLayoutViewHolder(getContext(), R.layout.seven_user_head_layout_settings, mFragment,
                    R.drawable.seven_pserson_star_yellow_style_one,
                    R.drawable.seven_pserson_star_red_style_one,
                    R.drawable.seven_pserson_star_blue_style_one);
            break;
        case STYLE_PHOTO_FRAME_MAIN_LEFT_HEAD :
            mViewHolder = new UserHeadLayoutViewHolder(getContext(), R.layout.seven_user_head_layout_main_left_head, mFragment,
                    R.drawable.seven_pserson_star_yellow_style_one,
                    R.drawable.seven_pserson_star_red_style_one,
                    R.drawable.seven_pserson_star_blue_style_one);
            break;
        case STYLE_PHOTO_FRAME_MAIN_LEFT_VISITORS :
            mViewHolder = new UserHeadLayoutViewHolder(getContext(), R.layout.seven_user_head_layout_main_left_visitors, mFragment,
                    R.drawable.seven_pserson_star_yellow_style_one,
                    R.drawable.seven_pserson_star_red_style_one,
                    R.drawable.seven_pserson_star_blue_style_one);
            break;
        case STYLE_PHOTO_FRAME_STREAM_COMMENT :
            mViewHolder = new UserHeadLayoutViewHolder(getContext(), R.layout.seven_user_head_layout_event_list_comment, mFragment, 
                    R.drawable.seven_pserson_star_yellow_style_one,
                    R.drawable.seven_pserson_star_red_style_one,
                    R.drawable.seven_pserson_star_blue_style_one);
            break;
        case STYLE_PHOTO_FRAME_NOTICE :
            mViewHolder = new UserHeadSelfCornerLayoutViewHolder(R.drawable.seven_pserson_shape_icon_style_two, getContext(), mFragment, R.layout.seven_user_head_layout_notice, 
                    R.drawable.seven_pserson_star_yellow_style_one,
                    R.drawable.seven_pserson_star_red_style_one,
                    R.drawable.seven_pserson_star_blue_style_one);
            break;
        case STYLE_PHOTO_FRAME_AUTO :
            mViewHolder = new UserHeadLayoutViewHolder(getContext(), R.layout.seven_user_head_layout_nearby_people, mFragment, 
                    R.drawable.seven_pserson_star_yellow_style_one,
                    R.drawable.seven_pserson_star_red_style_one,
                    R.drawable.seven_pserson_star_blue_style_one);
            break;
        case STYLE_PHOTO_FRAME_TRANSPARENT :
            mViewHolder = new UserHeadSelfCornerLayoutViewHolder(R.drawable.seven_pserson_shape_icon_style_two, getContext(), mFragment, R.layout.seven_user_head_layout_transparent_list, 
                    R.drawable.seven_pserson_star_yellow_style_one,
                    R.drawable.seven_pserson_star_red_style_one,
                    R.drawable.seven_pserson_star_blue_style_one);
            break;
        default :
            mViewHolder = new UserHeadLayoutViewHolder(getContext(), R.layout.seven_user_head_layout_normal, mFragment, 
                    R.drawable.seven_user_head_yellow_sta,
                    R.drawable.seven_user_head_red_star,
                    R.drawable.seven_user_head_blue_sta);
            break;
        }
        
        // Removing first keeps exactly one holder root as the child when setStyle is called again.
        this.removeAllViews();
        this.addView(mViewHolder.getRootView());
    }
    
    public ImageView getUserHeadImageView(){
        return mViewHolder.mHeadImageView;
    }
    
    public UserHeadLayoutViewHolder getViewHolder(){
        return mViewHolder;
    }
    
    /**
     * With jumping enabled and a holder root present, the click is re-dispatched to the root view,
     * whose listener is the holder's onClick; otherwise the layout's own click handling runs.
     */
    @Override
    public boolean performClick() {
        return bEnableJumpToHomepage && (mViewHolder != null  
                && mViewHolder.getRootView() != null)
                ? mViewHolder.getRootView().performClick() : super.performClick();
    }
    
    /**
     * A null user is ignored; otherwise mViewHolder must already exist.
     */
    public void updateView(User user){
        if (user != null) {
            mViewHolder.updateView(user);
        }
    }
    
    /**
     * Also toggles the root's clickability, so a disabled head's root stops acting as a click
     * target; like the other forwarding methods, it needs a holder.
     */
    public void enableJumpToHomePage(boolean isEnable){
        bEnableJumpToHomepage = isEnable;
        mViewHolder.getRootView().setClickable(isEnable);
    }
    
    /**
     * Resource ids of zero or less are ignored, as is a call before any holder exists.
     */
    public void setPhotoFrame(int res){
        if (mViewHolder != null && res > 0) {
            mViewHolder.mPhotoFrameLayout.setBackgroundResource(res);
        }  
    }

    /**
     * Shows a ready bitmap instead of downloading, and tags the root with the id so a click opens
     * that user's page by id.
     */
    public void updateMyHeadView(String userId, Bitmap b){
        mViewHolder.updateMyHeadView(userId, b);
    }

    public void updateView(String userId, String thumbnail, String star){
        mViewHolder.updateView(userId, thumbnail, star);
    }

    public void updateStarView(String star){
        mViewHolder.updateStarView(star);
    }

    /**
     * Leaves the root's tag unchanged, so a click still uses whatever user or id was bound before,
     * or does nothing if none was.
     */
    public void updateView(String thumbUrl){
        mViewHolder.updateView(thumbUrl);
    }
    
    public void updateView(int res) {
        mViewHolder.updateView(res);
    }
    
    /**
     * Binds the views found in the style's layout. The three star drawables are kept in mResIds in
     * the order given and passed with the star value to AndroidUtil.setStarImage.
     */
    private class UserHeadLayoutViewHolder extends ViewHolderBaseClass implements View.OnClickListener {

        protected ImageView mHeadImageView;
        private ImageView mStarIcon;
        private View mStarIconLayout;
        public RelativeLayout mPhotoFrameLayout;
        private int[] mResIds;
        public UserHeadLayoutViewHolder(Context context, int layoutIdRes, Fragment fragment, int res1, int res2, int res3) {
            super(context, layoutIdRes, fragment);
            // Assigned after the super call, so nothing that runs inside the superclass
            // constructor can see mResIds yet.
            mResIds = new int[]{res1, res2, res3};
        }

        @Override
        public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData,
                Object... params) {
            mHeadImageView = (ImageView) getRootView().findViewById(R.id.seven_user_head_layout_head_imageview);
            mPhotoFrameLayout = (RelativeLayout) getRootView().findViewById(R.id.seven_user_head_layout_photoframe_layout);
            mStarIcon = (ImageView) getRootView().findViewById(R.id.seven_user_head_layout_star_icon);
            mStarIconLayout = getRootView().findViewById(R.id.seven_user_head_layout_star_icon_layout);
            // Star visibility is copied from the outer view's bIsShowStar at this moment.
            mStarIconLayout.setVisibility(bIsShowStar ? View.VISIBLE : View.GONE);
            // Makes the root clickable with this holder as its listener, which both performClick
            // and onClick depend on.
            getRootView().setClickable(true);
            getRootView().setOnClickListener(this);
        }

        public void updateView(User user) {
            if (user != null) {
                // An empty thumbnail URL skips the download and leaves the previous image; the
                // star icon and tag are updated either way.
                if (!TextUtils.isEmpty(user.getThumbnailUrl())) {
                    ImageManager.getInstance().download(0, 
                            false, user.getThumbnailUrl(), mHeadImageView, null, R.drawable.seven_defualt_user_head);
                }
                AndroidUtil.setStarImage(mStarIcon, user.getStarType(), mResIds);
                // Tagging the root with the whole User lets onClick pass the object itself to the
                // home page.
                getRootView().setTag(user);
            }
        }

        public void updateStarView(String star){
            AndroidUtil.setStarImage(mStarIcon, star, mResIds);
        }

        public void updateMyHeadView(String userId, Bitmap b){
            mHeadImageView.setImageBitmap(b);
            getRootView().setTag(userId);
        }

        /**
         * Tags the root with the plain id, so onClick opens the home page by id rather than by
         * User object.
         */
        public void updateView(String userId, String thumbnail, String star){
            if (!TextUtils.isEmpty(thumbnail)) {
                ImageManager.getInstance().download(0, 
                        false, thumbnail, mHeadImageView, null, R.drawable.seven_defualt_user_head);
            }

            ImageManager.getInstance().download(0, false, thumbnail, mHeadImageView);

            AndroidUtil.setStarImage(mStarIcon, star, mResIds);
            getRootView().setTag(userId);
        }

        public void updateView(String thumbUrl) {
            if (!TextUtils.isEmpty(thumbUrl)) {
                ImageManager.getInstance().download(0, 
                        false, thumbUrl, mHeadImageView, null, R.drawable.seven_defualt_user_head);
            }
            
        }

        /**
         * Resource ids of zero or less keep the current image.
         */
        public void updateView(int res) {
            if (res > 0) {
                mHeadImageView.setImageResource(res);
            }
        }
        
        /**
         * Does nothing when jumping is disabled, or when the tag is neither a User nor a non-empty
         * String. A User tag goes in as the user argument and a String tag as the id argument.
         */
        @Override
        public void onClick(View v) {
            if (bEnableJumpToHomepage) {
                if (v.getTag() instanceof User) {
                    UserHomePageActivity.jumpToThis(getActivity(), getFragment(), (User)v.getTag(), null, null);
                } else if (v.getTag() instanceof String && !TextUtils.isEmpty((String)v.getTag())) {
                    UserHomePageActivity.jumpToThis(getActivity(), getFragment(), null, (String)v.getTag(), null);
                }
            }
        }
    }
    
    /**
     * Casts the inherited head image to HeadImageView and gives it the shape bitmap from shapeRes.
     * This relies on mHeadImageView being assigned by the time the super constructor returns, and
     * on the layout using a HeadImageView for that id.
     */
    public class UserHeadSelfCornerLayoutViewHolder extends UserHeadLayoutViewHolder {

        private HeadImageView mImage;

        public UserHeadSelfCornerLayoutViewHolder(int shapeRes, Context context, Fragment fragment,
                int layoutIdRes, int res1, int res2, int res3) {
            super(context, layoutIdRes, fragment, res1, res2, res3);
            
            mImage = (HeadImageView) mHeadImageView;
            mImage.setDstBitmap(ImageManager.getInstance().getDrawableResourceBitmap(shapeRes));
        }

        @Override
        public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
            super.initView(dataProvider, pageData, params);
            
        }
        
    }
    
}
