/*
 * Shows the add-friend screen: a list of people the user may know, topped by a header with a
 * search box and buttons for nearby people, popular users and an invite list. onCreate builds a
 * MayKnowController over a new MayKnowModel. Its ContentView finds the list and pull-down views,
 * and its HeaderView wires up the header buttons. Between onResume and onPause the activity
 * observes MayKnowModel and the shared RelationModel, and update turns their event enums into
 * finishLoading calls, toasts or dialog dismissal. onActivityResult opens social-network friend
 * lists after an account is bound, or starts ContactUploadTask after a phone number is entered.
 * The back key first leaves the invite list before it can close the screen.
 */
package com.zalrano.view.search.people;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.data.LocalData;
import com.zalrano.library.SnsType;
import com.zalrano.manager.DataManager;
import com.zalrano.manager.FriendNoticeManager;
import com.zalrano.manageruserview.BoundAccount;
import com.zalrano.model.ModelData;
import com.zalrano.model.ModelOwner;
import com.zalrano.model.people.relation.ContactUploadTask;
import com.zalrano.model.people.relation.MayKnowModel;
import com.zalrano.model.people.relation.RelationModel;
import com.zalrano.model.user.UserSession;
import com.zalrano.util.AppHelper;
import com.zalrano.util.LogConfig;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.util.dialog.DialogHelper;
import com.zalrano.view.BaseController;
import com.zalrano.view.BaseViewHolder;
import com.zalrano.view.ZalraNoActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * ADD friend
 */
public class AddFriendActivity extends ZalraNoActivity implements Observer {

	/**
	 * Static, so all instances share one Handler; releaseHandler can leave it null until
	 * getHandler recreates it.
	 */
	private static Handler uiHandler = new Handler();
	private RelationModel relationModel;
	private MayKnowModel peopleModel;
	/**
	 * Set only in onActivityResult for request code 1003; inviteFriends checks it so that no
	 * invite dialog appears while an upload is running.
	 */
	private ContactUploadTask phoneLoadTask;

	/**
	 * A non-null fragment takes precedence and starts the screen from the fragment's activity;
	 * with both arguments null, nothing is started.
	 */
	public static void start(Activity activity, Fragment fragment) {
		if (fragment != null) {
			Intent i = new Intent(fragment.getActivity(),
					AddFriendActivity.class);
			fragment.startActivity(i);
		} else if (activity != null) {
			Intent i = new Intent(activity, AddFriendActivity.class);
			activity.startActivity(i);
		}
	}

	@Override
	public void ShowProgressDialog() {
		super.ShowProgressDialog();
		// The waiting dialog cannot be cancelled by the user, so it stays up until code dismisses
		// it, as update does when the contact load fails or errors.
		getWaitingDialog().setCancelable(false);
	}

	public final void inviteFriends() {

		// Only the first entry of the session's account list is checked, and that entry must be a
		// BoundAccount for the cast to succeed.
		if (((BoundAccount) UserSession
				.getInstance().getAccountList().getAccounts().get(0)).isBound()) {

			PeopleListFatActivity.startByType(
					AddFriendActivity.this, "contact");
		} else if (phoneLoadTask == null || !phoneLoadTask.isRunning()) {

			DialogHelper.getInstance(AddFriendActivity.this)
					.newBuilder()
					.createAlert(-1, R.string.TKN_me_invite_title_button,
							R.string.TKN_me_invite_title_ok,
							new InviteConfirmListener(AddFriendActivity.this),
							R.string.TKN_me_invite_title_canel, null).show();
		}
	}

	@Override
	public Handler getHandler() {
		if (uiHandler == null) {
			uiHandler = new Handler();
		}
		return uiHandler;
	}

	@Override
	protected String getSimpleName() {
		return "AddFriendActivity";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (LogConfig.isDebug()) {
			LoggerInfo("onActivityResult");
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1, 2, 4 and 6 map to sina2, qq2, kaixin2 and renren2 respectively; 1003
		// carries a phone number back. Any other code is ignored after the superclass call.
		switch (requestCode) {
		case 1:
		case 2:
		case 4:
		case 6:
			if (LogConfig.isDebug()) {
				LoggerInfo("\t REQUEST_BIND_SINA");
			}
			// A result other than RESULT_OK opens no friend list.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 1:
					PeopleListFatActivity.startSnsFriends(
							AddFriendActivity.this,
							SnsType.sina2);
					break;
				case 2:
					PeopleListFatActivity.startSnsFriends(
							AddFriendActivity.this,
							SnsType.qq2);
					break;
				case 4:
					PeopleListFatActivity.startSnsFriends(
							AddFriendActivity.this,
							SnsType.kaixin2);
					break;
				case 6:
					PeopleListFatActivity.startSnsFriends(
							AddFriendActivity.this,
							SnsType.renren2);
					break;
				}
			}
			break;
		case 1003:
			if (LogConfig.isDebug()) {
				LoggerInfo("\t REQUEST_PHONE_VIEW");
			}
			if (resultCode == RESULT_OK) {
				String phoneno = null;
				if (data != null) {
					phoneno = data.getStringExtra("PHONENO");
				}
				if (LogConfig.isDebug()) {
					LoggerInfo("\t phoneno = " + phoneno);
				}
				// An empty or missing PHONENO extra keeps the stored phone number, but the contact
				// upload below still starts.
				if (!TextUtils.isEmpty(phoneno)) {
					LocalData.getInstance().setPhoneNumber(phoneno);
				}
				phoneLoadTask = new ContactUploadTask(
						AddFriendActivity.this);
				// The new task replaces any earlier reference, and inviteFriends shows no dialog
				// while this one is running.
				phoneLoadTask.execute();
			}
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LogConfig.isDebug()) {
			LoggerInfo("onCreate");
		}
		AppHelper.prepare();
		final View contentView = LayoutInflater.from(this).inflate(
				R.layout.seven_view_me_invite_main, null);
		this.setContentView(contentView);

		// MayKnowModel serves both as the DataManager owner and, through getData, as the model
		// data that the controller renders.
		peopleModel = new MayKnowModel();
		// RelationModel comes from a shared instance, unlike the MayKnowModel created for each
		// screen.
		relationModel = RelationModel.getInstance();
		controller = new MayKnowController(this,
				peopleModel, peopleModel.getData());
		// The controller must be built here, because onResume, onPause, onKeyDown and onDestroy
		// all use it without null checks.
		controller.initContent(contentView, new Object[0]);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (LogConfig.isDebug()) {
			LoggerInfo("onDestroy");
		}
		controller.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// contentView is the holder stored by createContentView; handleBack returns true only
			// when it switched from the invite list back to the may-know list.
			MayKnowController.ContentView contentView = controller.contentView;
			if (contentView.handleBack()) {
				handle = true;
			}
		}
		// Any other key, and back while the may-know list is showing, go to the superclass.
		if (!handle) {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (LogConfig.isDebug()) {
			LoggerInfo("onPause");
		}
		// Observers are removed on pause and added again on resume, so model events arriving while
		// the screen is paused never reach update.
		peopleModel.deleteObserver(this);
		relationModel.deleteObserver(this);
		controller.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (LogConfig.isDebug()) {
			LoggerInfo("onResume");
		}
		peopleModel.addObserver(this);
		relationModel.addObserver(this);
        controller.resume();
        // load runs on every resume, so returning to the screen requests the list again.
        controller.load(new Object[0]);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (LogConfig.isDebug()) {
			LoggerInfo("onSaveInstanceState");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (LogConfig.isDebug()) {
			LoggerInfo("onStop");
		}
	}

	@Override
	public void releaseHandler() {
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		uiHandler = null;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (LogConfig.isDebug()) {
			LoggerInfo("update observable = " + observable + " data = " + data);
		}
		if (observable instanceof MayKnowModel) {
			if (data instanceof Enum<?>) {
				Enum<?> _data = (Enum<?>) data;
				AppHelper.handleEvent(_data);
				if (_data == DataManager.Event.SEVEN_PEOPLE_MAY_KNOW_SUCCESS) {
					// Success is the only case that passes true as the first argument; failure,
					// network error and cancellation pass false, true.
					controller.finishLoading(true, true, false);
				} else if (_data == DataManager.Event.SEVEN_PEOPLE_MAY_KNOW_FAILED) {
					showToast(peopleModel.getErrorMessage());
					controller.finishLoading(false, true);
				} else if (_data == DataManager.Event.SEVEN_PEOPLE_MAY_KNOW_ERROR) {
					AppHelper.showNetworkError();
					controller.finishLoading(false, true);
				} else if (_data == DataManager.Event.REQUEST_CANCEL) {
					controller.finishLoading(false, true);
				}
			}
		} else if (observable instanceof RelationModel) {
			if (data instanceof Enum<?>) {
				Enum<?> _data = (Enum<?>) data;
				AppHelper.handleEvent(_data);
				if (_data == DataManager.Event.addFollow_success
						|| _data == DataManager.Event.delFollow_success) {
					// Follow and unfollow successes call finishLoading(false, false) so that the
					// list reflects the changed relation.
					controller.finishLoading(false, false);
				} else if (_data == DataManager.Event.relation_loadcontact_success) {
					// The step after contacts have loaded is posted with a 1000 ms delay through
					// handPostDelayed instead of running at once.
					handPostDelayed(new ContactsLoadedRunnable(this), 1000);
				} else if (_data == DataManager.Event.relation_loadcontact_faild) {
					// Failure and network error of the contact load both dismiss the progress
					// dialog before reporting.
					DismissProgressDialog();
					showToast(relationModel.getErrorMessage());
				} else if (_data == DataManager.Event.relation_loadcontact_error) {
					DismissProgressDialog();
					AppHelper.showNetworkError();
				} else if (_data == DataManager.Event.FAILED) {
					showToast(relationModel.getErrorMessage());
					controller.finishLoading(false, false);
					
				} else if (_data == DataManager.Event.ERROR) {
					AppHelper.showNetworkError();
					controller.finishLoading(false, false);
				}
			}
		}
	}

	/**
	 * Initialised when the activity object is constructed, so it already exists when onCreate
	 * leads to the InviteAdapter that receives it.
	 */
	public View.OnClickListener clickListener = new InviteClickListener(this);

	/**
	 * Assigned in onCreate; the lifecycle methods and onKeyDown use it without null checks.
	 */
	MayKnowController controller;

	public final class MayKnowController extends BaseController
			implements SimplePullDownView.RefreshListener {

		public MayKnowController(Activity activity,
				DataManager modelOwner, ModelData inModel) {
			// Only the activity, the owner and the model data are passed on; the remaining base
			// arguments are null.
			super(activity, null, null, modelOwner, inModel, null);
		}

		@Override
		public final void onRefresh() {
			// Pull-to-refresh and reload both call request(true).
			request(true);
		}

		@Override
		public final BaseViewHolder createContentView(
				View view, Object... cusomParameter) {
			contentView = new ContentView(view, getFragment(),
					getModelData(), getModelOwner());
			return contentView;
		}

		@Override
		public final void onLoadMore() {
			// No further pages are loaded: load-more ends at once, which matches setHasMore(false)
			// in updateView.
			finishLoading(false, false);
		}

		@Override
		public final void reload() {
			request(true);
		}

		/**
		 * Set by createContentView; the activity's onKeyDown reads it to route the back key.
		 */
		ContentView contentView;

		final class ContentView extends
				BaseViewHolder {

			public ContentView(View content, Fragment parentFragment,
					ModelData model, ModelOwner modelOwner,
					Object... cusomParameterForInit) {
				super(content, parentFragment, model, modelOwner,
						cusomParameterForInit);
			}

			private SimplePullDownView pullDownView;
			private ListView listView;
			private PeopleAdapter mayKnowAdapter;
			private InviteAdapter inviteAdapter;
			private HeaderView header;

			@Override
			public final void initView(ModelData model,
					ModelOwner modelOwner,
					Object... cusomParameterForInit) {

				// The list and pull-down views are looked up in the activity's content view, not
				// in the view passed to this holder.
				listView = (ListView) AddFriendActivity.this.findViewById(R.id.view_me_invite_list);
				pullDownView = (SimplePullDownView) AddFriendActivity.this.findViewById(R.id.simple);

				header = new HeaderView(getContext());
				// The header is added before any adapter is created here; on older Android
				// versions, ListView accepts headers only before setAdapter.
				listView.addHeaderView(header.getView());

				inviteAdapter = new InviteAdapter(getFragment(), listView, clickListener);

				// A model without a people list still gets an adapter, built with a null list, so
				// that updateView can fill it later.
				if ((model instanceof MayKnowModel.Data)
						&& ((MayKnowModel.Data) model).getPeopleList() != null) {
					mayKnowAdapter = new PeopleAdapter(
							BasePeopleAdapter.ListType.PEOPLE_LIST_MAYKNOW, null, listView,
							((MayKnowModel.Data) model).getPeopleList());
				} else {
					mayKnowAdapter = new PeopleAdapter(
							BasePeopleAdapter.ListType.PEOPLE_LIST_MAYKNOW, null, listView, null);
				}

				pullDownView.setRefreshListioner(MayKnowController.this);
			}

			@Override
			public final void updateView(ModelData model,
					Object... cusomParameterForInit) {
				if ((model instanceof MayKnowModel.Data)
						&& ((MayKnowModel.Data) model).getPeopleList() != null) {
					// The list is swapped only when the model holds a different list object; the
					// same object is just refreshed by notifyDataSetChanged.
					if (mayKnowAdapter.getList() != ((MayKnowModel.Data) model)
							.getPeopleList()) {
						mayKnowAdapter.setList((ArrayList) (((MayKnowModel.Data) model)
								.getPeopleList()));
					}
					mayKnowAdapter.notifyDataSetChanged();
					header.updateView(model, cusomParameterForInit);
				} 
				// The pull-down always ends its refresh and reports no more data, even when the
				// model carried no list.
				pullDownView.setHasMore(false);
				pullDownView.onRefreshComplete();
			}

			/**
			 * 处于邀请列表时，返回键切回可能认识的人列表
			 */
			public final boolean handleBack() {
				boolean handle = false;
				// onClick sets allLayout to GONE when it switches to the invite list, so clicking
				// the same button here toggles back to the may-know list.
				if (header.allLayout.getVisibility() == View.GONE) {
					header.addFriendButtonLayout.performClick();
					handle = true;
				}
				return handle;
			}

			final class HeaderView extends
					BaseViewHolder
					implements View.OnClickListener {

				private EditText searchEdit;
				private View searchLayout;
				private View allLayout;
				private View addFriendButtonLayout;
				private View nearbyButtonLayout;
				private View hotUserButtonLayout;
				private View newIconView;
				private TextView titleView;
				ImageView picSearchButton;

				public HeaderView(Context context) {
					super(context, R.layout.seven_people_add_friend_header);
				}

				@Override
				public final void initView(ModelData model,
						ModelOwner activity,
						Object... cusomParameterForInit) {
					// Building the header also configures the activity's top bar in this order:
					// base setup, action bar release, home action, then title.
					AddFriendActivity.this.setTopBar();
					AddFriendActivity.this.realeaseActionBar();
					AddFriendActivity.this.setHomeAction(new HeaderHomeAction(this));
					AddFriendActivity.this.setTitle(R.string.value_people_add_friend_title_activity);

					searchEdit = (EditText) getView().findViewById(
							R.id.seven_pic_search_pic_edittext);
					// SearchKeyListener handles keys typed into the search box; the search button
					// itself is handled in onClick.
					searchEdit.setOnKeyListener(new SearchKeyListener(this));

					picSearchButton = (ImageView) getView().findViewById(
							R.id.seven_pic_search_pic_button);
					searchLayout = getView()
							.findViewById(R.id.seven_people_add_friend_search_layout);
					allLayout = getView().findViewById(
							R.id.seven_people_add_friend_all_layout);
					addFriendButtonLayout = getView()
							.findViewById(
									R.id.seven_people_add_friend_header_add_friend_btn_layout);
					nearbyButtonLayout = getView()
							.findViewById(
									R.id.seven_people_add_friend_header_nearby_people_btn_layout);
					hotUserButtonLayout = getView()
							.findViewById(
									R.id.seven_people_add_friend_header_hot_user_btn_layout);
					newIconView = getView()
							.findViewById(
									R.id.seven_people_add_friend_header_new_icon);
					titleView = (TextView) getView()
							.findViewById(
									R.id.seven_people_add_friend_header_people_list_title);

					searchEdit.setHint(R.string.value_search_people_hint);

					picSearchButton.setOnClickListener(this);
					addFriendButtonLayout.setOnClickListener(this);
					nearbyButtonLayout.setOnClickListener(this);
					hotUserButtonLayout.setOnClickListener(this);
				}

				@Override
				public final void updateView(ModelData model,
						Object... cusomParameterForInit) {
					if (LogConfig.isDebug()) {
						logDebug("updateView:" + model + " "
								+ cusomParameterForInit);
					}
					if (model instanceof MayKnowModel.Data) {
						// The title text is replaced only when the model has title info, in the
						// language that AppHelper.isChinese selects; otherwise the previous text
						// stays.
						if (((MayKnowModel.Data) model).getTitleInfo() != null) {
							titleView
									.setText(((MayKnowModel.Data) model)
											.getTitleInfo()
											.getText(
													AppHelper
															.isChinese()));
						}
					}
					// The new-notice icon follows the session flag on every update.
					setNewIconVisible(UserSession.getInstance()
							.hasNewFriendNotice());
				}

				@Override
				public final void onClick(View view) {
					if (LogConfig.isDebug()) {
						logInfo("onClick");
					}
					switch (view.getId()) {
					case R.id.seven_people_add_friend_header_add_friend_btn_layout: {
						// The same button toggles both ways. Hiding the header body and search box
						// shows the invite adapter, and showing them again restores the may-know
						// adapter and its title.
						if (allLayout.getVisibility() == View.VISIBLE) {
							allLayout.setVisibility(View.GONE);
							searchLayout.setVisibility(View.GONE);
							listView.setAdapter(inviteAdapter);
							AddFriendActivity.this.setTitle(R.string.value_people_add_friend_title);
							inviteAdapter.notifyDataSetChanged();
						} else {
							allLayout.setVisibility(View.VISIBLE);
							searchLayout.setVisibility(View.VISIBLE);
							listView.setAdapter(mayKnowAdapter);
							AddFriendActivity.this.setTitle(R.string.value_people_add_friend_title_activity);
							mayKnowAdapter.notifyDataSetChanged();
						}
						// Any pending new-friend notice is cleared, and its icon hidden, on either
						// toggle direction.
						if (UserSession.getInstance().hasNewFriendNotice()) {
							FriendNoticeManager.getInstance().clearNewFriendNotice();
							setNewIconVisible(false);
						}
					}
						break;
					case R.id.seven_people_add_friend_header_nearby_people_btn_layout:
						PeopleListFatActivity.startNearby(getActivity(),
								getFragment());
						break;
					case R.id.seven_people_add_friend_header_hot_user_btn_layout:
						PeopleListFatActivity.startHotUsers(getActivity(),
								getFragment());
						break;
					case R.id.seven_pic_search_pic_button: {
						if (LogConfig.isDebug()) {
							logInfo("\t seven_pic_search_pic_button");
						}
						String text = searchEdit.getText().toString();
						// Only an empty string is rejected; text made of spaces, such as " ", is
						// not empty and starts a search.
						if (TextUtils.isEmpty(text)) {
							AddFriendActivity.this.showToast(R.string.TKN_text_message_all_blank);
						} else {
							PeopleListFatActivity.startSearch(
									getActivity(), getFragment(), text);
						}
					}
						break;
					}
				}

				private void setNewIconVisible(boolean visible) {
					// GONE rather than INVISIBLE, so the icon takes up no space when hidden.
					newIconView.setVisibility(visible ? View.VISIBLE
							: View.GONE);
				}
			}
		}
	}
}
