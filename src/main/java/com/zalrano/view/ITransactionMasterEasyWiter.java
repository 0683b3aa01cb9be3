/*
 * Declares the callback contract for a screen's data "transactions": setting up the view from a
 * root View, issuing the model request, handling local data with a JsonRpcModel and page data,
 * resuming and pausing, synchronising when new data appears, and clearing to free memory.
 */
package com.zalrano.view;

import android.view.View;

import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.oldmodel.JsonRpcModel;

public interface ITransactionMasterEasyWiter {

	/**
	 * 初始化view的操作,这里可以显示进度条
	 */
	void initTransactionsView(View rootView);
	
	/**
	 * 用Model请求数据,这里可以设定Request_Params
	 */
	void initTransactions();
	
	
	/**
	 * 进行本地交易的数据处理,如果不需要,这个方法可以留空.
	 */
	void initTransactionsData(JsonRpcModel pModel, DataHolderKeyParamsBaseClass pPageData);

	/**
	 * resume
	 */
	void doTransactionsResume();
	
	/**
	 * pause
	 */
	void doTransactionsPause();
	
	/**
	 * 检查是否有动态数据产生,用Model去请求数据,如果没有就按照程序需求显示内容或什么都不做.
	 */
	void doTransactionsSynchronise();
	
	/**
	 * 清除,释放内存.
	 */
	void doTransactionsClear();
	
}
