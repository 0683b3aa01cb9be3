/*
 * Shows another user's profile, read-only, for the user id passed in the launching Intent,
 * optionally with that user's social connections passed as a parcel. onCreate asks the shared
 * MoreModel singleton for the user's settings and user record. The screen listens to that model
 * only between onResume and onPause. The settings result fills the name, description, gender,
 * constellation and one verification row. The user result replaces the connection list and
 * rebuilds a grid of social-network icons, four per row. Tapping an icon opens that network's
 * profile link in SimpleWebView.
 */
package com.zalrano.view.more;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.Setting;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.standard.ConnectionInfo;
import com.zalrano.library.standard.list.ConnectionInfoList;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MoreModel;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.webview.SimpleWebView;

import java.util.Observable;
import java.util.Observer;

public class MeOtherInformation extends ZalraNoActivity
  implements Observer
{
  /**
   * Intent key for the user id; jumpToThis and onCreate use the same literal "UID", so all three
   * must stay in step.
   */
  public static final String EXTRA_UID = "UID";
  /**
   * Static, so one Handler is shared by every instance of this screen; initHandler creates it
   * lazily and releaseHandler clears and drops it.
   */
  private static Handler mHandler;
  private TextView constellationTextView;
  private TextView descript;
  private TextView gender;
  private MoreModel moreModel;
  private TextView name;
  private TextView qq;
  private RelativeLayout qqVerify;
  private TextView sina;
  private RelativeLayout sinaVerify;
  private TextView tuding;
  private RelativeLayout tudingVerify;
  private long uid;
  private ConnectionInfoList mConnInfoList = null;
  /**
   * Birthday fields filled by parseBirthday; 0 and "" mean unknown.
   */
  private int _year = 0;
  private int _month = 0;
  private int _day = 0;
  private String _constellation = "";
  /**
   * Shared click handler for all icons built by add_sns; it relies on each clicked view carrying
   * an ImageTags tag. It opens the first connection whose type matches the tag's network, and does
   * nothing when no link is found.
   */
  private View.OnClickListener bindSnsClicklistener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      MeOtherInformation.ImageTags tags = (MeOtherInformation.ImageTags)view.getTag();
      if (tags.sns != null)
      {
        String url = MeOtherInformation.this.getThirdLink(tags.sns, MeOtherInformation.this.mConnInfoList);
        if (url != null)
          SimpleWebView.jumpToThis(MeOtherInformation.this, url);
      }
    }
  };

  /**
   * The fragment wins when both are given; when both are null, nothing is started.
   */
  public static void jumpToThis(Activity activity, Fragment fragment, long userId)
  {
    if (fragment != null)
    {
      Intent intent = new Intent(fragment.getActivity(), MeOtherInformation.class);
      intent.putExtra("UID", userId);
      fragment.startActivity(intent);
    }
    else if (activity != null)
    {
      Intent intent = new Intent(activity, MeOtherInformation.class);
      intent.putExtra("UID", userId);
      activity.startActivity(intent);
    }
  }

  /**
   * Same as the three-argument form, but also parcels the connection list under
   * "PARCEL_KEY_CONNINFO", which onCreate reads back. A null list simply adds no extra.
   */
  public static void jumpToThis(Activity activity, Fragment fragment, long userId, ConnectionInfoList connInfoList)
  {
    if (fragment != null)
    {
      Intent intent = new Intent(fragment.getActivity(), MeOtherInformation.class);
      intent.putExtra("UID", userId);
      if (connInfoList != null)
      {
        Bundle bundle = new Bundle();
        bundle.putParcelable("PARCEL_KEY_CONNINFO", connInfoList);
        intent.putExtras(bundle);
      }
      fragment.startActivity(intent);
    }
    else if (activity != null)
    {
      Intent intent = new Intent(activity, MeOtherInformation.class);
      intent.putExtra("UID", userId);
      if (connInfoList != null)
      {
        Bundle bundle = new Bundle();
        bundle.putParcelable("PARCEL_KEY_CONNINFO", connInfoList);
        intent.putExtras(bundle);
      }
      activity.startActivity(intent);
    }
  }

  public void initHandler()
  {
    if (mHandler == null)
      mHandler = new Handler();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.me_other_information);
    // A missing extra yields 0, and the requests below then never run, so the screen stays empty.
    this.uid = getIntent().getLongExtra("UID", 0L);
    Bundle extras = getIntent().getExtras();
    if (extras != null)
      this.mConnInfoList = ((ConnectionInfoList)extras.getParcelable("PARCEL_KEY_CONNINFO"));
    this.moreModel = MoreModel.getInstance();
    setTopBar();
    init();
    if (this.uid > 0L)
    {
      // Two requests go out, and each answers through update with its own state
      // (getSetting_success or USER_GETUSER_SUCCESS). Any state dismisses the refresh bar started
      // on the next line.
      this.moreModel.ailingdi_security_getsetting(this.uid);
      this.moreModel.getUser(String.valueOf(this.uid));
      showRefreshProgresBar();
    }
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  protected void onPause()
  {
    super.onPause();
    // Model notifications delivered while the screen is paused are not received, because the
    // observer is only registered from onResume to onPause.
    this.moreModel.deleteObserver(this);
  }

  protected void onResume()
  {
    super.onResume();
    this.moreModel.addObserver(this);
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  protected void onStop()
  {
    super.onStop();
  }

  public void update(Observable observable, Object data)
  {
    // Only enum states from MoreModel are handled. Every such state, success or not, first clears
    // the progress indicators and any error tips.
    if (((observable instanceof MoreModel)) && ((data instanceof Enum)))
    {
      DismissProgressDialog();
      removeRefreshProgresBar();
      Enum<JsonRpcModel.JsonRpcState> state = (Enum)data;
      AndroidUtil.cleanErrorTips(state);
      if (state == JsonRpcModel.JsonRpcState.getSetting_success)
      {
        updateLayout();
      }
      else if (state == JsonRpcModel.JsonRpcState.USER_GETUSER_SUCCESS)
      {
        // The model's list replaces any list passed in through the Intent, so icons and click
        // links follow the newest server data.
        this.mConnInfoList = this.moreModel.getConnectionList();
        addConnectionList();
      }
      else if (state == JsonRpcModel.JsonRpcState.FAILED)
      {
        // A failure with a null or empty message shows nothing.
        if ((this.moreModel.getMsg() != null) && (this.moreModel.getMsg().length() > 0))
          showToast(this.moreModel.getMsg());
      }
      else if (state == JsonRpcModel.JsonRpcState.ERROR)
      {
        AndroidUtil.showErrorTips();
      }
    }
  }

  public void setTopBar()
  {
    super.setTopBar();
    setTitle(R.string.TKN_text_meset_other_text);
    setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back)
    {
      public void performAction(View view)
      {
        MeOtherInformation.this.finish();
      }
    });
  }

  private void init()
  {
    this.tudingVerify = ((RelativeLayout)findViewById(R.id.more_tuding_verify));
    this.sinaVerify = ((RelativeLayout)findViewById(R.id.more_sina_verify));
    this.qqVerify = ((RelativeLayout)findViewById(R.id.more_qq_verify));
    this.tuding = ((TextView)findViewById(R.id.more_set_tuding_verify_text));
    this.sina = ((TextView)findViewById(R.id.more_set_sina_verify_text));
    this.qq = ((TextView)findViewById(R.id.more_set_qq_verify_text));
    this.name = ((TextView)findViewById(R.id.more_set_name_text));
    this.descript = ((TextView)findViewById(R.id.more_set_desc_text));
    this.gender = ((TextView)findViewById(R.id.more_set_gender_text));
    this.constellationTextView = ((TextView)findViewById(R.id.more_set_constellation_text));
  }

  // Expects "year-month-day"; on a malformed date all fields are reset.
  private void parseBirthday(String date)
  {
    // A null or empty date leaves the previous year, month, day and constellation untouched. For
    // example, "1990-3-21" gives year 1990, month 3 and day 21, and the constellation comes from
    // getConstellation(3, 21). "1990-3" has two parts and falls through to the reset.
    if (!TextUtils.isEmpty(date))
    {
      try
      {
        String[] parts = date.split("-");
        if (parts.length == 3)
        {
          this._year = Integer.parseInt(parts[0]);
          this._month = Integer.parseInt(parts[1]);
          this._day = Integer.parseInt(parts[2]);
          // A zero or negative month or day keeps whatever constellation was stored before.
          if ((this._month > 0) && (this._day > 0))
            this._constellation = AndroidUtil.getConstellation(this._month, this._day);
          return;
        }
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      this._year = 0;
      this._month = 0;
      this._day = 0;
      this._constellation = "";
    }
  }

  private void updateLayout()
  {
    try
    {
      Setting setting = this.moreModel.getSetting();
      // Only the first non-empty verification text is shown, in the order Sina, QQ, Tuding;
      // setVisibility(0) is View.VISIBLE.
      if (!TextUtils.isEmpty(setting.sinaVerifyInfo))
      {
        this.sinaVerify.setVisibility(0);
        this.sina.setText(setting.sinaVerifyInfo);
      }
      else if (!TextUtils.isEmpty(setting.qqVerifyInfo))
      {
        this.qqVerify.setVisibility(0);
        this.qq.setText(setting.qqVerifyInfo);
      }
      else if (!TextUtils.isEmpty(setting.tudingVerifyInfo))
      {
        this.tudingVerify.setVisibility(0);
        this.tuding.setText(setting.tudingVerifyInfo);
      }
      this.name.setText(setting.name);
      this.descript.setText(setting.about_me);
      // Any setting that is not male is displayed as female.
      if (setting.isMale())
        this.gender.setText(R.string.TKN_text_male);
      else
        this.gender.setText(R.string.TKN_text_female);
      parseBirthday(setting.birthday);
      if (!TextUtils.isEmpty(this._constellation))
        this.constellationTextView.setText(this._constellation);
    }
    finally
    {
      // The model's setting is cleared even if filling the views throws, so a later
      // getSetting_success cannot reuse stale data.
      this.moreModel.clearSetting();
    }
  }

  /**
   * Walks at most the first five connections and packs each one whose type matches a network in
   * sns10 into sns5 and tag5 at the next free index. With connections [a, b, c] where only a and c
   * match, slots 0 and 1 are filled. The output arrays must hold at least five entries.
   */
  private void getMostFiveSNS(ThirdSNS[] sns10, int[] tag10, ThirdSNS[] sns5, int[] tag5, ConnectionInfoList connectionInfoList)
  {
    if ((connectionInfoList != null) && (connectionInfoList.getList() != null) && (connectionInfoList.getList().size() >= 1))
    {
      int count = connectionInfoList.getList().size();
      int k = 0;
      for (int i = 0; (i < count) && (i < 5); i++)
      {
        ConnectionInfo info = connectionInfoList.getList().get(i);
        for (int j = 0; j < sns10.length; j++)
        {
          ThirdSNS sns = sns10[j];
          if (sns.toString().compareTo(info.getNtype()) == 0)
          {
            sns5[k] = sns;
            tag5[k] = tag10[j];
            k++;
            break;
          }
        }
      }
    }
  }

  @TargetApi(8)
  private void addConnectionList()
  {
    // The layout is emptied before the null check, so a null list leaves no icons rather than
    // stale ones.
    SnsBindModel.getInstance().updateSnsData();
    LinearLayout snsLayout = (LinearLayout)findViewById(R.id.more_set_sns);
    snsLayout.removeAllViews();
    if (this.mConnInfoList == null)
      return;
    // Each ThirdSNS gets the same login-type tag in both locale branches below; the branch only
    // changes the order in which networks are tried.
    int length = 9;
    ThirdSNS[] sns = new ThirdSNS[length];
    int[] tag = new int[length];
    if (AndroidUtil.isChineseLanguage())
    {
      sns[0] = ThirdSNS.sina2;
      sns[1] = ThirdSNS.qqzone;
      sns[2] = ThirdSNS.qq2;
      sns[3] = ThirdSNS.douban;
      sns[4] = ThirdSNS.renren2;
      sns[5] = ThirdSNS.kaixin2;
      sns[6] = ThirdSNS.facebook;
      sns[7] = ThirdSNS.twitter;
      sns[8] = ThirdSNS.sohu;
      tag[0] = 1;
      tag[1] = 11;
      tag[2] = 2;
      tag[3] = 9;
      tag[4] = 6;
      tag[5] = 4;
      tag[6] = 7;
      tag[7] = 8;
      tag[8] = 3;
    }
    else
    {
      sns[0] = ThirdSNS.facebook;
      sns[1] = ThirdSNS.twitter;
      sns[2] = ThirdSNS.sina2;
      sns[3] = ThirdSNS.qqzone;
      sns[4] = ThirdSNS.renren2;
      sns[5] = ThirdSNS.kaixin2;
      sns[6] = ThirdSNS.qq2;
      sns[7] = ThirdSNS.douban;
      sns[8] = ThirdSNS.sohu;
      tag[0] = 7;
      tag[1] = 8;
      tag[2] = 1;
      tag[3] = 11;
      tag[4] = 6;
      tag[5] = 4;
      tag[6] = 2;
      tag[7] = 9;
      tag[8] = 3;
    }
    LinearLayout rowLayout = null;
    int k = 0;
    // Icons follow the order of the connection list. Each connection is compared against all nine
    // networks, and qqzone is never shown.
    for (ConnectionInfo info : this.mConnInfoList.getList())
    {
      for (int i = 0; i < length; i++)
      {
        if ((sns[i] != ThirdSNS.qqzone) && (sns[i].toString().compareTo(info.getNtype()) == 0))
        {
          // Start a new row before the first icon and once four icons have been added
          if ((rowLayout == null) || (k == 4))
          {
            rowLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.linear_layout_contain, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            snsLayout.addView(rowLayout, params);
            k = 0;
          }
          add_sns(sns[i], tag[i], rowLayout, false);
          k++;
        }
      }
    }
    // Pad the last row with transparent placeholders
    if (rowLayout != null)
    {
      // Tops the final row up to four slots so the weighted icons keep equal widths. For example,
      // six matches give rows of 4 and 2, k is 2, and 2 placeholders are added; a full final row
      // with k = 4 adds none.
      for (int j = 0; j < (k > 4 ? length - k : 4 - k); j++)
        add_transparent(rowLayout);
    }
  }

  /**
   * Maps the tag's login type to an icon drawable. Types 5 and 10 are not produced by
   * addConnectionList, and any type without a case keeps the layout's default background.
   */
  private void setBGAndRes(ImageView image)
  {
    ImageTags tags = (ImageTags)image.getTag();
    int loginType = tags.login_type;
    ThirdSNS sns = tags.sns;
    switch (loginType)
    {
    case 1:
      image.setBackgroundResource(R.drawable.upload_sina);
      break;
    case 2:
      image.setBackgroundResource(R.drawable.upload_qqweibo);
      break;
    case 3:
      image.setBackgroundResource(R.drawable.upload_sohu);
      break;
    case 4:
      image.setBackgroundResource(R.drawable.upload_kaixin);
      break;
    case 5:
      image.setBackgroundResource(R.drawable.upload_wangyi);
      break;
    case 6:
      image.setBackgroundResource(R.drawable.upload_renren);
      break;
    case 7:
      image.setBackgroundResource(R.drawable.upload_facebook);
      break;
    case 8:
      image.setBackgroundResource(R.drawable.upload_twitter);
      break;
    case 9:
      image.setBackgroundResource(R.drawable.upload_douban);
      break;
    case 11:
      image.setBackgroundResource(R.drawable.upload_qqspace);
      break;
    default:
      break;
    }
    image.invalidate();
  }

  /**
   * Uses the same item layout and weight as add_sns so a placeholder takes exactly one icon's
   * width.
   */
  private void add_transparent(LinearLayout layout)
  {
    View view = getLayoutInflater().inflate(R.layout.upload_share, null);
    ((ImageView)view.findViewById(R.id.share_icon)).setBackgroundResource(R.drawable.transparent_background);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
    params.weight = 1.0F;
    params.bottomMargin = 10;
    layout.addView(view, params);
  }

  /**
   * Each icon gets weight 1 with a 10-pixel bottom margin, so the four slots in a row share the
   * width equally. The result is always true.
   */
  private boolean add_sns(ThirdSNS sns, int loginType, LinearLayout layout, boolean show)
  {
    View view = getLayoutInflater().inflate(R.layout.upload_share, null);
    ImageView image = (ImageView)view.findViewById(R.id.share_icon);
    ImageTags tags = new ImageTags(sns, loginType);
    image.setTag(tags);
    setBGAndRes(image);
    image.setOnClickListener(this.bindSnsClicklistener);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
    params.weight = 1.0F;
    params.bottomMargin = 10;
    layout.addView(view, params);
    return true;
  }

  /**
   * Returns the third-party link of the first connection whose type equals the network's name. It
   * returns null when the list is null or nothing matches. getList() must not be null, and
   * String.compareTo throws on a null type.
   */
  private String getThirdLink(ThirdSNS sns, ConnectionInfoList connectionInfoList)
  {
    String link = null;
    if (connectionInfoList != null)
    {
      int count = connectionInfoList.getList().size();
      for (int i = 0; i < count; i++)
      {
        ConnectionInfo info = connectionInfoList.getList().get(i);
        if (sns.toString().compareTo(info.getNtype()) == 0)
        {
          link = info.getThirdLink();
          break;
        }
      }
      return link;
    }
    return null;
  }

  public void releaseHandler()
  {
    // removeCallbacksAndMessages(null) drops every pending message and callback before the shared
    // handler is discarded.
    if (mHandler != null)
      mHandler.removeCallbacksAndMessages(null);
    mHandler = null;
  }

  public Handler getHandler()
  {
    return mHandler;
  }

  protected String getSimpleName()
  {
    return "MeOtherInformation";
  }

  /**
   * Tag attached to each icon ImageView; setBGAndRes reads login_type, and the click listener
   * reads sns.
   */
  private class ImageTags
  {
    int login_type;
    ThirdSNS sns;

    public ImageTags(ThirdSNS sns, int login_type)
    {
      this.sns = sns;
      this.login_type = login_type;
    }
  }
}
