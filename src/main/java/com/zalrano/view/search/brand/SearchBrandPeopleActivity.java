/*
 * Lets the user pick a followed person from the local follows table, filtered by the typed text.
 * onResume loads the list with an empty filter, and each non-empty edit re-queries it. When the
 * field holds text, an extra SearchNullData entry is appended to the results. That entry's click
 * opens a network people search with request code 11231, and onActivityResult relays the person
 * chosen there. A tap on a local row returns that person's uid and display name with RESULT_OK.
 */
package com.zalrano.view.search.brand;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.data.sql.expand.FollowBean;
import com.zalrano.data.sql.expand.FollowsTable;
import com.zalrano.data.sql.expand.QueueArgument;
import com.zalrano.library.standard.SearchNullData;
import com.zalrano.model.login.LoginModel;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.search.people.AtFollowsAdapter;
import com.zalrano.view.search.people.PeopleListFatActivity;

import java.util.ArrayList;

public class SearchBrandPeopleActivity extends ZalraNoActivity {

	public static final String RESULT_EXTRAS_ID = "id";
	public static final String RESULT_EXTRAS_NAME = "name";
	public static final String EXTRAS_MID = "mid";
	
	private String mid;
	private AtFollowsAdapter adapter;
	
	private EditText et;
	private ListView lv;
	private ArrayList<FollowBean> searchResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seven_search_brand_layout);
		setTitle("Brand");
		// Fresh start uses the logged-in user's id. On restore the intent extra wins over the
		// saved state.
		if(savedInstanceState == null){
			mid = LoginModel.getInstance().getUserID();
		}else{
			if (getIntent() != null && getIntent().getExtras() != null) {
				mid = getIntent().getExtras().getString(EXTRAS_MID);
			} else {
				mid = savedInstanceState.getString(EXTRAS_MID);
			}
		}
		Button btn = (Button) findViewById(R.id.seven_pic_search_pic_button);
		btn.setText(R.string.value_dialog_btn_cancel);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				setResult(RESULT_CANCELED, result);
				finish();
			}
		});

		et = (EditText) findViewById(R.id.seven_pic_search_pic_edittext);
		et.setHint(R.string.search_brand_list_people_hint_text);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text queries the table. Clearing the field empties the current results
				// instead of reloading the full list.
				if(s.length() > 0){
					doSearchAllFromDB(s.toString());
				}else{
					searchResult.clear();
					adapter.setMListArray(searchResult);
					adapter.notifyDataSetChanged();
				}
			}
		});
		lv = (ListView) findViewById(R.id.brand_tag_list);
		adapter = new AtFollowsAdapter(this, false, 6);
		adapter.setSearchFromNetClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only non-empty text starts the network search. Its request code 11231 is the one
				// onActivityResult checks.
				String constraint = et == null ? "" : et.getText().toString();
				if(!TextUtils.isEmpty(constraint)){
					PeopleListFatActivity.jumpToThisForSearch(SearchBrandPeopleActivity.this, null, constraint, 11231);
				}
				
			}
		});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("SearchBrandActivity", "onItemClick -- " + position);
				Intent place = new Intent();
				// searchResult is the same list given to the adapter, so positions line up. The
				// appended SearchNullData entry, when present, is the last position.
				FollowBean bean = searchResult.get(position);
				place.putExtra(RESULT_EXTRAS_ID, bean.getUid());
				place.putExtra(RESULT_EXTRAS_NAME, bean.getDisplayName());
				setResult(RESULT_OK, place);
				finish();				
			}
			
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies the network search's "ATPEOPLE_SELECT_USERID" and "ATPEOPLE_SELECT" extras into
		// this activity's id and name keys. Other codes, a cancel or null data leave the activity
		// open.
		if (requestCode == 11231 && resultCode == RESULT_OK && data != null) {
			Intent place = new Intent();
			place.putExtra(RESULT_EXTRAS_ID, data.getStringExtra("ATPEOPLE_SELECT_USERID"));
			place.putExtra(RESULT_EXTRAS_NAME, data.getStringExtra("ATPEOPLE_SELECT"));
			setResult(RESULT_OK, place);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the table on every resume, so the list is rebuilt when returning from the
		// network search or another screen.
		doSearchAllFromDB("");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRAS_MID, mid);
	}
	
	@Override
	public void initHandler() {
		
	}

	@Override
	public Handler getHandler() {
		return null;
	}

	@Override
	public void releaseHandler() {
		
	}
	
	private void doSearchAllFromDB(String content){
		// Queries the follows of mid in descending order (setAsc(false)), with content as the like
		// filter, sort type 1 and ntype ZALRANO.
		searchResult = FollowsTable.getInstance().queueData(
				new QueueArgument.Builder(mid)
				.setAsc(false)
				.setLike(content)
				.setSortType((byte) 1)
				.setNtype(FollowBean.NTYPE.ZALRANO)
				.build());
		// The extra entry depends on the field's current text, not on content. onResume passes ""
		// but still appends the entry if the field holds text.
		String constraint = et == null ? "" :  et.getText().toString();
		if(!TextUtils.isEmpty(constraint)){
			searchResult.add(SearchNullData.getData("text"));
		}
		adapter.setMListArray(searchResult);
		adapter.notifyDataSetChanged();
	}

}
