/*
 * Binds one row of a message or comment list and routes taps on it. initView reads a MessageType
 * from params[0] and uses it to set the row's fixed layout. That same type later picks which
 * updateViewFor* method fills the row, and which menu or screen the comment button opens. Each row
 * builds two CommentVoiceViewHolder helpers over the same root view: one shows the row's own
 * comment as text or as a voice clip, the other shows the quoted original comment. The update
 * calls store data in view tags and onClick reads it back, so initView must run before updateView,
 * and updateView before any tap.
 */
package com.zalrano.view.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.MessageType;
import com.zalrano.library.standard.User;
import com.zalrano.library.standard.V2Comment;
import com.zalrano.library.standard.V2MessageRemindPraiseDS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.library.standard.V2ThirdPartComment;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.search.people.AddFriendCommonModel;
import com.zalrano.program.speeder.inject.InjectView;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.LinkEnabledTextView;
import com.zalrano.util.Logger;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.TimeUtil;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.customview.CustomViewAudioButton;
import com.zalrano.view.customview.CustomViewCornerView;
import com.zalrano.view.customview.CustomViewUserHead;
import com.zalrano.view.pictures.V2StreamDetailActivity;
import com.zalrano.view.pictures.comment.EditPostCommentListActivity;
import com.zalrano.view.pictures.comment.SinaCommentsList;
import com.zalrano.view.user.UserHomePageActivity;
import com.zalrano.voice.VoiceDownloadHelper;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;
import com.zalrano.webview.SimpleWebView;

 /**
  * Acts as its own View.OnClickListener, so one handler serves the comment button, the picture,
  * both follow buttons and the user head, telling them apart by view id.
  */
 public class MessageListItemViewHolder extends ViewHolderBaseClass implements View.OnClickListener {
  @InjectView(R.id.seven_comment_list_item_user_head)
  private CustomViewUserHead mUserHead ;
  @InjectView(R.id.seven_comment_list_item_user_name_text)
  private TextView mUserNameText ;
  @InjectView(R.id.seven_comment_list_item_user_action_reason_text)
  private TextView mActionReasonOneText ;
  @InjectView(R.id.seven_comment_list_item_user_action_reason_which_comment_text)
  private LinkEnabledTextView mActionReasonTwoText ;
  /**
   * initView replaces this injected view with the original-comment voice layout found under a
   * different id.
   */
  @InjectView(R.id.seven_comment_list_item_user_comment_content_text)
  private View mOriginalVoiceComementLayout ;
  /**
   * Fills the quoted original comment. It is an anonymous subclass bound to the reason-two text
   * and the original-comment voice views, so it also changes mActionReasonTwoText visibility.
   */
  private CommentVoiceViewHolder mOriginalCommentViewHolder ;

  /**
   * Shows this row's own comment, either as plain content text or as the voice layout with an
   * optional caption.
   */
  private CommentVoiceViewHolder mCommentViewHolder ;

  /**
   * Not injected. The base CommentVoiceViewHolder.initView looks up the same view id for its
   * plain-text fallback.
   */
  private LinkEnabledTextView mCommentContentText ;


  @InjectView(R.id.seven_comment_list_item_user_action_time_text)
  private TextView mContentTimeText ;
  @InjectView(R.id.seven_comment_list_item_comment_btn)
  private ImageButton mPostCommentBtn ;
  @InjectView(R.id.seven_comment_list_item_pic_imageview)
  private CustomViewCornerView mPicture ;
  /**
   * updateViewForNotice is the only method here that changes these buttons' visibility. Their tags
   * hold the sender that AddFriendCommonModel receives.
   */
  private Button mAddFollowBtn ;
  private Button mDelFollowBtn ;
  /**
   * Set from params[0] in initView, not from the constructor argument. Every branch of updateView
   * and of the comment-button click switches on it.
   */
  private MessageType mPageType ;
  private VoiceDownloadHelper mVoiceDownloadHelper ;
  /**
   * If the host is neither a MessageFragment nor an EditPostCommentListActivity, this keeps its
   * earlier value, which is null on the first initView.
   */
  private VoiceDownLoadType mVoiceType ;

  /**
   * Only passes the page type and download helper to the base class. mPageType and
   * mVoiceDownloadHelper in this class are filled later in initView from params.
   */
  public MessageListItemViewHolder(MessageType _pageType,View _rootView, Fragment _fragment,VoiceDownloadHelper mVoiceDownloadHelper) {
    super(_rootView, _fragment, null, null,_pageType,mVoiceDownloadHelper);
  }

  /**
   * Finds every view, builds both voice helpers, then sets the fixed visibility for the page type.
   * params[1] must be the VoiceDownloadHelper and params[0] the MessageType. A shorter array
   * throws ArrayIndexOutOfBoundsException and a value of the wrong type throws ClassCastException.
   */
  @Override
  public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
    // Every field is set here by findViewById, including the follow buttons and content text,
    // which carry no @InjectView.
    mUserHead = (CustomViewUserHead) getRootView().findViewById(R.id.seven_comment_list_item_user_head);
    mUserNameText = (TextView) getRootView().findViewById(R.id.seven_comment_list_item_user_name_text);
    mActionReasonOneText = (TextView) getRootView().findViewById(R.id.seven_comment_list_item_user_action_reason_text);
    mActionReasonTwoText = (LinkEnabledTextView) getRootView().findViewById(R.id.seven_comment_list_item_user_action_reason_which_comment_text);
    mOriginalVoiceComementLayout = getRootView().findViewById(R.id.seven_event_original_comment_voice_comment_layout);
    mCommentContentText = (LinkEnabledTextView) getRootView().findViewById(R.id.seven_comment_list_item_user_comment_content_text);
    mContentTimeText = (TextView) getRootView().findViewById(R.id.seven_comment_list_item_user_action_time_text);
    mAddFollowBtn = (Button) getRootView().findViewById(R.id.seven_people_list_item_add_follow_button);
    mDelFollowBtn = (Button) getRootView().findViewById(R.id.seven_people_list_item_delete_follow_button);
    mPicture = (CustomViewCornerView) getRootView().findViewById(R.id.seven_comment_list_item_pic_imageview);
    mPostCommentBtn = (ImageButton) getRootView().findViewById(R.id.seven_comment_list_item_comment_btn);

    mVoiceDownloadHelper = (VoiceDownloadHelper) params[1];
    // The voice type depends on the host: REMIND inside MessageFragment and COMMENT_LIST_REPLY
    // inside EditPostCommentListActivity. It has to be chosen before the two helpers below are
    // built, since both receive it.
    if(getFragment() instanceof MessageFragment){
      mVoiceType = VoiceDownLoadType.REMIND;
    }
    else if(getActivity() instanceof EditPostCommentListActivity){
      mVoiceType = VoiceDownLoadType.COMMENT_LIST_REPLY;
    }
    mCommentViewHolder = new CommentVoiceViewHolder(getRootView(),getFragment(),mVoiceDownloadHelper,mVoiceType);

    // Overrides the base lookups so this helper targets the quoted original comment. Its text
    // fallback is mActionReasonTwoText and its voice views are the original-comment ones.
    mOriginalCommentViewHolder  = new CommentVoiceViewHolder(getRootView(),getFragment(),mVoiceDownloadHelper,mVoiceType){
      @Override
      public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
        this.mCommentContent = (LinkEnabledTextView) getRootView().findViewById(R.id.seven_comment_list_item_user_action_reason_which_comment_text);
        this.mVoiceCommentLayout = getRootView().findViewById(R.id.seven_event_original_comment_voice_comment_layout);
        this.mVoiceCommentContent = (LinkEnabledTextView) getRootView().findViewById(R.id.seven_event_original_comment_voice_comment_content);
        this.mAudioButton = (CustomViewAudioButton) getRootView().findViewById(R.id.seven_event_original_comment_audio_button);
        // Here params[0] must be a VoiceDownLoadType and params[1] a VoiceDownloadHelper, unlike
        // the outer initView, whose params[0] is a MessageType.
        this.mAudioButton.initButton(2,(VoiceDownLoadType)params[0], (VoiceDownloadHelper)params[1]);
      }

      // Reads the original-comment audio and text instead of the row's own. With a null message or
      // no original audio object, the views keep whatever state an earlier bind left.
      @Override
      public void updateView(V2MessageRemindPraiseDS comment) {
        if(Logger.isLoggingEnabled()){
          this.LoggerInfo("updateView");
        }
        if(null != comment && null != comment.mOriginalCommentAudio){
          // Valid audio hides the text line and shows the voice layout, using the original text,
          // if any, as its caption.
          if(!comment.mOriginalCommentAudio.isDataInvalid()){
            this.mCommentContent.setVisibility(View.GONE);
            this.mVoiceCommentLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(comment.sOriginalContent)){
              if(Logger.isLoggingEnabled()){
                this.LoggerInfo("\t has comment ...");
              }
              this.mVoiceCommentContent.setVisibility(View.VISIBLE);
              this.mVoiceCommentContent.setContent(comment.sOriginalContent);
            }
            else{
              if(Logger.isLoggingEnabled()){
                this.LoggerInfo("\t no comment ...");
              }
              this.mVoiceCommentContent.setVisibility(View.GONE);
            }
            this.mAudioButton.updateView(null, comment.mOriginalCommentAudio);
          }
          else
          {
            // Invalid audio falls back to the text wrapped in format_message_original_comment.
            // With no text, both the text line and the voice layout are hidden.
            if(!TextUtils.isEmpty(comment.sOriginalContent)){
              this.mVoiceCommentLayout.setVisibility(View.GONE);
              this.mCommentContent.setVisibility(View.VISIBLE);
              this.mCommentContent.setContent(String.format(getContext().getResources().getString(R.string.format_message_original_comment),comment.sOriginalContent));
            }
            else{
              this.mVoiceCommentLayout.setVisibility(View.GONE);
              this.mCommentContent.setVisibility(View.GONE);
            }
          }
        }
      }

      // Hides both the text line and the voice layout. updateViewForCommentNotice calls this for
      // every operation type except "8".
      @Override
      public void hideView() {
        this.mCommentContent.setVisibility(View.GONE);
        this.mVoiceCommentLayout.setVisibility(View.GONE);
      }
    };
    mUserHead.setStyle(3);
    mUserHead.enableJumpToHomePage(false);
    mPageType = (MessageType) params[0];
    // Sets fixed visibility per page type. The updateViewFor* methods later adjust some of it per
    // row; for example, NOTICE and COMMENT_NOTICE rows toggle mActionReasonOneText again.
    switch (mPageType) {
      case PRAISE:
        mActionReasonOneText.setVisibility(View.GONE);
        mActionReasonTwoText.setVisibility(View.GONE);
        break;
      case ATSOMEONE:
        mActionReasonOneText.setVisibility(View.VISIBLE);
        mActionReasonOneText.setText(R.string.value_pic_got_at);
        mActionReasonTwoText.setVisibility(View.GONE);
        break;
      // The reason line is made visible here, but its text is only filled per row in
      // updateViewForCommentNotice.
      case COMMENT_NOTICE:
        mActionReasonOneText.setVisibility(View.VISIBLE);
        mActionReasonTwoText.setVisibility(View.GONE);
        break;
      case NOTICE:
        mActionReasonOneText.setVisibility(View.GONE);
        mActionReasonTwoText.setVisibility(View.GONE);
        break;
      // Comment lists show no picture, and neither comment-list update method turns it back on.
      case COMMENT_LIST:
      case COMMENT_LIST_SINA:
        mActionReasonOneText.setVisibility(View.GONE);
        mActionReasonTwoText.setVisibility(View.GONE);
        mPicture.setVisibility(View.GONE);
        break;
      default:
        break;
    }
    // All five views share this holder as their listener.
    mPostCommentBtn.setOnClickListener(this);
    mPicture.setOnClickListener(this);
    mAddFollowBtn.setOnClickListener(this);
    mDelFollowBtn.setOnClickListener(this);
    mUserHead.setOnClickListener(this);
  }

  /**
   * Dispatches on mPageType and checks the data class each branch expects: V2MessageRemindPraiseDS
   * for the four message types, V2Comment for COMMENT_LIST and V2ThirdPartComment for
   * COMMENT_LIST_SINA. Data of another class, or null, leaves the row unchanged.
   */
  public void updateView(Object data) {
    if(Logger.isLoggingEnabled()){
      this.LoggerInfo("updateView");
    }
    switch (mPageType) {
      case PRAISE:
        if(Logger.isLoggingEnabled()){
          this.LoggerInfo("\t PRAISE");
        }
        if(data instanceof V2MessageRemindPraiseDS){
          updateViewForPraise((V2MessageRemindPraiseDS)data);
        }
        break;
      case ATSOMEONE:
        if(Logger.isLoggingEnabled()){
          this.LoggerInfo("\t ATSOMEONE");
        }
        if(data instanceof V2MessageRemindPraiseDS){
          updateViewForAtSomeOne((V2MessageRemindPraiseDS)data);
        }
        break;
      case COMMENT_NOTICE:
        if(Logger.isLoggingEnabled()){
          this.LoggerInfo("\t COMMENT_NOTICE");
        }
        if(data instanceof V2MessageRemindPraiseDS){
          updateViewForCommentNotice((V2MessageRemindPraiseDS)data);
        }
        break;
      case NOTICE:
        if(Logger.isLoggingEnabled()){
          this.LoggerInfo("\t NOTICE");
        }
        if(data instanceof V2MessageRemindPraiseDS){
          updateViewForNotice((V2MessageRemindPraiseDS)data);
        }
        break;
      case COMMENT_LIST:
        if(Logger.isLoggingEnabled()){
          this.LoggerInfo("\t COMMENT_LIST");
        }
        if(data instanceof V2Comment){
          updateViewForCommentList((V2Comment)data);
        }
        break;
      case COMMENT_LIST_SINA:
        if(Logger.isLoggingEnabled()){
          this.LoggerInfo("\t COMMENT_LIST_SINA");
        }
        if(data instanceof V2ThirdPartComment){
          updateViewForCommentListSina((V2ThirdPartComment)data);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Routes the comment through mCommentViewHolder so voice comments are shown, unlike
   * updateViewForPraise. data.mSender must be non-null, since its display name is read directly.
   */
  public void updateViewForAtSomeOne(V2MessageRemindPraiseDS data) {
    if(Logger.isLoggingEnabled()){
      this.LoggerInfo("updateViewForAtSomeOne");
    }
    if (data != null) {
      mUserHead.updateView(data.mSender);
      mUserNameText.setText(data.mSender.getDisplayName());
      mCommentViewHolder.updateView(data);
      // The picture's tag is the place id, and onClick opens stream detail from a String tag.
      mPicture.setTag(data.sPlaceId);
      if (!data.bHasPicture) {
        mPicture.setVisibility(View.GONE);
      } else {
        mPicture.setVisibility(View.VISIBLE);
        mPicture.updateView(data);
      }
      mUserHead.setTag(data.mSender);
      // Message rows format the time with getUserInformationStringDate, while comment-list rows
      // use getStringDate.
      mContentTimeText.setText(TimeUtil.getUserInformationStringDate(data.sCommentCreateTime));
      // The comment button carries the whole message so onClick can build the reply menu from it.
      mPostCommentBtn.setTag(data);
    }
  }

  /**
   * Shows the comment as plain text with no voice handling. The reason lines stay hidden as
   * initView set them for PRAISE. data.mSender must be non-null.
   */
  public void updateViewForPraise(V2MessageRemindPraiseDS data) {
    if(Logger.isLoggingEnabled()){
      this.LoggerInfo("updateViewForPraise");
    }
    if (data != null) {
      mUserHead.updateView(data.mSender);
      mUserNameText.setText(data.mSender.getDisplayName());
      mCommentContentText.setContent(data.sCommentContent);
      mPicture.setTag(data.sPlaceId);
      if (!data.bHasPicture) {
        mPicture.setVisibility(View.GONE);
      } else {
        mPicture.setVisibility(View.VISIBLE);
        mPicture.updateView(data);
      }
      mContentTimeText.setText(TimeUtil.getUserInformationStringDate(data.sCommentCreateTime));
      mPostCommentBtn.setTag(data);
      mUserHead.setTag(data.mSender);
    }
  }

  /**
   * Fills a general notice row. Besides the common fields it decides the forward reason line, and
   * whether the row shows follow buttons or the picture, by sOperationType, which must be non-null
   * since equals is called on it.
   */
  public void updateViewForNotice(V2MessageRemindPraiseDS data) {
    if(Logger.isLoggingEnabled()){
      this.LoggerInfo("updateViewForNotice");
    }
    if (data != null) {
      mUserHead.updateView(data.mSender);
      mUserNameText.setText(data.mSender.getDisplayName());
      mCommentContentText.setContent(data.sCommentContent);
      if(Logger.isLoggingEnabled()){
        this.LoggerInfo("\t operationType is "+data.sOperationType);
      }
      // Operation type "5" shows the forward reason text; any other type hides the line.
      if(data.sOperationType.equals("5")){
        mActionReasonOneText.setVisibility(View.VISIBLE);
        mActionReasonOneText.setText(getContext().getResources().getString(R.string.value_pic_got_comment_forward));
      }
      else{
        mActionReasonOneText.setVisibility(View.GONE);
      }
      // Operation type "1" replaces the picture with a follow button chosen by
      // mSender.isFollowed(): followed shows the unfollow button, otherwise the follow button.
      if (data.sOperationType.equals("1")) {
        mPicture.setVisibility(View.GONE);
        if (data.mSender.isFollowed()) //已经是粉丝
        {
          mDelFollowBtn.setVisibility(View.VISIBLE);
          // The unfollow button is shown but made non-clickable, so tapping it does not reach
          // people_delfollow.
          mDelFollowBtn.setClickable(false);
          mAddFollowBtn.setVisibility(View.GONE);
        } else {
          mDelFollowBtn.setVisibility(View.GONE);
          mAddFollowBtn.setVisibility(View.VISIBLE);
        }
      } else {
        // Any other operation type hides both follow buttons, so a row bound earlier with type "1"
        // does not leave them showing.
        mDelFollowBtn.setVisibility(View.GONE);
        mAddFollowBtn.setVisibility(View.GONE);
        mPicture.setTag(data.sPlaceId);
        if (!data.bHasPicture) {
          mPicture.setVisibility(View.GONE);
        } else {
          mPicture.setVisibility(View.VISIBLE);
          mPicture.updateView(data);
        }
      }
      mContentTimeText.setText(TimeUtil.getUserInformationStringDate(data.sCommentCreateTime));
      mPostCommentBtn.setTag(data);
      // Both follow buttons carry the sender, which is passed to AddFriendCommonModel on click.
      mDelFollowBtn.setTag(data.mSender);
      mAddFollowBtn.setTag(data.mSender);
      mUserHead.setTag(data.mSender);
    }
  }

  /**
   * First makes the reason line visible. It then picks the line's text or hides it by operation
   * type, and decides whether the quoted original comment is shown. sOperationType and mSender
   * must be non-null.
   */
  public void updateViewForCommentNotice(V2MessageRemindPraiseDS data) {
    if(Logger.isLoggingEnabled()){
      this.LoggerInfo("updateViewForCommentNotice");
    }
    if (data != null) {
      mActionReasonOneText.setVisibility(View.VISIBLE);
      mUserHead.updateView(data.mSender);
      mUserNameText.setText(data.mSender.getDisplayName());
      mCommentViewHolder.updateView(data);
      if(Logger.isLoggingEnabled()){
        this.LoggerInfo("\t operationType is "+data.sOperationType);
      }
      // For type "10", external types "1" and "5" hide the reason line. Otherwise
      // sExternalContentHeader is shown when non-empty, and the line is hidden when the header is
      // empty.
      if(data.sOperationType.equals("10")){
        if ("1".equals(data.sExternalCommentType) || "5".equals(data.sExternalCommentType)) {
          mActionReasonOneText.setVisibility(View.GONE);
        }
        else if(!TextUtils.isEmpty(data.sExternalContentHeader)){
          mActionReasonOneText.setVisibility(View.VISIBLE);
          mActionReasonOneText.setText(data.sExternalContentHeader);
        }
        else
          mActionReasonOneText.setVisibility(View.GONE);
        // Hidden explicitly because the original holder's updateView leaves the views untouched
        // when there is no original audio object.
        mOriginalCommentViewHolder.hideView();
      }else if(data.sOperationType.equals("8")){
        mOriginalCommentViewHolder.updateView(data);
        mActionReasonOneText.setText(getContext().getResources().getString(R.string.value_pic_got_comment_reply));
      }
      else{
        // For any other type, the video wording is used only when mStream and its mVideoInfo are
        // both non-null and that info passes its validity check; otherwise the plain comment
        // wording is used.
        if(null != data.mStream && null != data.mStream.mVideoInfo && !data.mStream.mVideoInfo.isDataInvalid()){
          mActionReasonOneText.setText(getContext().getResources().getString(R.string.value_pic_got_comment_video));
        }else{
          mActionReasonOneText.setText(getContext().getResources().getString(R.string.value_pic_got_comment));
        }

        mOriginalCommentViewHolder.hideView();
      }
      mCommentContentText.setContent(data.sCommentContent);
      if (!data.bHasPicture) {
        mPicture.setVisibility(View.GONE);
      } else {
        mPicture.setVisibility(View.VISIBLE);
        mPicture.updateView(data);
      }
      mPicture.setTag(data.sPlaceId);
      mContentTimeText.setText(TimeUtil.getUserInformationStringDate(data.sCommentCreateTime));
      mPostCommentBtn.setTag(data);
      mUserHead.setTag(data.mSender);
    }
  }

  /**
   * comment.mUser must be non-null. The voice helper shows the comment as text or audio and the
   * reply-target line stays hidden. The button and head carry the comment and its user for
   * onClick.
   */
  public void updateViewForCommentList(V2Comment comment) {
    if(Logger.isLoggingEnabled()){
      this.LoggerInfo("updateViewForCommentList");
    }
    if (comment != null) {
      mUserHead.updateView(comment.mUser);
      mUserNameText.setText(comment.mUser.getDisplayName());
      mCommentViewHolder.updateView(comment);
      mActionReasonTwoText.setVisibility(View.GONE);
      // Uses getStringDate on getCreateTime(), not the message-row formatter.
      mContentTimeText.setText(TimeUtil.getStringDate(comment.getCreateTime()));
      mPostCommentBtn.setTag(comment);
      mUserHead.setTag(comment.mUser);
    }
  }

  /**
   * Third-party comments carry flat fields instead of a User. The head is drawn from the
   * third-party id and avatar URL, and the text goes through setContentOnlyHttp. A null comment
   * only logs.
   */
  public void updateViewForCommentListSina(V2ThirdPartComment comment) {
    if(Logger.isLoggingEnabled()){
      this.LoggerInfo("updateViewForCommentList");
    }
    if (comment != null) {
      mUserHead.updateView(comment.sThirdUserId, comment.sUserHeadUrl, "n");
      mUserNameText.setText(comment.sThirdUserName);
      mCommentContentText.setContentOnlyHttp(comment.sCommentContent);
      mContentTimeText.setText(TimeUtil.getStringDate(comment.sCreatTime));
      mPostCommentBtn.setTag(comment);
      // The head's tag is the comment itself, so onClick opens its sWeiboUrl in a web view instead
      // of a user page.
      mUserHead.setTag(comment);
    }else{
      if(Logger.isLoggingEnabled()){
        this.LoggerDebug("\t data is null ,return ...");
      }
    }
  }

  /**
   * <p>Description:</p>
   * Opens the comment editor to reply to a comment.
   */
  public void replyComment(Activity _act, String tipId, String oldName, String userId, String commentId, String oldContent) {
    // The extras keys are plain string literals and must match what the receiving activity reads.
    // IS_SHOW_INPUT_ENTRANCE is set only on this path, not in replySinaComment.
    Intent intent = new Intent(_act, EditPostCommentListActivity.class);
    Bundle b = new Bundle();
    b.putString("TIPID", tipId);
    b.putString("TYPE", "ERPLY");
    b.putString("USER_NAME", oldName);
    b.putString("USER_ID", userId);
    b.putString("COMMENT_ID", commentId);
    b.putString("OLD_CONTENT", oldContent);
    b.putBoolean("IS_SHOW_INPUT_ENTRANCE", true);
    intent.putExtras(b);
    _act.startActivity(intent);
  }

  /**
   * Opens SinaCommentsList for a third-party reply. It adds WEIBO_ID and THIRD_PARTY_TYPE ("sina"
   * or "qq" from the callers here) to the keys replyComment uses, and sets no input-entrance flag.
   */
  public void replySinaComment(Activity _act, String tipId, String oldName, String userId, String commentId, String weiboId, String oldContent, String thirdType) {
    Intent intent = new Intent(_act, SinaCommentsList.class);
    Bundle b = new Bundle();
    b.putString("TIPID", tipId);
    b.putString("TYPE", "ERPLY");
    b.putString("USER_NAME", oldName);
    b.putString("COMMENT_ID", commentId);
    b.putString("WEIBO_ID", weiboId);
    b.putString("USER_ID", userId);
    b.putString("OLD_CONTENT", oldContent);
    b.putString("THIRD_PARTY_TYPE", thirdType);
    intent.putExtras(b);
    _act.startActivity(intent);
  }

  /**
   *
   * @param activity EditPostCommentListActivity
   * @param commentData V2Comment
   * @return Dialog
   */
  public Dialog getDialog(final EditPostCommentListActivity activity, final V2Comment commentData) {
    // Menu positions become click ids: 0 reply, 1 home page, 2 delete. The delete entry is added
    // only when isCanDelete() is true.
    int[] menu = null;
    if (commentData.isCanDelete()) {
      menu = new int[] { R.string.TKN_btn_stream_restore, R.string.TKN_btn_stream_homepage, R.string.TKN_btn_stream_dele_comment_simple };
    } else {
      menu = new int[] { R.string.TKN_btn_stream_restore, R.string.TKN_btn_stream_homepage, };
    }
    // The title formats the commenter's display name, so commentData.getUser() must be non-null.
    return ZalranoDialog.newInstance(getContext()).getDialogStyleSelectView()
            .updateView(String.format(getContext().getResources().getString(R.string.TKN_btn_stream_more_display_name),commentData.getUser().getDisplayName()),menu,
            new MyDialogInterface() {
              @Override
              public void onClick(int viewType, int id) {
                // Only viewType 0 is handled; other view types are ignored.
                if(viewType == 0){
                  switch (id) {
                    case 0:
                      activity.tryToReplyComment(commentData);
                      break;
                    case 1:
                      // Reaches the home page by replaying a click on the head, whose tag is the
                      // User set in updateViewForCommentList.
                      mUserHead.performClick();
                      break;
                    case 2:
                      activity.tryToDeleteComment(commentData);
                      break;
                    default:
                      break;
                  }
                }
              }
            });
  }

  /**
   * Builds the menu for message rows. With canReplyComment, the ids are 0 reply, 1 home page and 2
   * delete. Without it, the reply entry is dropped, so home page becomes 0 and delete 1.
   */
  private Dialog getDialog(final V2MessageRemindPraiseDS data, boolean canReplyComment) {
    Dialog dialog = null;
    if (canReplyComment) {
      dialog = ZalranoDialog.newInstance(getContext()).getDialogStyleSelectView().updateView(
              new int[] { R.string.TKN_text_msg_reply2, R.string.TKN_text_msg_home, R.string.TKN_text_msg_del },
              new MyDialogInterface() {
                @Override
                public void onClick(int viewType, int id) {
                  if(viewType == 0){
                    switch (id) {
                      // The in-app fallback passes the sender's display name and
                      // sExternalCommentContentCommentId to replyComment.
                      case 0:
                        // A null sExternalCommentType gets an in-app reply. Type "1" replies on
                        // Sina and "5" on QQ, but
                        // only when weibo id, comment id and third-party user name are all valid.
                        // Otherwise it falls back to an in-app reply.
                        if("1".equals(data.sExternalCommentType) && !AndroidUtil.isStringsInvalid(true,data.sExternalCommentContentWeiboId,data.sExternalCommentContentCommentId,data.sExternalCommentContentThirdUserName)){//可以回复微博评论
                          replySinaComment(getActivity(), data.sPlaceId, data.sExternalCommentContentThirdUserName, data.mSender.getId(), data.sExternalCommentContentCommentId, data.sExternalCommentContentWeiboId, data.sCommentContent,"sina");
                        }else if("5".equals(data.sExternalCommentType) && !AndroidUtil.isStringsInvalid(true,data.sExternalCommentContentWeiboId,data.sExternalCommentContentCommentId,data.sExternalCommentContentThirdUserName)){//可以回复腾讯微博评论
                          replySinaComment(getActivity(), data.sPlaceId, data.sExternalCommentContentThirdUserName, data.mSender.getId(), data.sExternalCommentContentCommentId, data.sExternalCommentContentWeiboId, data.sCommentContent,"qq");
                        }else//回复评论
                          replyComment(getActivity(), data.sPlaceId, data.mSender.getDisplayName(), data.mSender.getId(), data.sExternalCommentContentCommentId, data.sCommentContent);
                        break;
                      case 1:
                        // Opens the sender's home page by replaying a click on the head, whose tag
                        // is the sender.
                        mUserHead.performClick();
                        break;
                      case 2:
                        // Deletion goes through the MessageFragment's mTransaction. In any other
                        // host this entry does nothing.
                        if (getFragment() instanceof MessageFragment) {
                          ((MessageFragment) getFragment()).mTransaction.deleteMsg(data);
                        }
                        break;
                      default:
                        break;
                    }
                  }
                }
              });
    } else {
      // Without reply, id 0 opens the home page and id 1 deletes.
      dialog = ZalranoDialog.newInstance(getContext()).getDialogStyleSelectView().updateView(
              new int[] { R.string.TKN_text_msg_home, R.string.TKN_text_msg_del }, new MyDialogInterface() {
                @Override
                public void onClick(int viewType, int id) {
                  if(viewType == 0){
                    switch (id) {
                      case 0:
                        mUserHead.performClick();
                        break;
                      case 1:
                        if (getFragment() instanceof MessageFragment) {
                          ((MessageFragment) getFragment()).mTransaction.deleteMsg(data);
                        }
                        break;
                      case 2:
                        if(data.sExternalCommentType.equals("1") && !AndroidUtil.isStringsInvalid(true,data.sExternalCommentContentWeiboId,data.sExternalCommentContentCommentId,data.sExternalCommentContentThirdUserName)){//可以回复微博评论
                          replySinaComment(getActivity(), data.sPlaceId, data.sExternalCommentContentThirdUserName, data.mSender.getId(), data.sExternalCommentContentCommentId, data.sExternalCommentContentWeiboId, data.sCommentContent,"sina");
                        }else if(data.sExternalCommentType.equals("5") && !AndroidUtil.isStringsInvalid(true,data.sExternalCommentContentWeiboId,data.sExternalCommentContentCommentId,data.sExternalCommentContentThirdUserName)){//可以回复腾讯微博评论
                          replySinaComment(getActivity(), data.sPlaceId, data.sExternalCommentContentThirdUserName, data.mSender.getId(), data.sExternalCommentContentCommentId, data.sExternalCommentContentWeiboId, data.sCommentContent,"qq");
                        }else//回复评论
                          replyComment(getActivity(), data.sPlaceId, data.mSender.getDisplayName(), data.mSender.getId(), "0", data.sCommentContent);
                        break;
                      default:
                        break;
                    }
                  }
                }
              });
    }
    return dialog;
  }

  /**
   * Routes by view id. Most branches check the tag's type first, so a tap before any update call
   * does nothing. The follow buttons are the exception: they pass their tag on unchecked.
   */
  @Override
  public void onClick(View v) {
    if(Logger.isLoggingEnabled()){
      this.LoggerInfo("onClick");
    }
    switch (v.getId()) {
      case R.id.seven_comment_list_item_comment_btn:
        if(Logger.isLoggingEnabled()){
          this.LoggerInfo("\t seven_comment_list_item_comment_btn");
        }
        // The four message types open the reply, home and delete menu. COMMENT_LIST opens the
        // activity's comment menu, and COMMENT_LIST_SINA replies directly through
        // SinaCommentsList.
        switch (mPageType) {
          case PRAISE:
          case ATSOMEONE:
          case COMMENT_NOTICE:
          case NOTICE:
            if (v.getTag() instanceof V2MessageRemindPraiseDS) {
              V2MessageRemindPraiseDS data = (V2MessageRemindPraiseDS) v.getTag();
              boolean isCanReply = false;
              // Reply is offered for COMMENT_NOTICE and ATSOMEONE, not for PRAISE. For NOTICE it
              // is offered only when the external type is "1" or "5". For example, a NOTICE with
              // external type "1" gets the three-item menu.
              if (mPageType == MessageType.COMMENT_NOTICE || mPageType ==  MessageType.ATSOMEONE) {
                isCanReply = true;
              } else if (mPageType == MessageType.NOTICE) {
                if (null != data.sExternalCommentType && (data.sExternalCommentType.equals("1") || data.sExternalCommentType.equals("5")))
                  isCanReply = true;
                // Checked after the external type, so a forward notice loses reply even when its
                // external type is "1" or "5". For example, external "5" with operation "5" gives
                // false and the two-item menu. sOperationType must be non-null here.
                if(data.sOperationType.equals("5"))
                  isCanReply = false;
              }
              // Builds a new dialog on each tap, from the message currently in the button's tag.
              getDialog(data, isCanReply).show();
            }
            break;
          case COMMENT_LIST:
            if(Logger.isLoggingEnabled()){
              this.LoggerInfo("COMMENT_LIST");
            }
            // The comment menu calls reply and delete on the hosting EditPostCommentListActivity,
            // so the tap does nothing in any other host.
            if (getActivity() instanceof EditPostCommentListActivity && v.getTag() instanceof V2Comment) {
              EditPostCommentListActivity activity = (EditPostCommentListActivity) getActivity();
              V2Comment comment = (V2Comment) v.getTag();
              getDialog(activity, comment).show();
            }
            break;
          case COMMENT_LIST_SINA:
            // Sina comments get no menu: the tap goes straight to the host's
            // tryToReplySinaComment, and does nothing outside SinaCommentsList.
            if (getActivity() instanceof SinaCommentsList && v.getTag() instanceof V2ThirdPartComment) {
              SinaCommentsList activity = (SinaCommentsList) getActivity();
              activity.tryToReplySinaComment((V2ThirdPartComment) v.getTag());
            }
            break;
          default:
            break;
        }
        break;
      // The tag is the sender set in updateViewForNotice, passed to AddFriendCommonModel as an
      // Object.
      case R.id.seven_people_list_item_add_follow_button:
        AddFriendCommonModel.getInstance().people_addfollow(v.getTag());
        break;
      case R.id.seven_people_list_item_delete_follow_button:
        AddFriendCommonModel.getInstance().people_delfollow(v.getTag());
        break;
      // A String tag, the place id set by the update methods, opens stream detail by id. A
      // V2StreamItemDS tag opens it with that item instead.
      case R.id.seven_comment_list_item_pic_imageview:
        if (v.getTag() instanceof String) {
          V2StreamDetailActivity.jumpToThis(getContext(), getFragment(), null, null, null, (String) v.getTag(), null,0);
        } else if (v.getTag() instanceof V2StreamItemDS) {
          V2StreamDetailActivity.jumpToThis(getContext(), getFragment(), null, null, (V2StreamItemDS) v.getTag(), null, null,0);
        }
        break;
      // A User tag opens that user's home page. A V2ThirdPartComment tag opens its sWeiboUrl, and
      // nothing happens when the URL is empty.
      case R.id.seven_comment_list_item_user_head:
        if (v.getTag() instanceof User) {
          UserHomePageActivity.jumpToThis(getActivity(), getFragment(), (User) v.getTag(), null, null);
        } else if (v.getTag() instanceof V2ThirdPartComment) {
          V2ThirdPartComment dataT = (V2ThirdPartComment) v.getTag();
          String url = dataT.sWeiboUrl;
          if (!TextUtils.isEmpty(url)) {
            SimpleWebView.jumpToThis(getActivity(), url);
          }
        }
        break;
      default:
    }
  }

  /**
   * Non-static inner class that shows one comment either as plain text or as a voice clip with an
   * optional caption, inside the outer row's root view.
   */
  public class CommentVoiceViewHolder extends ViewHolderBaseClass{
    protected LinkEnabledTextView mCommentContent;
    protected LinkEnabledTextView mVoiceCommentContent;
    protected View mVoiceCommentLayout;
    protected CustomViewAudioButton mAudioButton;

    /**
     * Passes the voice type to the base class in the argument slot where the outer holder passes
     * its MessageType.
     */
    public CommentVoiceViewHolder(View _rootView, Fragment _fragment,VoiceDownloadHelper mVoiceDownloadHelper,VoiceDownLoadType voiceType) {
      super(_rootView, _fragment, null, null,voiceType,mVoiceDownloadHelper);
    }

    /**
     * Binds the row's own comment views. The anonymous subclass in the outer initView replaces
     * these lookups with the original-comment views.
     */
    @Override
    public void initView(DataProviderBaseClass dataProvider,
                         DataHolderKeyParamsBaseClass pageData, Object... params) {
      this.mCommentContent = (LinkEnabledTextView) getRootView().findViewById(R.id.seven_comment_list_item_user_comment_content_text);
      this.mVoiceCommentLayout = getRootView().findViewById(R.id.seven_event_comment_layout_voice_comment_layout);
      this.mVoiceCommentContent = (LinkEnabledTextView) getRootView().findViewById(R.id.seven_event_comment_layout_voice_comment_content);
      this.mAudioButton = (CustomViewAudioButton) getRootView().findViewById(R.id.seven_event_comment_comment_audio_button);
      // params[0] must be a VoiceDownLoadType and params[1] a VoiceDownloadHelper, both forwarded
      // to the audio button.
      this.mAudioButton.initButton(2,(VoiceDownLoadType)params[0], (VoiceDownloadHelper)params[1]);
    }

    /**
     * Null audio leaves the button as it was.
     */
    private void updateView(IVoiceDataCallbacks voiceData){
      if(null != voiceData){
        this.mAudioButton.updateView(null, voiceData);
      }
    }

    /**
     * A null message or null mAudioInfo changes nothing, so the views keep their previous state.
     * Valid audio shows the voice layout, with sCommentContent as an optional caption. Invalid
     * audio shows sCommentContent as plain text instead.
     */
    public void updateView(V2MessageRemindPraiseDS comment){
      if(Logger.isLoggingEnabled()){
        this.LoggerInfo("updateView");
      }
      if(null != comment && null != comment.mAudioInfo){
        if(!comment.mAudioInfo.isDataInvalid()){
          this.mCommentContent.setVisibility(View.GONE);
          this.mVoiceCommentLayout.setVisibility(View.VISIBLE);
          if(!TextUtils.isEmpty(comment.sCommentContent)){
            if(Logger.isLoggingEnabled()){
              this.LoggerInfo("\t has comment ...");
            }
            this.mVoiceCommentContent.setVisibility(View.VISIBLE);
            this.mVoiceCommentContent.setContent(comment.sCommentContent);
          }
          else{
            if(Logger.isLoggingEnabled()){
              this.LoggerInfo("\t no comment ...");
            }
            this.mVoiceCommentContent.setVisibility(View.GONE);
          }
          updateView(comment.mAudioInfo);
        }
        else
        {
          this.mVoiceCommentLayout.setVisibility(View.GONE);
          this.mCommentContent.setVisibility(View.VISIBLE);
          this.mCommentContent.setContent(comment.sCommentContent);
        }
      }
    }

    /**
     * Makes the same text-or-voice choice as the message overload, but reads the text through
     * getContent() and the audio from the V2Comment's mAudioInfo.
     */
    public void updateView(V2Comment comment){
      if(Logger.isLoggingEnabled()){
        this.LoggerInfo("updateView");
      }
      if(null != comment && null != comment.mAudioInfo){
        if(!comment.mAudioInfo.isDataInvalid()){
          this.mCommentContent.setVisibility(View.GONE);
          this.mVoiceCommentLayout.setVisibility(View.VISIBLE);
          if(!TextUtils.isEmpty(comment.getContent())){
            if(Logger.isLoggingEnabled()){
              this.LoggerInfo("\t has comment ...");
            }
            this.mVoiceCommentContent.setVisibility(View.VISIBLE);
            this.mVoiceCommentContent.setContent(comment.getContent());
          }
          else{
            if(Logger.isLoggingEnabled()){
              this.LoggerInfo("\t no comment ...");
            }
            this.mVoiceCommentContent.setVisibility(View.GONE);
          }
          updateView(comment.mAudioInfo);
        }
        else
        {
          this.mVoiceCommentLayout.setVisibility(View.GONE);
          this.mCommentContent.setVisibility(View.VISIBLE);
          this.mCommentContent.setContent(comment.getContent());
        }
      }
    }
  }
}
