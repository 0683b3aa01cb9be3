/*
 * Shows the list of private-message conversations, with a header button that opens a single-choice
 * follower picker to start a new chat. A PrivateMessageModel holds the list and notifies this
 * fragment as an Observer. The fragment registers with the model and with the ServiceModel
 * singleton only between onResume and onPause. Notifications arrive in update(), which posts
 * Runnables so the list is rebuilt through updateView(). A long press stores the contact's id and
 * unread count in fields and shows a confirm dialog; deleteRun then consumes those fields and
 * resets them.
 */
package com.zalrano.view.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.library.standard.V2MessagePrivateDS;
import com.zalrano.model.message.PrivateMessageModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Program;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.search.people.AtFollowsActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PrivateMessageFragment extends ZalranoFragment implements Observer {

    /**
     * Each instance of this fragment has its own handler, so releaseHandler() drops only the
     * pending posts queued by this instance and nulls only its handler.
     */
    private Handler mHandler;
    /**
     * Request code for opening a chat from a row. It is matched in onActivityResult, where
     * RESULT_OK rereads the contact list.
     */
    private final int CHAT_MSG_PAGE = 101;
    public static final int FOLLOW_SELECT = 100;

    private PrivateMessageModel model;
    private View view = null;
    private ListView mListView;
    private PrivateMessageListAdapter mAdapter;
    /**
     * Dialog id passed to showDialog by the long-press listener and matched in onCreateDialog.
     */
    private final int DIALOG_DELETE_MESSAGE = 10;
    /**
     * Contact id and unread count chosen by the last long press, kept here between the dialog and
     * deleteRun. Deletion resets both, while cancel clears only the id.
     */
    private String messageUserID = "";
    private int unreadMsgCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model is created before any restore, so onReStoreData can refill it from the Bundle
        // that onSaveInstanceState wrote.
        model = new PrivateMessageModel();
        if (savedInstanceState != null) {
            model.onReStoreData(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the database load means a notification raised by that load can reach
        // update(). onPause removes both registrations, so a paused fragment does not react.
        model.addObserver(this);
        model.getMessageContactListFromDB();
        ServiceModel.getInstance().addObserver(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        model.deleteObserver(this);
        ServiceModel.getInstance().deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        // Passes the layout inflated in onCreateView to the inherited unbindDrawables before the
        // base teardown runs.
        unbindDrawables(view);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        model.onSaveData(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout is not attached to container here. The result
        // is kept in view for initView and onDestroy.
        view = inflater.inflate(R.layout.seven_private_message_fragment_layout, null);
        initView();
        return view;
    }

    private void initView() {
        resetTopBarToCurrent(getActivity());
        mListView = (ListView) view.findViewById(R.id.seven_simple_list_listview);
        View wite_view = getActivity().getLayoutInflater().inflate(R.layout.seven_private_message_button, null);
        View write_btn = wite_view.findViewById(R.id.seven_write_btn);

        // Rows carry their adapter index as a tag, so the extra ListView position taken by this
        // header does not change which contact a click resolves to.
        mListView.addHeaderView(wite_view);
        mListView.setHeaderDividersEnabled(true);
        mListView.setFooterDividersEnabled(false);

        write_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the follower picker in single-select mode with ATPEOPLE false; its result
                // comes back under FOLLOW_SELECT.
                Intent intent = new Intent(getActivity(), AtFollowsActivity.class);
                intent.putExtra("ATPEOPLE", false);
                intent.putExtra("isSingleSelect", true);
                startActivityForResult(intent, FOLLOW_SELECT);
            }
        });

        View.OnClickListener mOnItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the adapter position set in getView. The null and bounds checks drop
                // clicks whose index no longer fits the current list, e.g. tag 5 after the list
                // has shrunk to 3 entries.
                int id = (Integer) v.getTag();
                if (id >= 0 && model != null && model.getList() != null && id < model.getList().size()) {
                    V2MessagePrivateDS mpds = model.getList().get(id);
                    Intent intent = new Intent(getActivity(), ChatMessageActivity.class);
                    intent.putExtra("ContactSummary", (Parcelable) mpds.mContactSummary);
                    getActivity().startActivityForResult(intent, CHAT_MSG_PAGE);
                }
            }
        };

        View.OnLongClickListener longClick = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int id = (Integer) v.getTag();
                if (id >= 0 && model != null && model.getList() != null && id < model.getList().size()) {
                    V2MessagePrivateDS mpds = model.getList().get(id);
                    // Stores the target instead of deleting at once. Only the dialog's confirm
                    // button goes on to post the removal.
                    messageUserID = mpds.mContactSummary.getId();
                    unreadMsgCount = mpds.iUnreadCount;
                    showDialog(DIALOG_DELETE_MESSAGE);
                    // Returning true consumes the long press, so the row's click listener does not
                    // also open the chat.
                    return true;
                }
                return false;
            }
        };

        mAdapter = new PrivateMessageListAdapter(getActivity().getLayoutInflater(), mOnItemClickListener, longClick);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FOLLOW_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker's extras supply name, id and thumbnail. A chat opens only when the id
                // is non-empty; otherwise the UserSummary built here is discarded.
                String name = data.getStringExtra("ATPEOPLE_SELECT");
                String uid = data.getStringExtra("ATPEOPLE_SELECT_USERID");
                String thum = data.getStringExtra("ATPEOPLE_SELECT_THUMBNAIL_URL");
                UserSummary mUser = new UserSummary();
                mUser.setId(uid);
                mUser.setDisplayName(name);
                mUser.setThumbnailUrl(thum);
                if (!TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(getActivity(), ChatMessageActivity.class);
                    intent.putExtra("ContactSummary", (Parcelable) mUser);
                    startActivity(intent);
                }
            }
        } else if (requestCode == CHAT_MSG_PAGE) {
            // Only RESULT_OK from the chat screen rereads the list; any other result code leaves
            // it as it is.
            if (resultCode == Activity.RESULT_OK) {
                model.getMessageContactListFromDB();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final Activity activity, int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DELETE_MESSAGE:
                // Confirm and cancel dialog. Both buttons call removeDialog before acting. Confirm
                // posts deleteRun only when a contact id was stored, and cancel clears that id.
                dialog = new ZalranoDialog(activity);
                ((ZalranoDialog) dialog).getDialogStyleConfig().updateViewWithConfirmCancel(-1,
                        R.string.TKN_text_delete_message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeDialog(DIALOG_DELETE_MESSAGE);
                        if (!TextUtils.isEmpty(messageUserID)) {
                            // deleteRun reads messageUserID and unreadMsgCount when it runs, not
                            // when it is posted.
                            handPost(deleteRun);
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeDialog(DIALOG_DELETE_MESSAGE);
                        // Only the id is cleared on cancel; unreadMsgCount keeps its value until
                        // the next long press overwrites it.
                        messageUserID = "";

                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(activity, id);
                break;
        }
        return dialog;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof PrivateMessageModel) {
            // Both observables pass a JsonRpcState as the notification argument, and this raw cast
            // depends on that.
            Enum<JsonRpcModel.JsonRpcState> state = (Enum) data;
            AndroidUtil.cleanErrorTips(state);
            if (state == JsonRpcModel.JsonRpcState.SUCCESS) {
                // SUCCESS runs update_data, which rereads the database before redrawing. Delete
                // success, FAILED and ERROR run flush_data, which only redraws from the model's
                // current list. Each Runnable goes through handRemoveCallbacks before it is posted
                // again.
                handRemoveCallbacks(update_data);
                handPost(update_data);
            } else if (state == JsonRpcModel.JsonRpcState.message_delete_success) {
                handRemoveCallbacks(flush_data);
                handPost(flush_data);
            } else if (state == JsonRpcModel.JsonRpcState.FAILED) {
                // FAILED shows the model's message as a toast only when that message is non-empty;
                // the list is redrawn either way.
                if (model != null && !TextUtils.isEmpty(model.getMsg())) {
                    Program.showToast(model.getMsg());
                }
                handRemoveCallbacks(flush_data);
                handPost(flush_data);
            } else if (state == JsonRpcModel.JsonRpcState.ERROR) {
                AndroidUtil.showErrorTips();
                handRemoveCallbacks(flush_data);
                handPost(flush_data);
            }
        } else if (observable instanceof ServiceModel) {
            Enum<JsonRpcModel.JsonRpcState> state = (Enum) data;
            // Only a new private message from the service triggers a reload; other ServiceModel
            // states are ignored.
            if (state == JsonRpcModel.JsonRpcState.newPrivateMessage_success) {
                if (model != null) {
                    model.getMessageContactListFromDB();
                }
            }
        }
    }

    @Override
    protected int getActionBar() {
        return R.id.actionbar1;
    }

    @Override
    public void resetTopBarToCurrent(Activity activity) {
        super.resetTopBarToCurrent(activity);
        realeaseActionBar();
        resetTopbarHomeAction();
        setTitle(R.string.value_msg_title);
    }

    @Override
    public void resetTopbarHomeAction() {

    }

    private void updateView() {
        if (mAdapter != null && model != null) {
            ArrayList<V2MessagePrivateDS> list = model.getList();
            // A null list is loaded from the database once. If it is still null,
            // setContactDetailsArray keeps the adapter's previous list.
            if (list == null) {
                model.updateMessageContactListFromDB();
                list = model.getList();
            }
            mAdapter.setContactDetailsArray(list);
            // The mode follows the adapter's list. For example, zero contacts gives MSG_EMPTY, and
            // getCount then returns 1 for the single placeholder row.
            if (mAdapter.size() > 0) { // 有消息为正常视图
                mAdapter.setType(PrivateMessageListAdapter.MSG_NORMAL);
            } else {// 空视图
                mAdapter.setType(PrivateMessageListAdapter.MSG_EMPTY);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private Runnable deleteRun = new Runnable() {

        @Override
        public void run() {
            if (model != null) {
                // Uses the fields stored by the long press. Both are reset afterwards, so a later
                // confirm without a new long press finds an empty id and posts nothing.
                model.deleteMessage(messageUserID, unreadMsgCount);
            }
            if (mAdapter != null) {
                // Redraws right away with the current list. A later message_delete_success
                // notification in update() redraws again through flush_data.
                mAdapter.notifyDataSetChanged();
            }
            unreadMsgCount = 0;
            messageUserID = "";
        }
    };

    private Runnable update_data = new Runnable() {

        @Override
        public void run() {
            if (model != null) {
                model.updateMessageContactListFromDB();
                updateView();
            }
        }
    };

    private Runnable flush_data = new Runnable() {

        @Override
        public void run() {
            updateView();
        }
    };

    @Override
    protected String getSimpleName() {
        return "PrivateMessageFragment";
    }

    @Override
    public void initHandler() {
        // Created lazily and reused. releaseHandler nulls it, so the next initHandler call builds
        // a new one.
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void releaseHandler() {
        if (mHandler != null) {
            // A null token removes every pending callback and message on this handler, including
            // any queued deleteRun, update_data or flush_data.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }
}
