/*
 * Binds one stream item to a feed or detail row: an author header with location and ad badge, a
 * picture with tag points or a video, an optional voice clip, up to three inline comments with
 * links to more comments, and buttons for comment, praise, share and a more menu. initView has to
 * run first; it looks up the views, registers this holder as their click listener, builds three
 * EventCommentViewHolder rows and hides the root. updateView then fills every section from the
 * data and shows the root. Bound views carry the stream item or comment as their tag, and onClick
 * switches on the view id, reads that tag and opens a screen, shows a dialog or calls
 * V2StreamInteractionModel. The host fragment's type selects the voice download type, the video
 * download helper and the transaction object that performs deletions.
 */
package com.zalrano.view.event;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.MyProgressBar;
import com.zalrano.library.standard.User;
import com.zalrano.library.standard.V2Advertisment;
import com.zalrano.library.standard.V2Comment;
import com.zalrano.library.standard.V2MessageRemindPraiseDS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.msgservice.NotificationJumpHelper;
import com.zalrano.oldmodel.V2StreamInteractionModel;
import com.zalrano.program.speeder.inject.InjectView;
import com.zalrano.tagpoint.TagItem;
import com.zalrano.tagpoint.TagLayout;
import com.zalrano.tagpoint.TagView;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.DisplayHelper;
import com.zalrano.util.ImageManager;
import com.zalrano.util.JumperUtil;
import com.zalrano.util.LinkEnabledTextView;
import com.zalrano.util.Logger;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.TimeUtil;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.video.play.MediaPlaySingleInstance;
import com.zalrano.video.view.MyVideoView;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomImageViewForEventList;
import com.zalrano.view.customview.CustomToastPraise;
import com.zalrano.view.customview.CustomViewAudioButton;
import com.zalrano.view.customview.CustomViewEventLabelContainer;
import com.zalrano.view.customview.CustomViewFrontsAveTextView;
import com.zalrano.view.customview.CustomViewUserHead;
import com.zalrano.view.pictures.NearPhotoActivity;
import com.zalrano.view.pictures.ReportActivity;
import com.zalrano.view.pictures.SavePictureActivity;
import com.zalrano.view.pictures.StreamDetailForwadActivity;
import com.zalrano.view.pictures.V2StreamDetailActivity;
import com.zalrano.view.pictures.V2StreamDetailFragment;
import com.zalrano.view.pictures.comment.EditPostCommentListActivity;
import com.zalrano.view.pictures.comment.SinaCommentsList;
import com.zalrano.view.user.UserHomePageActivity;
import com.zalrano.view.user.UserHomePageFragment;
import com.zalrano.voice.VoiceDownloadHelper;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;

import org.json.JSONException;

public class EventItemViewHolder extends ViewHolderBaseClass implements
		OnClickListener {

	/**
	 * Number of inline comment rows. updateViewEventComment indexes mEventCommentViewHolder from 0
	 * up to this value minus one, so it must not exceed the three rows built in initView.
	 */
	private static final int MAX_COMMENT_COUNT = 3;
	private static final int SMALL_SHOW_WIDTH = 240;
	/**
	 * Screen width in pixels minus 23 dp converted to pixels by DisplayHelper.
	 */
	private static final int BIG_SHOW_WIDTH = (int) DisplayHelper.DISPLAY_WIDTH
            - DisplayHelper.convertDipToPiex(23);
	
	/**
	 * Replaced in initView by the helper passed as the first extra parameter. The comment rows
	 * read it when they are built, so their voice clips can request playback through it.
	 */
	private VoiceDownloadHelper mVoiceDownloadHelper;
	/**
	 * Set in initView from the host fragment type. It stays null when the host is none of
	 * EventFragment, UserHomePageFragment or V2StreamDetailFragment, and
	 * CommentVoiceViewHolder.onClick then ignores voice clicks.
	 */
	private VoiceDownLoadType mType;
    
    private boolean bIsAlwaysBigImage = false;
    
    private View mAdvTagView;
    private ImageView mAdvTagIcon;
    
    
    /**
     * Tag-point overlay on the picture. Picture-mode binding saves and restores its enabled flag,
     * onMaxViewDo turns it on and onSmallViewDo turns it off.
     */
    private TagLayout mTagLayer;
    
    /**
     * Last item passed to updateView with non-null data. onMaxViewDo and the comment dialog in
     * onClick read it, because they have no stream tag to go by.
     */
    private V2StreamItemDS mCurrentOperatingStreamData;
	@InjectView(R.id.seven_event_item_common_component_userhead_view)
	private CustomViewUserHead mTopInfoUserHeadImage;
	@InjectView(R.id.seven_event_item_common_component_time_textview)
	private TextView mTopInfoEventCreatedTimeText;
	@InjectView(R.id.seven_event_item_common_component_platform_textview)
	private TextView mTopInfoEventPlatformText;
	@InjectView(R.id.seven_event_item_common_component_username_text)
	private TextView mTopInfoEventUserName;
	/**
	 * Found in initView. It is tagged with the stream only while a location is shown, and the
	 * location click case reads that tag.
	 */
	private View mTopInfoEventLocationLayout;
	@InjectView(R.id.seven_event_item_common_component_location_text)
	private TextView mTopInfoEventLocation;
	@InjectView(R.id.seven_event_item_common_component_picture_imageview)
	private CustomImageViewForEventList mEventPic;
	@InjectView(R.id.seven_event_item_common_component_picture_download_progressbar)
	private MyProgressBar mEventPicDownloadProgressBar;
	@InjectView(R.id.seven_event_item_common_component_picturevoice_button)
	private CustomViewAudioButton mEventAudioButton;
	@InjectView(R.id.seven_event_item_common_component_picturevoice_play_progressbar)
	private ProgressBar mEventAudioPlayProgressBar;
	@InjectView(R.id.seven_event_item_common_component_picture_description_layout)
	private View mEventPicDesLayout;
	@InjectView(R.id.seven_event_item_common_component_picture_description_text)
	private LinkEnabledTextView mEventPicDesTextView;
    @InjectView(R.id.seven_event_item_common_component_picture_label_layout)
    private View mEventPicLabelLayout;
	@InjectView(R.id.seven_event_item_common_component_picture_label_container)
	private CustomViewEventLabelContainer mEventPicLabelContainer;
	@InjectView(R.id.seven_event_item_common_component_comment_list_layout)
	private View mEventCommentListLayout;
	@InjectView(R.id.seven_event_item_common_component_first_comment)
	private View mEventCommentOne;
	@InjectView(R.id.seven_event_item_common_component_second_comment)
	private View mEventCommentTwo;
	@InjectView(R.id.seven_event_item_common_component_third_comment)
	private View mEventCommentThree;
	@InjectView(R.id.seven_event_item_common_component_more_content_zalrano_layout)
	private View mEventCommentZalranoMoreLayout;
	@InjectView(R.id.seven_event_item_common_component_has_more_content_zalrano_textview)
	private TextView mEventCommentZalranoMoreText;
	@InjectView(R.id.seven_event_item_common_component_more_content_sina_layout)
	private View mEventCommentSinaMoreLayout;
	@InjectView(R.id.seven_event_item_common_component_has_more_content_sina_textview)
	private TextView mEventCommentSinaMoreText;
    /**
     * The Tencent "more comments" text and layout are found only in initView; the layout gets this
     * holder as its click listener.
     */
    private TextView mEventCommentTencentMoreText;
    private View mEventCommentTencentMoreLayout;
	@InjectView(R.id.seven_event_item_common_component_user_interaction_hascomment_button)
	private Button mEventUserInteractionHasCommentButton;
	@InjectView(R.id.seven_event_item_common_component_user_interaction_nocomment_button)
	private ImageButton mEventUserInteractionNoCommentButton;
	@InjectView(R.id.seven_event_item_common_component_user_interaction_haspraise_button)
	private Button mEventUserInteractionHasPraiseButton;
	/**
	 * Count button shown when the current user has already praised the item (bIs_Good true); it is
	 * found only in initView.
	 */
	private Button mEventUserInteractionHasPraiseFromMeButton;
	@InjectView(R.id.seven_event_item_common_component_user_interaction_nopraise_button)
	private ImageButton mEventUserInteractionNoPraiseButton;
	@InjectView(R.id.seven_event_item_common_component_user_interaction_share_button)
	private ImageButton mEventUserInteractionShareButton;
	@InjectView(R.id.seven_event_item_common_component_user_interaction_more_button)
	private ImageButton mEventUserInteractionMoreButton;
    /**
     * Play-count row, shared by video items and picture items that have a voice clip.
     */
    private View mVoicePlayCountLayout;
    private TextView mVoicePlayCountText;
    
    
    /**
     * Video player for video items. Its praise events are routed to this holder's onClick through
     * setOnPraiseListener in initView.
     */
    private MyVideoView mVideoView;
    
	/**
	 * Three comment rows built in initView over the first, second and third comment views, in that
	 * order.
	 */
	private EventCommentViewHolder[] mEventCommentViewHolder;
	
	/**
	 * The helper is handed to the base class here; initView separately reads the helper it keeps
	 * in mVoiceDownloadHelper from params[0].
	 */
	public EventItemViewHolder(View view, Fragment fragment,
			VoiceDownloadHelper voiceDownloadHelper) {
		super(view, fragment,null, null, voiceDownloadHelper);
	}

	/**
	 * Binds the stream item to all sections of this view.
	 */
	public void updateView(V2StreamItemDS streamData){
		// Null data leaves the row untouched, including the INVISIBLE state set at the end of
		// initView, so a row only appears after its first non-null bind.
		if(streamData != null){
			getRootView().setVisibility(View.VISIBLE);
			// Stored before the sections are filled, so onMaxViewDo and the comment-row dialog see
			// the item currently on screen.
			mCurrentOperatingStreamData = streamData;
			updateViewTopInfo(streamData);
			updateViewEventPicDetail(streamData);
			updateViewEventComment(streamData);
			updateViewEventUserInteraction(streamData);
		}
	}
	/**
	 * Gives the video view new match-parent width and height, replacing whatever layout params it
	 * had.
	 */
	public void reInitVideoView(){
	    mVideoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	/**
	 * Skipped completely when the item has no user, so the header keeps the text and tags from the
	 * previous bind.
	 */
	private void updateViewTopInfo(V2StreamItemDS streamData){
		if(streamData != null && streamData.mUser != null){
			mTopInfoUserHeadImage.updateView(streamData.mUser);
			mTopInfoEventUserName.setText(streamData.mUser.getDisplayName());
			// A null or empty location hides the row. The tag is refreshed only when the row is
			// shown, which is the only time it can be clicked.
			if(TextUtils.isEmpty(streamData.sLocation_Desc)){
				mTopInfoEventLocationLayout.setVisibility(View.GONE);
			}else{
				mTopInfoEventLocationLayout.setVisibility(View.VISIBLE);
				mTopInfoEventLocation.setText(streamData.sLocation_Desc);
				mTopInfoEventLocationLayout.setTag(streamData);
			}
			mTopInfoEventCreatedTimeText.setText(TimeUtil.getStringDate(streamData.sCreate_Time));
			mTopInfoEventPlatformText.setText(streamData.sPlatform_New);
			// Ad items show the badge, and both the badge layout and the icon are tagged with the
			// stream. Only the icon has a click listener, and the handler reads the stream's
			// mAdvertisment.
			if(streamData.isAdvStream()){
			    //is adv stream !!!
                mAdvTagView.setVisibility(View.VISIBLE);
			    mAdvTagView.setTag(streamData);
			    mAdvTagIcon.setTag(streamData);
			}else{
			    mAdvTagView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Runs only when mAudioInfo is non-null; otherwise the whole picture section, description and
	 * labels keep their previous state. A usable video selects video mode, and anything else
	 * selects picture mode with an optional voice clip.
	 */
	private void updateViewEventPicDetail(V2StreamItemDS streamData){
		if(streamData != null && streamData.mAudioInfo != null){
		    //设置mTagLayer不可见
		    mTagLayer.doNotShow();
		    // isDataInvalid returning false means the item carries usable video data.
		    if(!streamData.mVideoInfo.isDataInvalid()){
		        //video data 
	            mEventAudioButton.setVisibility(View.GONE);
	            //update play count
	            mVoicePlayCountLayout.setVisibility(View.VISIBLE);
	            
	            // INVISIBLE rather than GONE keeps the picture's space in the layout while the
	            // video view is shown.
	            mEventPic.setVisibility(View.INVISIBLE);
	            mVideoView.setVisibility(View.VISIBLE);
	            
	            mEventAudioPlayProgressBar.setVisibility(View.VISIBLE);
	            
	            // The view count is formatted by AndroidUtil.numberFormat and inserted into the
	            // play-count format string.
	            mVoicePlayCountText.setText(String.format(getContext().getString(R.string.format_user_photo_play_count), AndroidUtil.numberFormat(streamData.mVideoInfo.vPlayCount)));
		        //do pre play
		        if(getFragment()instanceof EventFragment){
		            mVideoView.prePlayer(streamData.mVideoInfo, null, ((EventFragment)getFragment()).getVideoDownloadHelper(), mEventPicDownloadProgressBar, mEventAudioPlayProgressBar, mVoicePlayCountText);
		        }else if(getFragment()instanceof V2StreamDetailFragment){
		            mVideoView.prePlayer(streamData.mVideoInfo, null, ((V2StreamDetailFragment)getFragment()).getVideoDownloadHelper(), mEventPicDownloadProgressBar, mEventAudioPlayProgressBar, mVoicePlayCountText);
		        }else{
		            Logger.error(TAG, "\t can not find download helper !!!");
		        }
                // The tag lets the video_view case in onClick add a praise for this item.
                mVideoView.setTag(streamData);
		    }else{
	            mVideoView.setVisibility(View.GONE);
	            // Saves the enabled flag because updateView may change it. Only a previously
	            // enabled state is written back; a disabled one stays as updateView leaves it.
	            boolean b = mTagLayer.isTagLayerEnable();
		        mTagLayer.updateView(streamData);
	            if(b)mTagLayer.setTagLayerEnable(b);
	            mEventPic.setVisibility(View.VISIBLE);
	            updateViewEventPic(streamData);
		        // A valid voice clip shows the audio button, its play spinner and the play count.
		        // Without one, all three are hidden, so no state from a previous item remains
		        // visible.
		        if(!streamData.mAudioInfo.isDataInvalid()){
		            mEventAudioPlayProgressBar.setVisibility(View.VISIBLE);
		            mEventAudioButton.setVisibility(View.VISIBLE);
		            //update play count
		            mVoicePlayCountLayout.setVisibility(View.VISIBLE);
		            // The audio button receives the play progress bar so it can drive it during
		            // playback.
		            mEventAudioButton.updateView(mEventAudioPlayProgressBar,streamData.mAudioInfo);
		            mVoicePlayCountText.setText(String.format(getContext().getString(R.string.format_user_photo_play_count), AndroidUtil.numberFormat(streamData.mAudioInfo.vAudioPlayCount)));
		        }else{
		            mEventAudioButton.setVisibility(View.GONE);
		            mVoicePlayCountLayout.setVisibility(View.GONE);
		            mEventAudioPlayProgressBar.setVisibility(View.GONE);
		        }
		    }
			// A null or empty title hides the description block completely.
			if(TextUtils.isEmpty(streamData.sTitle)){
			    mEventPicDesLayout.setVisibility(View.GONE);
			}else{
	            mEventPicDesLayout.setVisibility(View.VISIBLE);
			    mEventPicDesTextView.setContent(streamData.sTitle);
			}
			// The label container reports whether it has labels to show, and the label row is
			// shown or hidden to match.
			if(mEventPicLabelContainer.updateView(streamData)){
				mEventPicLabelLayout.setVisibility(View.VISIBLE);
			}else{
				mEventPicLabelLayout.setVisibility(View.GONE);
			}
		}
	}
    /**
     * Requests the thumbnail through ImageManager with a fade-in animation, the download progress
     * bar and a WebP flag taken from the item. When the bitmap arrives, the load listener set in
     * initView marks the tag layer as loaded.
     */
    private void updateViewEventPic(V2StreamItemDS streamData){
        if(streamData != null){
            ImageManager.getInstance().download(R.anim.alpha_out_slightly,streamData.isWebpOriginalThumbnailURL(), streamData.getOriginalThumbnailURL(), mEventPic, mEventPicDownloadProgressBar);
            // The tag is read by the picture_imageview case in onClick when the picture is
            // double-tapped to praise.
            mEventPic.setTag(streamData);
        }
    }
    
    /**
     * A visible video tries to start on its own. Otherwise the player held by
     * MediaPlaySingleInstance is released, so calling this for a picture row stops any playback
     * that row does not own.
     */
    public void doAutoPlayTrying(){
        if(mVideoView!= null && mVideoView.getVisibility() == View.VISIBLE){
            mVideoView.doAutoPlayTrying();
        }else{
            MediaPlaySingleInstance.getInstance().releasePlayer();
        }
    }
    
    /**
     * Acts only for picture items, where the video data is invalid, and only when the tag layer
     * has points to show. The argument to showTagStatus is false only when this row sits in a
     * V2StreamDetailFragment that is not the current one.
     */
    public void onMaxViewDo(){
        Logger.debug(TAG, "onMaxViewDo ");
        if(mCurrentOperatingStreamData != null && mCurrentOperatingStreamData.mVideoInfo != null && mCurrentOperatingStreamData.mVideoInfo.isDataInvalid() &&
                mTagLayer.needShowTagPoints()){
            mTagLayer.setTagLayerEnable(true);
            mTagLayer.setNeedShow(true);
            mTagLayer.showTagStatus(isOnStreamDetailCurrentFragment()?false:true);
        }
    }
    
    /**
     * Runs for video items as well, since it has no video check. It disables the layer but still
     * asks it to show its status, with the same argument rule as onMaxViewDo.
     */
    public void onSmallViewDo(){
        Logger.debug(TAG, "onSmallViewDo ");
        if(mTagLayer.needShowTagPoints()){
            //强制可见
            mTagLayer.setTagLayerEnable(false);
            mTagLayer.showTagStatus(isOnStreamDetailCurrentFragment()?false:true);
        }
    }
	
	/**
	 * Does nothing when mCommentList is null. Rows at indexes below the list size are filled and
	 * the rest are hidden; for example, with 2 comments rows 0 and 1 show them and row 2 is
	 * hidden. With an empty list the rows are left alone and the whole list layout is hidden.
	 */
	private void updateViewEventComment(V2StreamItemDS streamData){
		if(streamData != null && streamData.mCommentList != null){
			int comment_list_size = streamData.mCommentList.mList.size();
			if(comment_list_size > 0){
				for(int i = 0 ; i < MAX_COMMENT_COUNT ; i++){
					if(i < comment_list_size){
						mEventCommentViewHolder[i].showView();
						mEventCommentViewHolder[i].updateView(streamData.mCommentList.mList.get(i));
					}else{
						mEventCommentViewHolder[i].hideView();
					}
				}
				mEventCommentListLayout.setVisibility(View.VISIBLE);
			}else{
				mEventCommentListLayout.setVisibility(View.GONE);
			}
			// getTotal counts every comment, while mList holds only those delivered with the item.
			// For example, a total of 7 with 3 in the list shows the "more" link with 7 in its
			// text, and a total of 3 hides the link.
			if(streamData.mCommentList.getTotal() > MAX_COMMENT_COUNT){
				mEventCommentZalranoMoreText.setText(String.format(getActivity().getResources().getString(R.string.TKN_format_stream_news_wordmore),streamData.mCommentList.getTotal()));
				mEventCommentZalranoMoreLayout.setVisibility(View.VISIBLE);
				mEventCommentZalranoMoreLayout.setTag(streamData);
			}else{
				mEventCommentZalranoMoreLayout.setVisibility(View.GONE);
			}
			// The Sina and Tencent links are shown only when their own counts are positive. Their
			// layouts carry the stream tag that onClick reads.
			if(streamData.iSina_comments_Count > 0){
				mEventCommentSinaMoreText.setTag(streamData);
				mEventCommentSinaMoreText.setText(String.format(getActivity().getResources().getString(R.string.TKN_format_stream_comments_from_sina), streamData.iSina_comments_Count));
				mEventCommentSinaMoreLayout.setVisibility(View.VISIBLE);
				mEventCommentSinaMoreLayout.setTag(streamData);
			}else{
				mEventCommentSinaMoreLayout.setVisibility(View.GONE);
			}
			if(streamData.iTencent_comments_count > 0){
                mEventCommentTencentMoreText.setTag(streamData);
                mEventCommentTencentMoreText.setText(String.format(getActivity().getResources().getString(R.string.TKN_format_stream_comments_from_tencent), streamData.iTencent_comments_count));
                mEventCommentTencentMoreLayout.setVisibility(View.VISIBLE);
                mEventCommentTencentMoreLayout.setTag(streamData);
			}else{
                mEventCommentTencentMoreLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Picks one of three states. A zero count shows only the empty praise icon. A positive count
	 * shows the "praised by me" button when bIs_Good is true and the plain count button otherwise,
	 * each with the formatted count. There is no null check, so callers pass a non-null item.
	 */
	private void updateViewPraise(V2StreamItemDS streamData){
	    if(streamData.iGood_Count > 0){
            mEventUserInteractionNoPraiseButton.setVisibility(View.GONE);
            if(streamData.bIs_Good){
                mEventUserInteractionHasPraiseButton.setVisibility(View.GONE);
                mEventUserInteractionHasPraiseFromMeButton.setVisibility(View.VISIBLE);
                mEventUserInteractionHasPraiseFromMeButton.setText(String.valueOf(AndroidUtil.numberFormat(streamData.iGood_Count)));
            }else{
                mEventUserInteractionHasPraiseFromMeButton.setVisibility(View.GONE);
                mEventUserInteractionHasPraiseButton.setVisibility(View.VISIBLE);
                mEventUserInteractionHasPraiseButton.setText(AndroidUtil.numberFormat(streamData.iGood_Count));
            }
        }else{
            mEventUserInteractionHasPraiseFromMeButton.setVisibility(View.GONE);
            mEventUserInteractionNoPraiseButton.setVisibility(View.VISIBLE);
            mEventUserInteractionHasPraiseButton.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Does nothing without mCommentList, and in that case the praise buttons are not refreshed
	 * either.
	 */
	private void updateViewEventUserInteraction(V2StreamItemDS streamData){
		if(streamData != null && streamData.mCommentList != null){
			// For example, a total of 0 shows the bare comment icon, while a total of 12 hides it
			// and shows a button labelled with the formatted count 12.
			if(streamData.mCommentList.getTotal() > 0){
				mEventUserInteractionNoCommentButton.setVisibility(View.GONE);
				mEventUserInteractionHasCommentButton.setVisibility(View.VISIBLE);
				mEventUserInteractionHasCommentButton.setText(String.valueOf(AndroidUtil.numberFormat(streamData.mCommentList.getTotal())));
				mEventUserInteractionHasCommentButton.setTag(streamData);
			}else{
				mEventUserInteractionNoCommentButton.setVisibility(View.VISIBLE);
				mEventUserInteractionHasCommentButton.setVisibility(View.GONE);
				mEventUserInteractionNoCommentButton.setTag(streamData);
			}
			updateViewPraise(streamData);
			// Each interaction button is tagged with the item, because onClick reads the item from
			// the clicked view's tag.
			mEventUserInteractionNoPraiseButton.setTag(streamData);
            mEventUserInteractionHasPraiseButton.setTag(streamData);
	        mEventUserInteractionHasPraiseFromMeButton.setTag(streamData);
	        mEventUserInteractionMoreButton.setTag(streamData);
			mEventUserInteractionShareButton.setTag(streamData);
		}
	}
    
	/**
	 * Has to run before updateView. params[0] must be a VoiceDownloadHelper: an empty array throws
	 * ArrayIndexOutOfBoundsException and another type throws ClassCastException. The method ends
	 * by hiding the root until data is bound.
	 */
	@Override
	public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData,
			Object... params) {
		mTagLayer = (TagLayout) getRootView().findViewById(R.id.tagpoint_layer);
        // The tag layer opens in view mode, so points cannot be edited from this row.
        mTagLayer.setEditMode(false);
        mTagLayer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A tap does nothing while the layer is disabled. When the layer is enabled, a tap
                // on a tag point that has an item opens that item's URL and returns. Any other tap
                // toggles the tags with an animation.
                if(mTagLayer.isTagLayerEnable() && v != null){
                    TagView tv = mTagLayer.getTagView(v);
                    if (tv != null) {
                        TagItem item = tv.getItem();
                        if (item != null) {
                            // A JSONException only affects the log line; the navigation below
                            // still happens.
                            try {
                                LoggerInfo("tagview clicked :" + item.reconvert().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            NotificationJumpHelper.doStandardUriAction(getActivity(), item.getZalranoUrl());
                            return;
                        }
                    }
			        mTagLayer.showHideTagsWithAnimation(true);
                }
            }
        });
		// While the layer is visible, a double tap is forwarded to the picture's own double-tap
		// handling. The picture's double-click listener, set below, is this holder.
		mTagLayer.setOnDoubleTapListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTagLayer.getVisibility() == View.VISIBLE){
                    mEventPic.performOnDoubleTap();
                }
            }
        });
		mTopInfoUserHeadImage = (CustomViewUserHead) getRootView().findViewById(R.id.seven_event_item_common_component_userhead_view);
		mTopInfoUserHeadImage.setStyle(1, getFragment());
		mTopInfoEventCreatedTimeText = (TextView) getRootView().findViewById(R.id.seven_event_item_common_component_time_textview);
		mTopInfoEventPlatformText = (TextView) getRootView().findViewById(R.id.seven_event_item_common_component_platform_textview);
		
		mAdvTagView = getRootView().findViewById(R.id.seven_event_item_common_component_adv_tag_layout);
		mAdvTagIcon = (ImageView) getRootView().findViewById(R.id.seven_event_item_common_component_adv_tag_icon);
		// The ad icon is the only part of the ad badge that reacts to clicks; the adv_tag_icon
		// case in onClick handles it.
		mAdvTagIcon.setOnClickListener(this);
		mTopInfoEventUserName = (TextView) getRootView().findViewById(R.id.seven_event_item_common_component_username_text);
		mTopInfoEventLocationLayout = getRootView().findViewById(R.id.seven_event_item_common_component_location_text_layout);
		mTopInfoEventLocation = (TextView) getRootView().findViewById(R.id.seven_event_item_common_component_location_text);
		mEventPic = (CustomImageViewForEventList) getRootView().findViewById(R.id.seven_event_item_common_component_picture_imageview);
		// A double click on the picture reaches onClick's picture_imageview case, which adds a
		// praise.
		mEventPic.setOnDoubleClickListener(this);
		mEventPic.setOnBitmapLoadListener(new ImageManager.BitmapLoadListener(){
            @Override
            public void OnBitmaploadFinish() {
                // The loaded flag is set before restoreTagStatus, and restoring is skipped when
                // this row is in a detail fragment that is not current.
                mTagLayer.setBitmapLoaded(true);
                //如果当前是在详情界面，就不恢复
                mTagLayer.restoreTagStatus(!isOnStreamDetailCurrentFragment());
                
            }
		});
		mVideoView = (MyVideoView) getRootView().findViewById(R.id.seven_event_item_common_component_video_view);
		mVideoView.initView(false);
		mVideoView.setOnPraiseListener(this);
		// The host fragment must be a ZalranoFragment, or this cast throws ClassCastException.
		mVideoView.setFragment((ZalranoFragment) getFragment());
		mEventPicDownloadProgressBar = (MyProgressBar) getRootView().findViewById(R.id.seven_event_item_common_component_picture_download_progressbar);
		mEventPicDownloadProgressBar.init();
		// The picture progress bar is linked to the video view, so one bar serves both the picture
		// download and the video.
		mEventPicDownloadProgressBar.setVieoView(mVideoView);
		
		mEventAudioButton = (CustomViewAudioButton) getRootView().findViewById(R.id.seven_event_item_common_component_picturevoice_button);
		// The stored helper comes from params rather than the constructor argument, and the
		// comment rows built below use this stored value.
		mVoiceDownloadHelper = (VoiceDownloadHelper) params[0];
		// Hosts other than these three leave mType null, and setVoiceDownloadHelper then receives
		// null.
		if (getFragment() instanceof EventFragment){
			mType = VoiceDownLoadType.STREAM;
		}else if(getFragment() instanceof UserHomePageFragment){
		    mType = VoiceDownLoadType.ME_VIEW;
		}
        else if(getFragment() instanceof V2StreamDetailFragment){
            mType = VoiceDownLoadType.STREAM_DETAIL;
        }
		mEventAudioButton.setVoiceDownloadHelper(mType, mVoiceDownloadHelper);
		mEventAudioPlayProgressBar = (ProgressBar) getRootView().findViewById(R.id.seven_event_item_common_component_picturevoice_play_progressbar);
		mEventPicDesLayout = getRootView().findViewById(R.id.seven_event_item_common_component_picture_description_layout);
		mEventPicDesTextView = (LinkEnabledTextView) getRootView().findViewById(R.id.seven_event_item_common_component_picture_description_text);
		mVoicePlayCountLayout = getRootView().findViewById(R.id.seven_event_item_common_component_voice_playcount_layout);
		mVoicePlayCountText = (TextView) getRootView().findViewById(R.id.seven_event_item_common_component_voice_count_text);
		mEventPicLabelLayout = getRootView().findViewById(R.id.seven_event_item_common_component_picture_label_layout);
		mEventPicLabelContainer = (CustomViewEventLabelContainer) getRootView().findViewById(R.id.seven_event_item_common_component_picture_label_container);
		mEventCommentListLayout = getRootView().findViewById(R.id.seven_event_item_common_component_comment_list_layout);
		mEventCommentOne = getRootView().findViewById(R.id.seven_event_item_common_component_first_comment);
		mEventCommentTwo = getRootView().findViewById(R.id.seven_event_item_common_component_second_comment);
		mEventCommentThree = getRootView().findViewById(R.id.seven_event_item_common_component_third_comment);
		mEventCommentZalranoMoreLayout = getRootView().findViewById(R.id.seven_event_item_common_component_more_content_zalrano_layout);
		mEventCommentZalranoMoreText = (TextView) getRootView().findViewById(R.id.seven_event_item_common_component_has_more_content_zalrano_textview);
		mEventCommentSinaMoreLayout = getRootView().findViewById(R.id.seven_event_item_common_component_more_content_sina_layout);
		mEventCommentSinaMoreText = (TextView) getRootView().findViewById(R.id.seven_event_item_common_component_has_more_content_sina_textview);
        mEventCommentTencentMoreLayout = getRootView().findViewById(R.id.seven_event_item_common_component_more_content_tencent_layout);
        mEventCommentTencentMoreText = (TextView) getRootView().findViewById(R.id.seven_event_item_common_component_has_more_content_tencent_textview);
		mEventUserInteractionHasCommentButton = (Button) getRootView().findViewById(R.id.seven_event_item_common_component_user_interaction_hascomment_button);
		mEventUserInteractionNoCommentButton = (ImageButton) getRootView().findViewById(R.id.seven_event_item_common_component_user_interaction_nocomment_button);
		mEventUserInteractionHasPraiseButton = (Button) getRootView().findViewById(R.id.seven_event_item_common_component_user_interaction_haspraise_button);
		mEventUserInteractionHasPraiseFromMeButton = (Button) getRootView().findViewById(R.id.seven_event_item_common_component_user_interaction_haspraise_praised_button);
		mEventUserInteractionNoPraiseButton = (ImageButton) getRootView().findViewById(R.id.seven_event_item_common_component_user_interaction_nopraise_button);
		mEventUserInteractionShareButton = (ImageButton) getRootView().findViewById(R.id.seven_event_item_common_component_user_interaction_share_button);
		mEventUserInteractionMoreButton = (ImageButton) getRootView().findViewById(R.id.seven_event_item_common_component_user_interaction_more_button);
		// The order matches the indexes used in updateViewEventComment. mVoiceDownloadHelper and
		// mType are assigned above this line, and each row's initView reads both.
		mEventCommentViewHolder = new EventCommentViewHolder[]{new EventCommentViewHolder(mEventCommentOne,getFragment()),new EventCommentViewHolder(mEventCommentTwo,getFragment()),new EventCommentViewHolder(mEventCommentThree,getFragment())};
		
		CustomViewFrontsAveTextView.setTextFrontAve(mEventUserInteractionHasCommentButton);
		CustomViewFrontsAveTextView.setTextFrontAve(mEventUserInteractionHasPraiseButton);
		mEventUserInteractionHasCommentButton.setOnClickListener(this);
		mEventUserInteractionNoCommentButton.setOnClickListener(this);
		mEventCommentZalranoMoreLayout.setOnClickListener(this);
		mEventCommentSinaMoreLayout.setOnClickListener(this);
        mEventCommentTencentMoreLayout.setOnClickListener(this);
		mEventUserInteractionMoreButton.setOnClickListener(this);
		mEventUserInteractionShareButton.setOnClickListener(this);
		mTopInfoEventLocationLayout.setOnClickListener(this);
		mEventUserInteractionHasPraiseFromMeButton.setOnClickListener(this);
        mEventUserInteractionHasPraiseButton.setOnClickListener(this);
        mEventUserInteractionNoPraiseButton.setOnClickListener(this);
		// INVISIBLE keeps the row's layout space while it waits for updateView with non-null data.
		getRootView().setVisibility(View.INVISIBLE);
	}
	@Override
	public void onClick(View v) {
	    if(Logger.isLoggingEnabled())LoggerInfo("onClick");
		switch(v.getId()){
			// Opens the comment author's home page when the clicked head is tagged with a User.
			case R.id.seven_event_comment_layout_user_head_imageview:
				if(v.getTag() instanceof User){
					UserHomePageActivity.jumpToThis(getActivity(),getFragment(), (User)v.getTag(),null,null);
					if(Logger.isLoggingEnabled())LoggerError("sadfdsafsad");
				}
				break;
			// The tag is the V2Comment set by EventCommentViewHolder.updateView. The dialog's
			// which index matches paramRes: 0 is the restore label, 1 opens the home page, and 2,
			// the delete entry, exists only when isCanDelete is true.
			case R.id.seven_event_comment_layout_one:
				if(v.getTag() instanceof V2Comment){
					final V2Comment comment = (V2Comment) v.getTag();
					// Captured when the dialog opens, so a delete targets the item shown at that
					// moment even if the holder is rebound while the dialog is up.
					final V2StreamItemDS streamData = mCurrentOperatingStreamData;
					int [] paramRes;
					if(comment.isCanDelete()){
						paramRes = new int[3];
						paramRes[0] = R.string.TKN_btn_stream_restore;
						paramRes[1] = R.string.TKN_btn_stream_homepage;
						paramRes[2] = R.string.TKN_btn_stream_dele_comment_simple;
					}else{
						paramRes = new int[2];
						paramRes[0] = R.string.TKN_btn_stream_restore;
						paramRes[1] = R.string.TKN_btn_stream_homepage;
					}
					String title = String.format(getContext().getResources().getString(R.string.TKN_btn_stream_more_display_name),
                            comment.getUser().getDisplayName());
					ZalranoDialog.newInstance(getActivity())
					.getDialogStyleSelectView().updateView(title,paramRes, 
							new MyDialogInterface() {
								
								@Override
								public void onClick(int type, int which) {
									// Only type 0 selections are handled; other types are ignored.
									if(type == 0){
										switch (which) {
										case 0:
											// This reads the field when the option is chosen, not
											// the copy captured when the dialog opened.
											EditPostCommentListActivity.jumpToThis(getActivity(), getFragment(), mCurrentOperatingStreamData,true,comment,true);
											break;
										case 1:
											UserHomePageActivity.jumpToThis(getActivity(),getFragment(),comment.getUser(),null,null);
											break;
										case 2:
											// The deletion goes through the host fragment's
											// transaction object and refreshes the user home view.
											// On any other host no transaction runs, but the model
											// call below still does.
											if(getFragment() instanceof EventFragment){
												((EventFragment)getFragment()).mEventTransaction.deleteComment(streamData,comment);
												UserHomePageFragment.notifyMeViewRefresh(true);
											}else if(getFragment() instanceof UserHomePageFragment) {
												((UserHomePageFragment)getFragment()).mUserHomepageTransaction.deleteComment(streamData,comment);
												//通知改变me
												UserHomePageFragment.notifyMeViewRefresh(true);
											}else if(getFragment() instanceof V2StreamDetailFragment){
												((V2StreamDetailFragment)getFragment()).mTransactionStreamDetail.deleteComment(streamData, comment);
												//通知改变me
												UserHomePageFragment.notifyMeViewRefresh(true);
											}
											// Runs after the host-specific branch whatever the
											// host type.
											V2StreamInteractionModel.getInstance().do_tuding_place_delcomment(comment);
											break;
										}
									}
								}
							}).show();
				}
				break;
			case R.id.seven_event_item_common_component_userhead_view:
				// Opens the stream author's home page when the clicked head carries a stream item
				// tag.
				if(v.getTag() instanceof V2StreamItemDS){
					V2StreamItemDS stream = (V2StreamItemDS) v.getTag();
					UserHomePageActivity.jumpToThis(getActivity(),getFragment(), stream.mUser,null,null);
				}
				break;
			case R.id.seven_event_item_common_component_location_text_layout:
				if(v.getTag() instanceof V2StreamItemDS){
					V2StreamItemDS stream = (V2StreamItemDS) v.getTag();
					// Double.parseDouble throws on a null or malformed coordinate. The exception
					// is printed and no screen opens.
					try{
						NearPhotoActivity.jumpToThis(getActivity(),Double.parseDouble(stream.sLatitude),Double.parseDouble(stream.sLongitude),true);
					}catch(Exception ost){
						ost.printStackTrace();
					}
				}
				break;
			case R.id.seven_event_item_common_component_adv_tag_icon:
                // The tag is set only on ad items, in updateViewTopInfo. It is cast without a type
                // check, and an item without an advertisement does nothing.
                if(v.getTag() != null){
                    V2StreamItemDS stream = (V2StreamItemDS) v.getTag();
                    V2Advertisment adv = stream.mAdvertisment;
                    if(adv != null){
                        adv.onBannderClickReferToTopicFragmentModel(getActivity());
                    }
                }
			    break;
			// Reached by a double click on the picture. The praise toast shows even for an item
			// that is already praised, but a praise is added only when bIs_Good is false.
			case R.id.seven_event_item_common_component_picture_imageview:
				if(v.getTag() instanceof V2StreamItemDS){
					final V2StreamItemDS streamData = (V2StreamItemDS) v.getTag();
					CustomToastPraise.newInstance().show();
					
					if(streamData.bIs_Good == false){
						// When the third-party alert setting is on, a dialog asks whether to share
						// the praise, and its buttons call only shareGood. The praise itself is
						// added right after the dialog is shown, without waiting for an answer.
						if(AndroidUtil.getNeedPraiseAsynThirdPartAlert()){
							ZalranoDialog.newInstance(getContext()).getDialogStyleConfig()
							.updateViewWithConfirmCancel(
									-1, 
									R.string.TKN_text_praise_asyn_third_part_alert,
									new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											V2StreamInteractionModel.getInstance().shareGood(true);
										}
									}, 
									new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											V2StreamInteractionModel.getInstance().shareGood(false);
										}
									}).show();;
						}
						V2StreamInteractionModel.getInstance().do_tuding_place_addgood((V2StreamItemDS)v.getTag(), false);
						// Re-renders the praise buttons from the same item object that was passed
						// to the model.
						updateViewPraise(streamData);
					}
				}
				break;
			// Same praise flow as the picture case, triggered through the video view's praise
			// listener.
			case R.id.seven_event_item_common_component_video_view:
			    if(v.getTag() instanceof V2StreamItemDS){
			        final V2StreamItemDS streamData = (V2StreamItemDS) v.getTag();
			        CustomToastPraise.newInstance().show();
			        
			        if(streamData.bIs_Good == false){
			            if(AndroidUtil.getNeedPraiseAsynThirdPartAlert()){
			                ZalranoDialog.newInstance(getContext()).getDialogStyleConfig()
							.updateViewWithConfirmCancel(
									-1, 
									R.string.TKN_text_praise_asyn_third_part_alert,
									new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											V2StreamInteractionModel.getInstance().shareGood(true);
										}
									}, 
									new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											V2StreamInteractionModel.getInstance().shareGood(false);
										}
									}).show();;
			            }
			            V2StreamInteractionModel.getInstance().do_tuding_place_addgood((V2StreamItemDS)v.getTag(), false);
			            updateViewPraise(streamData);
			        }
			    }
			    break;
				
			// Opens the full comment list for the item; the two boolean flags are false and the
			// comment argument is null.
			case R.id.seven_event_item_common_component_more_content_zalrano_layout:
				if(v.getTag() instanceof V2StreamItemDS){
					V2StreamItemDS stream = (V2StreamItemDS) v.getTag();
					EditPostCommentListActivity.jumpToThis(getActivity(), getFragment(), stream,false,null,false);
				}
				break;
			// The Sina and Tencent links open the same list screen and differ only in the source
			// string, "sina" or "qq".
			case R.id.seven_event_item_common_component_more_content_sina_layout:
				if(v.getTag() instanceof V2StreamItemDS){
					V2StreamItemDS comment = (V2StreamItemDS) v.getTag();
					SinaCommentsList.jumpToThis(getActivity(), getFragment(), null, "sina",comment); 
				}
				break;
			case R.id.seven_event_item_common_component_more_content_tencent_layout:
                if(v.getTag() instanceof V2StreamItemDS){
                    V2StreamItemDS comment = (V2StreamItemDS) v.getTag();
                    SinaCommentsList.jumpToThis(getActivity(), getFragment(), null, "qq", comment);
                }
                break;
			// The two comment buttons share this case and open the comment list with a final flag
			// of true, unlike the "more" link.
			case R.id.seven_event_item_common_component_user_interaction_hascomment_button:
			case R.id.seven_event_item_common_component_user_interaction_nocomment_button:
				if(v.getTag() instanceof V2StreamItemDS){
					V2StreamItemDS stream = (V2StreamItemDS) v.getTag();
					EditPostCommentListActivity.jumpToThis(getActivity(), getFragment(), stream,false,null,true);
				}
				break;
            // All three praise buttons share this case. Unlike the picture case, it calls the
            // model without checking bIs_Good and passes true, then re-renders from the tag.
            case R.id.seven_event_item_common_component_user_interaction_haspraise_button:
			case R.id.seven_event_item_common_component_user_interaction_haspraise_praised_button:
			case R.id.seven_event_item_common_component_user_interaction_nopraise_button:
				if(v.getTag() != null){
					V2StreamInteractionModel.getInstance().do_tuding_place_addgood((V2StreamItemDS)v.getTag(), true);
					updateViewPraise((V2StreamItemDS)v.getTag());
				}
				break;
			// Opens the forward screen for the tagged item.
			case R.id.seven_event_item_common_component_user_interaction_share_button:
				if(v.getTag() instanceof V2StreamItemDS){
					V2StreamItemDS streamData = (V2StreamItemDS) v.getTag();
					StreamDetailForwadActivity.jumpToThis(getActivity(), getFragment(), streamData);
				}
				break;
			// Builds one of three menus: the owner's menu (save and delete), another user's
			// picture menu (save, favorite, report) and another user's video menu (favorite,
			// report).
			case R.id.seven_event_item_common_component_user_interaction_more_button:
				if(v.getTag() instanceof V2StreamItemDS){
					final V2StreamItemDS streamData = (V2StreamItemDS) v.getTag();
					
					if(streamData.mUser.isMe()){
						final int saveItem;
						// Video validity selects both labels. An invalid video gives the picture
						// labels, for example save picture with the picture delete wording, and a
						// valid video gives the video wording.
						if(streamData.mVideoInfo.isDataInvalid()){
							saveItem = R.string.TKN_btn_stream_save_picture;
						}else{
							saveItem = R.string.TKN_btn_stream_save_video;
						}
						int saveItemResId;
						if(streamData.mVideoInfo.isDataInvalid()){
							saveItemResId = R.string.TKN_btn_stream_more_del;
						}else{
							saveItemResId = R.string.TKN_btn_stream_more_del_video;
						}
						int delTextResId;
						if(streamData.mVideoInfo.isDataInvalid()){
						    delTextResId = R.string.TKN_text_confirm_del_place;
						}else{
						    delTextResId = R.string.TKN_text_confirm_del_place_video;
						}
						// Copied into a final local so the confirm listener created inside the
						// dialog callback can use it.
						final int deleItemText = delTextResId;
						ZalranoDialog.newInstance(getContext())
							.getDialogStyleSelectView().updateView(
							-1, 
							new int[]{
									saveItem,
									saveItemResId,
							}, new MyDialogInterface() {
								
								@Override
								public void onClick(int type,int which) {
									if(type == 0){
										switch (which) {
										case 0:
											// The save path is chosen by comparing the label id,
											// so a picture is saved as a picture and a video
											// through FileUtil.
											if(saveItem == R.string.TKN_btn_stream_save_picture){
												SavePictureActivity.savePicture(streamData);
											}else{
												FileUtil.saveVideo(streamData);
											}
											break;
										case 1:
											// Deletion needs a second confirmation. The cancel
											// button has no listener, so cancelling does nothing.
											ZalranoDialog.newInstance(getContext())
											.getDialogStyleConfig().updateViewWithConfirmCancel(
													-1, 
													deleItemText, 
													new View.OnClickListener() {
														
														@Override
														public void onClick(View v) {
															// Each host deletes through its own transaction. For
															// a detail fragment the transaction belongs to the
															// activity, which is cast to V2StreamDetailActivity.
															// The UserHomePageFragment branch does not call
															// notifyMeViewRefresh.
															if(getFragment() instanceof EventFragment){
																((EventFragment)getFragment()).mEventTransaction.deleteStream(streamData);
																//通知me页面改变
																UserHomePageFragment.notifyMeViewRefresh(true);
															}else if(getFragment() instanceof UserHomePageFragment) {
																((UserHomePageFragment)getFragment()).mUserHomepageTransaction.deleteStream(streamData);
															} else if(getFragment() instanceof V2StreamDetailFragment) {
																((V2StreamDetailActivity)getActivity()).mTransactionStreamDetailActivity.deleteStream(streamData);
																//通知me页面改变
																UserHomePageFragment.notifyMeViewRefresh(true);
															}
															// The model is told about the deletion after the
															// host-specific step, whatever the host type.
															V2StreamInteractionModel.getInstance().do_tuding_place_delplace(streamData);
														}
													}, 
													null).show();;
											break;
										case 2:
										    AndroidUtil.setClipboard(streamData.sShort_Link);
										    break;
										}
									}
								}
							}).show();
					}else{
					    // Another user's picture gets a three-entry menu; the which values 0, 1
					    // and 2 follow the array order.
					    if(streamData.mVideoInfo.isDataInvalid()){
					        //not me ,  not video
	                        int favoriteResId;
	                        // The favorite label depends on whether the item is already a
	                        // favorite. The same v2DealFavoritePhoto call handles both cases.
	                        if(streamData.bIs_Favorite){
	                            favoriteResId = R.string.TKN_text_stream_favorite_photo_remove;
	                        }else{
	                            favoriteResId = R.string.TKN_text_stream_favorite_photo;
	                        }
	                        int saveItem = R.string.TKN_btn_stream_save_picture;
							int reportResId = R.string.TKN_btn_stream_more_report;
							ZalranoDialog.newInstance(getContext())
							.getDialogStyleSelectView().updateView(
									-1, 
									new int[]{
											saveItem,
											favoriteResId,
											reportResId
									},
									new MyDialogInterface() {
										@Override
										public void onClick(int type, int which) {
											if(type == 0){
												switch (which) {
												case 0:
													SavePictureActivity.savePicture(streamData);
													break;
                                                case 1:
                                                    V2StreamInteractionModel.getInstance().v2DealFavoritePhoto(streamData);
													break;
												case 2:
													ReportActivity.jumpToThis(getActivity(), getFragment(), streamData);
													break;
												}
											}
										}
							}).show();
					    }else{
					        //not me , video
                            int favoriteResId;
                            if(streamData.bIs_Favorite){
                                favoriteResId = R.string.TKN_text_stream_favorite_photo_remove;
                            }else{
                                favoriteResId = R.string.TKN_text_stream_favorite_photo_video;
                            }
                            int saveItem = R.string.TKN_btn_stream_more_report_video;
                            ZalranoDialog.newInstance(getContext())
                            .getDialogStyleSelectView().updateView(
                                    -1, 
                                    new int[]{
                                            favoriteResId,
                                            saveItem,
                                    },
                                    new MyDialogInterface() {
                                        @Override
                                        public void onClick(int type, int which) {
                                            if(type == 0){
                                                switch (which) {
                                                case 0:
                                                    V2StreamInteractionModel.getInstance().v2DealFavoritePhoto(streamData);
                                                    break;
                                                case 1:
                                                    ReportActivity.jumpToThis(getActivity(), getFragment(), streamData);
                                                    break;
                                                }
                                            }
                                        }
                                    }).show();
					    }
					}
				}
				break;
			default:
				break;
		}
	}
    
	/**
	 * Returns true only when the activity is a V2StreamDetailActivity and the fragment is a
	 * V2StreamDetailFragment that is not the current one. Any other host, and a current detail
	 * fragment, return false. Callers negate the result before passing it to the tag layer.
	 */
	private boolean isOnStreamDetailCurrentFragment(){
        boolean bret = false;
        if(getActivity() instanceof V2StreamDetailActivity){
            Fragment f = getFragment();
            if(f!= null && f instanceof V2StreamDetailFragment){
                V2StreamDetailFragment df=(V2StreamDetailFragment)f;
                if(df.isCurrentFragment()){
                    bret = false;
                }else{
                    bret = true;
                }
            }
        }
        return bret;
	}
	
	/**
	 * Shows one comment body either as plain text or as a voice clip with optional text below it.
	 * It works over the same root view as its EventCommentViewHolder row.
	 */
	public class CommentVoiceViewHolder extends ViewHolderBaseClass implements
	OnClickListener {
	    protected View mVoiceCommentLayout;
	    protected LinkEnabledTextView mCommentContent;
	    protected LinkEnabledTextView mVoiceCommentContent;
	    protected View mVoiceBtnLayout;
	    protected TextView mVoiceTimeTextView;
	    protected ProgressBar mVoicePlayStatusImage;
	    protected ProgressBar mVoiceDownloadingProgressBar;
	    private View mViewForCommentText;
	    protected VoiceDownloadHelper mVoiceDownloadHelper;
	    protected VoiceDownLoadType mType;
	    
	    
	    /**
	     * The helper and type are stored as given and may be null; onClick then refuses to play.
	     */
	    public CommentVoiceViewHolder(View view, Fragment fragment,final VoiceDownloadHelper voiceDownloadHelper,final VoiceDownLoadType type) {
            super(view, fragment);
            mVoiceDownloadHelper = voiceDownloadHelper;
            mType = type;
        }
	    
	    /**
	     * The view stored here becomes the tag of the plain-text content view when a V2Comment
	     * without voice is bound.
	     */
	    public void setViewForCommentClick(View view){
	        mViewForCommentText = view;
	    }

        @Override
        public void initView(
                DataProviderBaseClass dataProvider,
                DataHolderKeyParamsBaseClass pageData, Object... params) {
            mCommentContent = (LinkEnabledTextView) getRootView().findViewById(R.id.seven_event_comment_layout_normal_comment_content);
            mVoiceCommentLayout = getRootView().findViewById(R.id.seven_event_comment_layout_voice_comment_layout);
            mVoiceBtnLayout = getRootView().findViewById(R.id.seven_event_comment_layout_voice_button);
            mVoiceCommentContent = (LinkEnabledTextView) getRootView().findViewById(R.id.seven_event_comment_layout_voice_comment_content);
            mVoiceTimeTextView = (TextView) getRootView().findViewById(R.id.audio_button_time_textview);
            mVoicePlayStatusImage = (ProgressBar) getRootView().findViewById(R.id.audio_button_play_status_imageview);
            mVoiceDownloadingProgressBar = (ProgressBar) getRootView().findViewById(R.id.audio_button_downloading_progressbar);
            // The voice button is the only clickable view this class registers; plain-text clicks
            // are handled by the views themselves.
            mVoiceBtnLayout.setOnClickListener(this);
            
        }
        
        /*
         * 更新 play 部分语音相关信息
         */
        private void updateView(IVoiceDataCallbacks voiceData){
            // Null data changes nothing. The duration text is always refreshed, and then one of
            // three states is shown: downloading shows only the spinner, PLAYING shows only the
            // status image, and any other status shows only the duration.
            if(voiceData != null){
                mVoiceTimeTextView.setText(String.format(getContext().getResources().getString(R.string.TKN_voice_format_recoring_time),voiceData.getPlayLength()));
                if(voiceData.isDownloading()){
                    mVoiceTimeTextView.setVisibility(View.GONE);
                    mVoicePlayStatusImage.setVisibility(View.GONE);
                    mVoiceDownloadingProgressBar.setVisibility(View.VISIBLE);
                }else{
                    mVoiceDownloadingProgressBar.setVisibility(View.GONE);
                    mVoicePlayStatusImage.setVisibility(View.VISIBLE);
                    switch (voiceData.getPlayStatus()) {
                        case PLAYING:
                            mVoiceTimeTextView.setVisibility(View.GONE);
                            break;

                        default:
                            mVoiceTimeTextView.setVisibility(View.VISIBLE);
                            mVoicePlayStatusImage.setVisibility(View.GONE);
                            break;
                    }
                }
                // The voice data becomes the button's tag, so onClick can send it to the download
                // helper.
                mVoiceBtnLayout.setTag(voiceData);
            }
        }
        
        /*
         * 更新 voice with text 
         */
        public void updateView(V2MessageRemindPraiseDS message){
            if(Logger.isLoggingEnabled())LoggerInfo("updateView");
            if(message != null && message.mAudioInfo != null){
                //have voice ? 
                if(!message.mAudioInfo.isDataInvalid()){
                    // has voice ..hide text
                    mCommentContent.setVisibility(View.GONE);
                    mVoiceCommentLayout.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(message.sCommentContent)){
                        if(Logger.isLoggingEnabled())LoggerInfo("\t has comment ...");
                        // has text comment
                        mVoiceCommentContent.setVisibility(View.VISIBLE);
                        mVoiceCommentContent.setContent(message.sCommentContent);
                    }else{
                        // no text comment
                        if(Logger.isLoggingEnabled())LoggerInfo("\t no comment ...");
                        mVoiceCommentContent.setVisibility(View.GONE);
                    }
                    updateView(message.mAudioInfo);
                }else{
                    // no voice ..hide voice
                    mVoiceCommentLayout.setVisibility(View.GONE);
                    mCommentContent.setVisibility(View.VISIBLE);
                    mCommentContent.setContent(message.sCommentContent);
                }
            }
        }
        
        /*
         * 更新 voice with text 
         */
        public void updateView(V2Comment comment){
            if(Logger.isLoggingEnabled())LoggerInfo("updateView");
            if(comment != null && comment.mAudioInfo != null){
                //have voice ? 
                if(!comment.mAudioInfo.isDataInvalid()){
                    // has voice ..hide text
                    mCommentContent.setVisibility(View.GONE);
                    mVoiceCommentLayout.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(comment.getContent())){
                        if(Logger.isLoggingEnabled())LoggerInfo("\t has comment ...");
                        // has text comment
                        mVoiceCommentContent.setVisibility(View.VISIBLE);
                        mVoiceCommentContent.setContent(comment.getContent());
                    }else{
                        // no text comment
                        if(Logger.isLoggingEnabled())LoggerInfo("\t no comment ...");
                        mVoiceCommentContent.setVisibility(View.GONE);
                    }
                    updateView(comment.mAudioInfo);
                }else{
                    // no voice ..hide voice
                    mVoiceCommentLayout.setVisibility(View.GONE);
                    mCommentContent.setVisibility(View.VISIBLE);
                    mCommentContent.setContent(JumperUtil.getLinkTextListenerForEvent(getActivity()), comment.getContent());
                    mCommentContent.setTag(mViewForCommentText);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Playback is requested only when the tag is voice data and both the helper and the
            // type are set; otherwise the click is ignored.
            if(Logger.isLoggingEnabled())LoggerInfo("onClick");
            if(v.getTag() instanceof IVoiceDataCallbacks) {
                if(mVoiceDownloadHelper!= null){
                    if(mType != null){
                        mVoiceDownloadHelper.postPlayRequest(false, (IVoiceDataCallbacks)v.getTag(),mType);
                    }
                }
            }
        }
	}
	
	
	/**
	 * One inline comment row with the author's head, name and comment body. Clicks on the row body
	 * go to the outer holder's onClick.
	 */
	private class EventCommentViewHolder extends
			ViewHolderBaseClass {
		private CustomViewUserHead mUserHead;
		private TextView mUserName;
		private CommentVoiceViewHolder mCommentViewHolder;
		private View mCommentLayout;
		

		public EventCommentViewHolder(View view, Fragment fragment) {
			super(view, fragment);
		}
		
		

		@Override
		public void initView(
				DataProviderBaseClass dataProvider,
				DataHolderKeyParamsBaseClass pageData, Object... params) {
			mUserHead = (CustomViewUserHead) getRootView().findViewById(R.id.seven_event_comment_layout_user_head_imageview);
			mUserHead.setStyle(8, getFragment());
			mUserName = (TextView) getRootView().findViewById(R.id.seven_event_comment_layout_user_name);
			mCommentLayout = getRootView().findViewById(R.id.seven_event_comment_layout_one);
			// The voice holder shares this row's root view and takes the outer holder's helper and
			// type, which are assigned before these rows are built.
			mCommentViewHolder = new CommentVoiceViewHolder(getRootView(), getFragment(),EventItemViewHolder.this.mVoiceDownloadHelper,EventItemViewHolder.this.mType);
			mCommentViewHolder.setViewForCommentClick(mCommentLayout);
			// The row body uses the outer holder as its listener, which opens the reply, home page
			// and delete menu in the comment_layout_one case.
			mCommentLayout.setOnClickListener(EventItemViewHolder.this);
		}
		
		/**
		 * Skipped when the comment or its user is null, leaving the previous content in place. The
		 * row body is tagged with the comment, which the outer onClick casts back to V2Comment.
		 */
		public void updateView(V2Comment comment){
			if(comment != null && comment.getUser() != null){
				mUserHead.updateView(comment.getUser());
				mUserName.setText(comment.getUser().getDisplayName());
				mUserName.setTag(comment.getUser());
				mCommentLayout.setTag(comment);
				mCommentViewHolder.updateView(comment);
			}
		}
	}
}
