/*
 * Reads the device contacts on a background thread, merges phone and email rows into one
 * V2AddressNoteItem per display name, and hands the result to AddFriendCommonModel and
 * SharedDatabase on the main thread. onPreExecute shows a progress dialog, doInBackground queries
 * the phone table and then the email table, and onPostExecute caches the list as JSON and calls
 * relation_loadcontact. The activity is held weakly and checked before most uses. bIsResearching
 * is true from the start of doInBackground until onPostExecute, and isResearching reports it to
 * callers.
 */
package com.zalrano.model.search.people;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.V2AddressNoteItem;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalranoFragmentActivity;
import com.zalrano.view.ZalranoSlidingFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadContactAsynTask extends AsyncTask<String, Integer, List<V2AddressNoteItem>> {
	 private static final String TAG = UploadContactAsynTask.class.getSimpleName();

	 /**
	  * Weak, so the task does not keep a closed activity alive; callers of get() check for null
	  * before use.
	  */
	 private WeakReference<Activity> mActivity;

	 /**
	  * Set at the start of doInBackground and cleared in onPostExecute; read by isResearching.
	  */
	 private boolean bIsResearching;

	 public UploadContactAsynTask(Activity peopleInviteFragment) {
		      mActivity = new WeakReference<Activity>(peopleInviteFragment);
		  }

	 @Override
	 protected void onPreExecute() {
		  super.onPreExecute();
		  this.showDialog();
	 }

	 /**
	  * Only the two Zalrano activity types get a progress dialog; any other activity shows none.
	  */
	 private void showDialog(){
		  if(mActivity != null && mActivity.get() != null) {
			   if(mActivity.get() instanceof ZalranoFragmentActivity){
				    ((ZalranoFragmentActivity)mActivity.get()).ShowProgressDialog();
			   }else if(mActivity.get() instanceof ZalranoSlidingFragmentActivity) {
				    ((ZalranoSlidingFragmentActivity)mActivity.get()).ShowProgressDialog();
			   }
		  }

	 }

	 /**
	  * Mirrors showDialog: other activity types have no dialog to dismiss.
	  */
	 private void dismissDialog()  {
		  if(mActivity != null && mActivity.get() != null) {
			   if(mActivity.get() instanceof ZalranoFragmentActivity){
				    ((ZalranoFragmentActivity)mActivity.get()).DismissProgressDialog();
			   }else if(mActivity.get() instanceof ZalranoSlidingFragmentActivity) {
				    ((ZalranoSlidingFragmentActivity)mActivity.get()).DismissProgressDialog();
			   }

		  }

	 }

	 @Override
	 protected List<V2AddressNoteItem> doInBackground(String... params) {
		  this.bIsResearching = true;
		  // Without a live activity there is no ContentResolver; returning null sends
		  // onPostExecute to its else branch.
		  if (mActivity == null || mActivity.get() == null) {
			   return null;
		  }

		  // Keyed by display name, so two contacts or two numbers with the same name collapse to
		  // one entry, and the last row read wins.
		  HashMap<String, V2AddressNoteItem> phoneNumbers = new HashMap<String, V2AddressNoteItem>();
		  List<V2AddressNoteItem> phoneBookeList = new ArrayList<V2AddressNoteItem>();

		  ContentResolver cr = mActivity.get().getContentResolver();
		  Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		            new String[] { "display_name", "data1" }, null, null, null);

		  try {
		   if (cursor != null) {
		    while (cursor.moveToNext()) {
		        // Rows whose number getValidPhoneNO turns into an empty string are skipped.
		        String contactPhoneNo =AndroidUtil.getValidPhoneNO(cursor.getString(1));
		        if (!TextUtils.isEmpty(contactPhoneNo)) {
		         String contactName = cursor.getString(0);

		         V2AddressNoteItem addressnote = new V2AddressNoteItem();
		         addressnote.setName(contactName);
		         addressnote.setEmail("");
		         addressnote.setNumber(contactPhoneNo);
		         phoneNumbers.put(contactName, addressnote);
		       }
		    }
		   }

		  } finally {
		   // Closing in finally releases the cursor even if reading a row throws.
		   if (cursor != null) {
		    cursor.close();
		    cursor = null;
		   }

		  }

		  // The email pass runs second, so it can add an email to an entry already made from a
		  // phone row.
		  Cursor cursorEmail = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
		            new String[] { "display_name", "data1" }, null, null, null);

		  try {
		   if (cursorEmail != null) {
		    while (cursorEmail.moveToNext()) {
		        String contactEmail = cursorEmail.getString(1);

		        if (!TextUtils.isEmpty(contactEmail)) {
		         String contactName = cursorEmail.getString(0);
		       
		         // Example: Ann with a phone and an email ends as one item with both; Bob with
		         // only an email gets an item whose number is empty.
		         if (phoneNumbers.containsKey(contactName)) {
		          V2AddressNoteItem addressnote = phoneNumbers.get(contactName);
		          addressnote.setEmail(contactEmail);
		         } else {
		          V2AddressNoteItem addressnote = new V2AddressNoteItem();
		          addressnote.setName(contactName);
		          addressnote.setEmail(contactEmail);
		          addressnote.setNumber("");
		          phoneNumbers.put(contactName, addressnote);
		         }
		       }
		    }
		   }

		  } finally {
		   if (cursorEmail != null) {
		    cursorEmail.close();
		    cursorEmail = null;
		   }

		  }

		  // Copies the merged values into a list; HashMap iteration order means the list does not
		  // follow the contacts order.
		  Set<Map.Entry<String, V2AddressNoteItem>> set = phoneNumbers.entrySet();
		  Iterator<Map.Entry<String, V2AddressNoteItem>> i = set.iterator();

		  while (i.hasNext()) {
		   Map.Entry<String, V2AddressNoteItem> me2 = i.next();
		   V2AddressNoteItem value = me2.getValue();
		   phoneBookeList.add(value);
		  }

		  phoneNumbers.clear();
		  return phoneBookeList;

	 }

	 /**
	  * Returns null for null or empty input; otherwise each item becomes an object with phone,
	  * email and username keys.
	  */
	 private JSONArray toJsonArray(List<V2AddressNoteItem> phoneList) {
		  if (phoneList == null || phoneList.size() == 0) {
			   return null;
		  }
		  int vcounter = phoneList.size();
		  JSONArray a = new JSONArray();
		  JSONObject b = null;

		  for (int i = 0; i < vcounter; i++) {
			   b = new JSONObject();
			   try {
				    b.put("phone", phoneList.get(i).getNumber());
				    b.put("email", phoneList.get(i).getEmail());
				    b.put("username", phoneList.get(i).getName());
			   } catch (JSONException e) {
				e.printStackTrace();
			  }
			  a.put(b);
		  }
		  return a;
	 }


	 @Override
	 protected void onPostExecute(List<V2AddressNoteItem> phoneBookeList) {
		  bIsResearching = false;
		  // A null result, when the activity was gone, and an empty contacts list both fall to the
		  // toast branch.
		  if(phoneBookeList != null && phoneBookeList.size() > 0) {
            String phoneno = SharedDatabase.getInstance().getPhoneNumber();

            AddFriendCommonModel.getInstance().setAddressList(phoneBookeList);
            JSONArray oJsonArrayPhone = this.toJsonArray(phoneBookeList);
            //缓存通讯录
           SharedDatabase.getInstance().setPhoneList(oJsonArrayPhone);
            // The second argument is 0 when no own phone number is stored and 1 otherwise.
            AddFriendCommonModel.getInstance().relation_loadcontact(phoneno,TextUtils.isEmpty(phoneno)?"0":"1",oJsonArrayPhone);
            if(mActivity != null && mActivity.get() != null)
            	{
              // When the activity is finishing, this return skips dismissDialog and
              // super.onPostExecute.
              if(mActivity.get().isFinishing()) {
			    return;
			   }
		  }
		  }
		  else {
			   if(mActivity != null && mActivity.get() != null) {
				    Toast.makeText(mActivity.get(), R.string.TKN_text_no_contacts_inphonebook_find, Toast.LENGTH_SHORT).show();
			   }
		  }
		  this.dismissDialog();

		  super.onPostExecute(phoneBookeList);
	 }

	 /**
	  * Shows a one-button confirm dialog with the cancel-find-friend text in the held activity.
	  */
	 public void showResearchingDialog(){
		  ZalranoDialog.newInstance(mActivity.get()).getDialogStyleConfig()
		  .updateViewWithConfirm(-1,
		    R.string.TKN_me_invite_title_canel_findfriend,null).show();
	 }

	 /**
	  * Returns true, and also shows that dialog, while bIsResearching is set; returns false
	  * otherwise.
	  */
	 public boolean isResearching() {
		  boolean result = false;
		  if(bIsResearching) {
                showResearchingDialog();
			   result = true;
		  }
		  return result;
	 }
}
