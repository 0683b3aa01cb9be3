/*
 * Keeps an ordered list of Account objects and serializes it as a JSON object with one array under
 * the "accountlist" key. parser appends entries from such a string. It builds a SinaAccount for
 * type 1 and an Account otherwise, so each entry reads its own extra keys. getAccount returns the
 * first entry of a given type.
 */
package com.zalrano.manageruserview;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *三方账户列表信息
 */
public class AccountList {

	private List<Account> accountList = new ArrayList<Account>();

	public static final String ACCOUNT_LIST = "accountlist";

	public List<Account> getAccountList() {
		return accountList;
	}
	
	public boolean isEmpty(){
		return accountList.isEmpty();
	}
	

	/**
	 * Stores the caller's list itself, so later changes on either side are seen by both.
	 */
	public void setAccountList(List<Account> accountList) {
		this.accountList = accountList;
	}
	
	


	public JSONObject toJSONObject() throws JSONException, NullPointerException{
		JSONArray array = new JSONArray();
		Iterator<Account> iter = accountList.iterator();
		while(iter.hasNext()){			
			Account account = iter.next();
			JSONObject json = account.toJSONObject();
			array.put(json);
		}
		JSONObject data = new JSONObject();
		data.put(AccountList.ACCOUNT_LIST, array);
		return data;
	}
	/**
	 * Appends to whatever the list already holds rather than replacing it. Empty or unparsable
	 * input leaves the list unchanged.
	 */
	public void parser(String jsonStr){
		if(TextUtils.isEmpty(jsonStr))
			return ;
		JSONObject data = null;
		
		try {
			data = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(null == data){
			return;
		}		
		JSONArray array = data.optJSONArray(AccountList.ACCOUNT_LIST);
		for(int i = 0; i < array.length();i++){
			JSONObject json = array.optJSONObject(i);
			Account account = null;
			// Type 1 selects SinaAccount so its token fields are restored. Every other type,
			// including a missing key read as 0, becomes a plain Account.
			if(json.optInt(Account.USER_TYPE) == 1){//新浪用户
				account = new SinaAccount();
				account.parser(json.toString());
			}else{
				account = new Account();
				account.parser(json.toString());
			}
			
			accountList.add(account);
		}
		
	}
	/**
	 * Linear scan, so with two entries of the same type the earlier one wins. No match, or an
	 * empty list, gives null.
	 */
	public Account getAccount(int type){
		if(null == accountList || accountList.size() == 0){
			return null;
		}
		for(int i = 0; i < accountList.size();i++){
			Account account = accountList.get(i);
			if(account.getType() == type){
				return account;
			}
		}
		return null;
		
	}
}
