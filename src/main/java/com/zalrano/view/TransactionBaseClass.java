/*
 * Abstract base that ties a JsonRpcModel, a page-parameter holder and a data provider to a
 * subclass-supplied view holder, and drives them by the provider's data status. The constructor
 * stores the activity, fragment and page data, then the model and provider, then runs the
 * initDataContent hook. initViewContent must be called with a root view before any view update
 * takes effect. requestData shows progress and asks the provider to fetch. The provider's answer
 * reaches onDataReady, which posts to a Handler to assemble data, refresh the view and optionally
 * mark the status OLD. synchroniseData reads the tracer status and dispatches to one of the
 * doWhenData methods.
 */
package com.zalrano.view;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.TraceDataStatusRobotMini;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.Logger;

/**
 * 抽象交易类不含有交易业务逻辑，但是管理交易过程 its a new idea to handler about
 * dataprovider,viewholder and logicprovider third protocol
 */
public abstract class TransactionBaseClass {

	protected final String TAG = getClass().getSimpleName();

	/**
	 * Created lazily by getHandler with the no-argument Handler constructor, so it binds to the
	 * Looper of the first calling thread, and every later onDataReady post runs on that thread.
	 */
	private Handler pHandler;

	public TransactionBaseClass(Activity pActivity, Fragment pFragment,
			DataHolderKeyParamsBaseClass pPageData, JsonRpcModel pModel,
			DataProviderBaseClass pDataProvider, Object... params) {
		// init runs inside the base constructor, so a subclass override of initDataContent runs
		// before the subclass's own field initializers and constructor body; it can rely only on
		// the base fields set here.
		this.init(pActivity, pFragment, pPageData, pModel, pDataProvider,
				params);

	}

	protected void LoggerInfo(String info) {
		Logger.info(TAG, info);
	}

	protected void LoggerWarn(String info) {
		Logger.warn(TAG, info);
	}

	protected void LoggerDebug(String info) {
		Logger.debug(TAG, info);
	}

	protected void LoggerError(String info) {
		Logger.error(TAG, info);
	}

	// ----------------------------------------------------------------------------
	// 资源
	// /to start network req
	private JsonRpcModel pModel;

	public JsonRpcModel getModel() {
		return pModel;
	}

	// ----------------------------------------------------------------------------
	// 参数协议
	private DataHolderKeyParamsBaseClass pPageData;

	public DataHolderKeyParamsBaseClass getPageData() {
		return pPageData;
	}

	// ----------------------------------------------------------------------------
	// 业务数据提供
	private DataProviderBaseClass pDataProvider;

	public DataProviderBaseClass getDataProvider() {
		return this.pDataProvider;
	}

	// ----------------------------------------------------------------------------
	// 初始化

	protected void init(Activity pActivity, Fragment pFragment,
			DataHolderKeyParamsBaseClass pPageData, JsonRpcModel pModel,
			DataProviderBaseClass pDataProvider, Object... params) {
		// View params go first so the activity, fragment and page data are stored before the model
		// and provider; initDataContent gets the raw arguments as well.
		initViewParams(pActivity, pFragment, pPageData, params);
		initDataParmas(pModel, pDataProvider, params);
		initDataContent(pModel, pDataProvider, pPageData, params);
	}

	private Activity pActivity;

	public Activity getActivity() {
		return this.pActivity;
	}

	private void initViewParams(Activity pActivity, Fragment pFragment,
			DataHolderKeyParamsBaseClass pPageData, Object... params) {
		this.pActivity = pActivity;
		this.setFragment(pFragment);
		// The fragment's activity is used only when no activity was passed; it is null if the
		// fragment is not attached at this point.
		if (pFragment != null && this.pActivity == null) {
			this.pActivity = pFragment.getActivity();
		}
		this.pPageData = pPageData;
	}

	private void initDataParmas(JsonRpcModel pModel,
			DataProviderBaseClass pDataProvider, Object... params) {
		this.pModel = pModel;
		this.pDataProvider = pDataProvider;
	}

	/**
	 * Empty hook for subclasses to prepare content once all base fields are set.
	 */
	protected void initDataContent(JsonRpcModel pModel,
			DataProviderBaseClass pDataProvider,
			DataHolderKeyParamsBaseClass pPageData, Object... params) {

	}

	private Fragment pFragment;

	public Fragment getFragment() {
		return pFragment;
	}

	public void setFragment(Fragment pFragment) {
		this.pFragment = pFragment;
	}

	// ----------------------------------------------------------------------------
	// view抽象类设定
	private ViewHolderBaseClass pViewHolder;

	/**
	 * Stores whatever the subclass returns, even null; updateView then skips the view, while
	 * doWhenDataOld throws.
	 */
	public void initViewContent(View pRootView, Object... params) {
		pViewHolder = this.setViewHolder(pRootView, params);
	}

	public void clearView() {
		if (pViewHolder != null) {
			pViewHolder.clear();
			pViewHolder = null;
		}
	}

	public void requestData(Object... params) {
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("requestData");
		}
		// Fails fast with IllegalStateException before the progress bar is shown when no provider
		// was given.
		if (this.getDataProvider() == null) {
			throw new IllegalStateException("方法 getDataProvider() 没能返回正确的值");
		}
		// 显示loading
		showProgressBar();
		// 数据请求后返回
		this.getDataProvider().requestData(params);
	}

	/**
	 * Unlike updateView, this throws when there is no view holder, and it passes no extra params
	 * to the holder.
	 */
	public void doWhenDataOld() {
		if (this.getViewHolder() == null) {
			throw new IllegalStateException(
					"方法 getViewHolder() 没能正确返回，请检查代码！");
		}
		// 更新视图
		this.getViewHolder().updateView(this.getDataProvider());

	}

	public void doWhenDataNew() {
		// For NEW status the work is handed to the provider's tracer robot; getTracerRobot throws
		// if there is no provider.
		this.getTracerRobot().resendDalayedNotice();
	}

	public void doWhenDataOperating() {
		// 显示loading
		this.showProgressBar();
	}

	public Handler getHandler() {
		if (pHandler == null) {
			pHandler = new Handler();
		}
		return pHandler;
	}

	/**
	 * 数据请求之后面显示数据
	 */
	public void onDataReady(final boolean isUpdateData,
			final boolean isSetDataStatusToOld, final Object... params) {
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("onDataReady");
		}
		// Work runs on the handler's thread, in this order: assemble data only if asked, always
		// refresh the view, then removeProgressBar, which may set the status to OLD. Example:
		// onDataReady(true, true) assembles, redraws and marks the data OLD.
		this.getHandler().post(new Runnable() {

			@Override
			public void run() {
				if (isUpdateData) {
					updateData(params);
				}
				updateView(params);

				removeProgressBar(isSetDataStatusToOld);
			}
		});

	}

	public abstract void doWhenDataEmpty();

	/**
	 * Every status check goes through the provider, so any call here needs a non-null provider.
	 */
	public TraceDataStatusRobotMini getTracerRobot() {
		if (this.getDataProvider() == null) {
			throw new IllegalStateException("方法 getDataProvider() 没能返回正确的值");
		}
		return this.getDataProvider().getTracerRobot();
	}

	public void updateData(Object... params) {
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("updateData");
		}
		// 更新数据
		if (this.getDataProvider() != null) {
			// Skipped silently when there is no provider, unlike requestData and getTracerRobot,
			// which throw.
			this.getDataProvider().assembleData(params);
		}
	}

	public void updateView(Object... params) {
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("updateView");
		}
		// 更新视图
		if (this.getViewHolder() != null) {
			this.getViewHolder().updateView(this.getDataProvider(), params);
		}
	}

	public void synchroniseData(Object... params) {
		// 同步数据
		if (Logger.isLoggingEnabled()) {
			LoggerInfo("synchroniseData");
		}

		// The status comes from the provider's tracer robot. Each of the four named states calls
		// its own handler, and any other value does nothing.
		switch (this.getTracerRobot().getDataStatus()) {
		case EMPTY: {
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("EMPTY");
			}
			this.doWhenDataEmpty();
			break;
		}

		case NEW:
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("NEW");
			}
			this.doWhenDataNew();
			break;

		case OLD:
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("OLD");
			}
			this.doWhenDataOld();
			break;

		case OPERATING:
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("OPERATING");
			}
			this.doWhenDataOperating();
			break;

		default:
			break;
		}

	}

	/**
	 * Lifecycle hooks are empty by default for subclasses to override.
	 */
	public void pause() {

	}

	public void resume() {

	}

	public void start() {

	}

	public void stop() {

	}

	public void clear() {
		// Clears only the provider's data, not the view holder (see clearView), and throws
		// NullPointerException when there is no provider.
		this.getDataProvider().clearData();
	}

	public ViewHolderBaseClass getViewHolder() {
		return pViewHolder;
	}

	public abstract ViewHolderBaseClass setViewHolder(View pRootView,
			Object... params);

	/**
	 * Empty by default; requestData and doWhenDataOperating call it, so overriding it is how a
	 * subclass shows loading.
	 */
	public void showProgressBar() {

	}

	public void removeProgressBar(boolean isSetDataStatusToOld) {
		// Marking the status OLD makes the next synchroniseData call doWhenDataOld, which redraws
		// from the provider's current data instead of requesting again.
		if (isSetDataStatusToOld) {
			this.getTracerRobot().setDataStatusOld();
		}
	}

}
