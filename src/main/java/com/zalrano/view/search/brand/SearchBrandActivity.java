/*
 * Lets the user pick a brand from the local search table, or type a new one. onCreate loads an
 * initial brandList using first argument 4 and sort type 0. Each text change re-queries with the
 * typed text as the like filter and sort type 2, and updateDate then rebuilds the rows. A row tap
 * returns the bean's id, name and data with RESULT_OK. The manual-input view returns only the
 * typed name, and the button cancels. brandList and the adapter's data list must stay
 * index-aligned, because a tapped position is looked up in brandList.
 */
package com.zalrano.view.search.brand;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.data.sql.expand.QueueArgument;
import com.zalrano.data.sql.expand.SearchBean;
import com.zalrano.data.sql.expand.SearchsTable;
import com.zalrano.model.login.LoginModel;
import com.zalrano.view.ZalranoFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchBrandActivity extends ZalranoFragmentActivity {

	/**
	 * Intent extra keys used in the result: the chosen bean's data, uid and display name.
	 */
	public static final String RESULT_EXTRAS_BEAN = "bean";
	public static final String RESULT_EXTRAS_ID = "id";
	public static final String RESULT_EXTRAS_NAME = "name";
	public static final String EXTRAS_MID = "mid";
	
	public static final String EXTRAS_BRAND_LIST = "brand_list";
	
	private String mid;
	
	private EditText et;
	private ListView lv;
	private ArrayList<SearchBean> brandList;
	/**
	 * One map per row with "name" mapped to the display name, which SimpleAdapter shows in
	 * R.id.text1. It is in the same order as brandList.
	 */
	private List<HashMap<String, Object>> data;
	private SimpleAdapter simpleAdapter;
	private TextView manualInputTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seven_search_brand_layout);
		setTitle("Brand");
		// On a fresh start mid is the logged-in user's id. On restore the intent extra is
		// preferred, and the saved state is used only when the intent has no extras.
		if(savedInstanceState == null){
			mid = LoginModel.getInstance().getUserID();
		}else{
			if (getIntent() != null && getIntent().getExtras() != null) {
				mid = getIntent().getExtras().getString(EXTRAS_MID);
			} else {
				mid = savedInstanceState.getString(EXTRAS_MID);
			}
		}
		mid = null;
		// This fills brandList only. The visible rows come from data, which stays empty until
		// updateDate runs after the first text change.
		brandList = SearchsTable.getInstance().queryData(
				4,
				new QueueArgument.Builder(mid).setSortType((byte) 0)
						.setLike(null).build());
		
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
		manualInputTextView = (TextView) findViewById(R.id.manualinputTextView);
		// Returns the typed text as RESULT_EXTRAS_NAME only, with no id or bean.
		manualInputTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent place = new Intent();
				place.putExtra(RESULT_EXTRAS_NAME, et.getText().toString());
				setResult(RESULT_OK, place);
				finish();
			}
		});
		et = (EditText) findViewById(R.id.seven_pic_search_pic_edittext);
		et.setHint(R.string.search_brand_list_brand_hint_text);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				manualInputTextView.setVisibility(View.VISIBLE);
				manualInputTextView.setText(String.format(getResources().getString(R.string.TKN_text_TagPoint_search_add), s.toString()));
				ArrayList<SearchBean> pd = SearchsTable
						.getInstance()
						.queryData(
								4,
								new QueueArgument.Builder(null)
										.setLike(s.toString())
										.setSortType((byte) 2)
										.build());
				updateDate(pd, s.toString());
			}
		});
		lv = (ListView) findViewById(R.id.brand_tag_list);
		data = new ArrayList<HashMap<String, Object>>();
		simpleAdapter = new SimpleAdapter(this, data,
				R.layout.search_brand_list_item,
				new String[] { "name" }, new int[] { R.id.text1 });
		lv.setAdapter(simpleAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("SearchBrandActivity", "onItemClick -- " + position);
				Intent place = new Intent();
				// The position is valid for brandList because updateDate builds data from
				// brandList in the same order.
				SearchBean bean = brandList.get(position);
				place.putExtra(RESULT_EXTRAS_ID, bean.getUid());
				place.putExtra(RESULT_EXTRAS_NAME, bean.getDisplayName());
				place.putExtra(RESULT_EXTRAS_BEAN, bean.getData());
				setResult(RESULT_OK, place);
				finish();				
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves mid and the current brandList under their extras keys.
		outState.putString(EXTRAS_MID, mid);
		outState.putParcelableArrayList(EXTRAS_BRAND_LIST, brandList);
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

	/**
	 * Replaces brandList with the new results and rebuilds data to match, then notifies the
	 * adapter.
	 */
	private void updateDate(ArrayList<SearchBean> pd, String content) {
		brandList.clear();
		data.clear();
		brandList = pd;
		// The match is exact and case-sensitive. Typing "Acme" with one result named "Acme" hides
		// the manual row. Two results, or one named "acme" or "Acme Co", leave it visible.
		if(pd.size() == 1 && pd.get(0).getDisplayName().equals(et.getText().toString())){
			//Don't allow create the same tag after searching. 
			manualInputTextView.setVisibility(View.GONE);
		}
		// For an empty result, data stays cleared and the list shows no rows.
		if (brandList != null && brandList.size() > 0) {
			for (SearchBean bean : brandList) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", bean.getDisplayName());
				data.add(map);
			}
		}
		simpleAdapter.notifyDataSetChanged();
	}

}
