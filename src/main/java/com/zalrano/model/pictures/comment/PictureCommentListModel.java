/*
 * Supplies the paged comment list of one picture through a list data provider built with this
 * model and the three SEVEN_COMMENT_LIST events. The provider remembers the first comment's id
 * after each assembly and sends it as since_id when loading more, or an empty since_id on refresh.
 */
package com.zalrano.model.pictures.comment;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.V2Comment;
import com.zalrano.library.standard.V2CommmentList;
import com.zalrano.library.standard.V2ListBaseClass;
import com.zalrano.model.DataProviderListBaseClass;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;

public class PictureCommentListModel extends JsonRpcModel {
	private PictureCommentListDataProvider mDataProvider;

	public PictureCommentListModel() {
		super();
		mDataProvider = new PictureCommentListDataProvider(this, new V2CommmentList(), JsonRpcState.SEVEN_COMMENT_LIST_SUCCESS, JsonRpcState.SEVEN_COMMENT_LIST_FAILED, JsonRpcState.SEVEN_COMMENT_LIST_ERROR);
	}

	public PictureCommentListDataProvider getCommentListDataProvider() {
		return mDataProvider;
	}

	public class PictureCommentListDataProvider extends DataProviderListBaseClass {

		/**
		 * Null until the first assembly, then the first comment's id, or an empty string when the
		 * assembled list holds no V2Comment first entry.
		 */
		private String sFirstCommentId = null;

		public PictureCommentListDataProvider(JsonRpcModel model, V2ListBaseClass listData, JsonRpcState sSuccessEvent, JsonRpcState sFailedEvent, JsonRpcState sErrorEvent) {
			super(model, listData, sSuccessEvent, sFailedEvent, sErrorEvent);
		}

		@Override
		public void assembleData(Object... objects) {
			super.assembleData(objects);
			if (mListData != null && mListData.getList() != null && mListData.getList().size() > 0 && mListData.getList().get(0) instanceof V2Comment) {
				sFirstCommentId = ((V2Comment) mListData.getList().get(0)).getId();
			} else {
				sFirstCommentId = "";
			}
		}

		@Override
		public void myRequestNetwokData(boolean refresh, String url, int offset, int num, String sid, JSONRPCResponseHandler responseHandler, Object... objects) {
			String since_id;
			if (((Boolean) objects[0]).booleanValue() == true) {
				since_id = "";
			} else {
				since_id = sFirstCommentId;
			}
			MainModel.getInstance().getZalraNoJsonClient().v2PlaceCommentlist(since_id, sid, offset, String.valueOf(num), (String) objects[1], responseHandler);
		}

	}

}
