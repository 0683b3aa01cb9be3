/*
 * Keeps one process-wide model for private messages: it asks the JSON-RPC server for new
 * conversations, stores them through MessageTable, and holds the open conversation's messages in
 * memory. Each network reply is parsed, parked in a field and announced to observers; a later call
 * to update_message_newconversation or update_write_message converts that parked reply and writes
 * it to the database, so the notification has to come before that update. The message list is
 * filled from the database or from the fetched conversation list and grows with sent messages. It
 * can be saved into a Bundle and restored from one.
 */
package com.zalrano.model.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalrano.data.sql.expand.MessageTable;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.ContactDetail;
import com.zalrano.library.standard.ContactDetailListnew;
import com.zalrano.library.standard.ContactDetails;
import com.zalrano.library.standard.V2MessagePrivateDS;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * class to handle message service
 *
 */
public class DBServiceModel extends JsonRpcModel {

	/**
	 * Created lazily by instance() and set back to null by cancelModel().
	 */
	private static DBServiceModel instance;
	
	
	/**
	 * Messages of the open conversation; updateUserData treats the last element as the newest.
	 */
	private ArrayList<ContactDetail> _message_list = new ArrayList<ContactDetail>(100);
	/**
	 * Sent as the count of every newconversation request.
	 */
	private static final int CONVERSATION_COUNT_MAX = 50;
	/**
	 * Only saved, restored and reset to zero here; no request reads it.
	 */
	private int offset = 0;
	
	/**
	 * Null until the first update_message_newconversation; while null, the since id is read from
	 * the database instead.
	 */
	private ContactDetailListnew contactList;
	/**
	 * Parsed reply waiting for update_message_newconversation, which clears it.
	 */
	private JSONObject message_newconversation_data;
	/**
	 * Parsed reply of the last sendletter, read by update_write_message and also settable from
	 * outside.
	 */
	private JSONObject _new_message_data;
	
	public static DBServiceModel instance() {
		if ( instance == null ) {
			instance = new DBServiceModel();
		}
		return instance;
	}
	
	/**
	 * Drops the singleton with the signed-in account's conversations and since id, so the next
	 * account starts from its own stored since id.
	 */
	public static void cancelModel() {
		instance = null;
	}

	public static boolean isVaild() {
		return instance != null;
	}
	
	private DBServiceModel() {
		
	}
	
	public ContactDetailListnew getContactList() {
		return contactList;
	}

	/**
	 * request new conversations from the server since the last known id
	 * 
	 * */
	public void v2_message_newconversation( final long userid, String security_key ) {
		String sinceId = null;
		// Before any conversion the stored since id for this user is used; afterwards the id
		// carried by the last converted list is used.
		if ( contactList == null ) {
			sinceId = MessageTable.instance().getCurrentSinceID( String.valueOf( userid ) );
		}
		else {
			sinceId = contactList.getSince_id();
		}
		// Requests at most 50 conversations, starting at offset 0 after sinceId.
		MainModel.getInstance().getZalraNoJsonClient().v2_message_newconversation(sinceId, CONVERSATION_COUNT_MAX, 0, security_key, new JSONRPCResponseHandler() {
			
			@Override
			public void handleResponse(JSONObject response, Object userData) {
				JSONObject jdata = parseJsonRpc( response );
				if( jdata!=null ){
					// Only a reply that parses is kept; handleError sends no state, so observers
					// hear nothing on a transport error.
					message_newconversation_data = jdata;
					notifyListeners(JsonRpcState.newconversation_successs);
				}
			}
			
			@Override
			public void handleError(int errorId) {
			}
		});
		
		TaskQueue.getSharedQueue().add(this);
	}

	
	public void update_message_newconversation(){
		if( message_newconversation_data!=null ){
			// A fresh list replaces the previous one, so the next request's since id comes from
			// this reply.
			contactList = new ContactDetailListnew();
			try{
				contactList.convert( message_newconversation_data );
				MessageTable.instance().addDataUserContactList( contactList );
				write_message_success();
			}catch ( JSONException e ) {
				e.printStackTrace();
			}
			
			// Cleared even when conversion throws, so a reply is converted at most once.
			message_newconversation_data = null;
		}
	}
	
	public ArrayList<ContactDetail> getMessageList() {
		return _message_list;
	}

	
	/**
	 * Null or empty input leaves the list untouched; prepending keeps order, e.g. [a,b] put in
	 * front of [c,d] gives [a,b,c,d].
	 */
	private void addMessageList( ArrayList<ContactDetail> list, boolean toFront ) {
		if (list == null || list.size() == 0) {
			return;
		}
		if ( _message_list == null ) {
			_message_list = new ArrayList<ContactDetail>(100);
		}
		if ( toFront ) {
			_message_list.addAll( 0, list );
		}
		else {
			_message_list.addAll( list );
		}
	}
	

	public void onSaveData( Bundle outState ) {
		
		// The keys used here must match the ones read in onReStoreData.
		outState.putInt("offset", offset);
		
		if (_message_list != null) {
			outState.putParcelableArrayList("_message_list", _message_list);
		}
	}
	
	public void onReStoreData( Bundle state ) {
		offset = state.getInt("offset");
		// Without the key, the in-memory list is kept as it is.
		if (state.containsKey("_message_list")) {
			_message_list = state.getParcelableArrayList("_message_list");
		}
	}
	
	public void onResume( Observer viewer_in ) {
		// The observer is added before notifying, so it receives the talk state itself.
		this.addObserver( viewer_in );
		notifyListeners( JsonRpcState.update_status_talk_success  );		
	}
	
	public void onPause( Observer viewer_in ) {
		// The observer is removed before notifying, so the leaving view does not receive the
		// normal state.
		this.deleteObserver( viewer_in );
		notifyListeners( JsonRpcState.update_status_normal_success  );
	}
	
	/**
	 * Clears only the messages and offset; contactList and any parked replies stay.
	 */
	public void onDestroy() {
		if( _message_list!= null )
		_message_list.clear();
		offset = 0;
	}
	
	
	private void write_message_success() {
		notifyListeners( JsonRpcState.write_message_success );
	}
	
	
	public void getMessageListFromDB(String user_id, String otherID) {
		// The database is read only when memory is empty, so a restored or already loaded list is
		// not duplicated.
		if ( _message_list == null || _message_list.isEmpty() ) {
			ArrayList<ContactDetail> _list = MessageTable.instance().getContactDetailArray(user_id, otherID);//READ DATABASE
			addMessageList(_list, false);
		}
	}
	
	/**
	 * Writes the last message's content and time as the conversation summary with the given unread
	 * count; does nothing on an empty list.
	 */
	public void updateUserData(String userid, String otherID, int unreadCount) {
		if ( _message_list == null || _message_list.isEmpty() ) {
			return ;
		}
		
		ContactDetail lastCd = _message_list.get(_message_list.size() - 1);
		MessageTable.instance().addSingleContactUserData(userid, otherID, lastCd.getContent(), lastCd.getCreateTime(), unreadCount);
		
	}
	
	public void clearCurrentUserUnreadCount(String user_id, String talk_id) {
		V2MessagePrivateDS ds = MessageTable.instance().getMessageDS(user_id, talk_id);
		if (ds != null && ds.iUnreadCount > 0) {
			// Only the ServiceModel count is reduced here; the stored unread count is not changed.
			ServiceModel.getInstance().removePrivateMessage(ds.iUnreadCount);
		}
	}
	
	public void add_write_message( ContactDetail cd ) {
		// Appended at the end, so it becomes the message updateUserData treats as newest.
		if( cd != null )
			_message_list.add(cd);
	}
	
	/**
	 * refresh audio message
	 * */
	public boolean refresh_new_audio_message(JSONObject _new_message_data_in) {
		if ( _new_message_data_in != null ) {
			long request_id = _new_message_data_in.optLong("response_id");
			
			for ( ContactDetail cd : _message_list ) {
				if ( cd.getRequest_id() > 0 && request_id == cd.getRequest_id() ) {
					JSONObject json = _new_message_data_in.optJSONObject("message");
					try {
						cd.convert(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
			return true;
		}
		return false;
	}
	
	public JSONObject getSendMsgJsonData() {
		return _new_message_data;
	}
	public void setSendMsgJsonData( JSONObject _new_message_data_in ) {
		_new_message_data = _new_message_data_in;
	}
	public boolean update_write_message(String user_id, String otherID) {
		if ( _new_message_data != null ) {
			// The reply's message replaces the database row with the same request id, then the
			// summary is refreshed with unread count 0 for the logged-in user.
			ContactDetail lastCd = new ContactDetail();
			try {
				lastCd.convert( _new_message_data.optJSONObject("message") );
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			long request_id = _new_message_data.optLong("response_id");
			
			MessageTable.instance().updateData(request_id, 0, user_id, otherID, lastCd);
			this.updateUserData(LoginModel.getInstance().getUserID(), otherID, 0);
			return true;
		}
		return false;
	}
	
	/**
	 * Appends the messages of the first conversation whose summary id equals talk_id; false when
	 * there is no list, talk_id is empty or nothing matches.
	 */
	public boolean update_write_messageList(String talk_id) {
		if ( contactList != null && !TextUtils.isEmpty(talk_id) && contactList.getList() != null ) {
			Iterator<ContactDetails> iter_cd = contactList.getList().iterator();
			while( iter_cd.hasNext() ) {
				ContactDetails cds = iter_cd.next();
				if( talk_id.compareTo( cds.getContactSummary().getId() ) == 0 ) {
					addMessageList(cds.getMessages(), false);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * @param content
	 * @param otherID
	 * send message
	 */
	public void v2_message_sendletter(long request_id, String otherID, String content) {
		// A reply that does not parse sends the failed state, a transport error the error state;
		// request_id is passed through unchanged.
		MainModel.getInstance().getZalraNoJsonClient().v2_message_sendletter(request_id, otherID, content, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
			
			@Override
			public void handleResponse(JSONObject response, Object userData) {
				JSONObject jdata = parseJsonRpc( response );
				if( jdata==null ){	notifyListeners(JsonRpcState.message_sendletter_failed);	}
				else {
					_new_message_data = jdata;
					notifyListeners( JsonRpcState.message_sendletter_success );
				}
			}
			
			@Override
			public void handleError(int errorId) {
				notifyListeners(JsonRpcState.message_sendletter_error);	
			}
		});
		TaskQueue.getSharedQueue().add(this);
	}





}
