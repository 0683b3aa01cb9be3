/*
 * Sends square-category changes through place_updatesquareset on the JSON-RPC client and passes
 * the results to a SquareFragment. Failures and errors go to listeners as JsonRpcState values. The
 * singleton is created lazily and can be dropped with cleanModel.
 */
package com.zalrano.oldmodel;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.SquareCategory;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.TaskQueue;
import com.zalrano.view.square.SquareFragment;

import org.json.JSONObject;

public class SquareDealModel extends JsonRpcModel {

  private static final String TAG = "SquareDealModel";

  private static SquareDealModel instance = null;
  
  public static SquareDealModel getInstance() {
    if (instance == null) {
      instance = new SquareDealModel();
    }
    return instance;
  }

  /**
   * Sends the category's index plus one, so index 0 goes out as 1, with null type and category. On
   * success it calls fragment.doDeleteSuccess and notifies no listeners.
   */
  public void do_place_delete(final SquareCategory cate, final SquareFragment fragment) {
    int index = cate.getIndex();
    index++;
    MainModel.getInstance().getZalraNoJsonClient().place_updatesquareset(index, null, null, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
      @Override
      public void handleResponse(JSONObject response, Object data) {
        JSONObject jdata = parseJsonRpc(response);
        // The progress bar is cleared on every reply and on every error, before the outcome is
        // checked.
        cate.setDoingProgressbar(false);
        if (jdata == null) {
          cate.setDoingProgressbar(false);
          notifyListeners(JsonRpcState.DELETE_FAILED);
          return;
        }
        if (fragment != null) {
          fragment.doDeleteSuccess(cate);
        }
      }

      @Override
      public void handleError(int responseCode) {
        cate.setDoingProgressbar(false);
        notifyListeners(JsonRpcState.ERROR);
      }
    });
    TaskQueue.getSharedQueue().add(this);
  }
  
  /**
   * Unlike do_place_delete, the index is sent unchanged. The reply's "data" object, or null if it
   * is missing, goes to fragment.doUpdate.
   */
  public void do_place_update(final int index, String type, String category, final SquareFragment fragment) {
    MainModel.getInstance().getZalraNoJsonClient().place_updatesquareset(index, type, category, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
      @Override
      public void handleResponse(JSONObject response, Object data) {
        JSONObject jdata = parseJsonRpc(response);
        if (jdata == null) {
          notifyListeners(JsonRpcState.UPDATE_FAILED);
          return;
        }
        jdata = jdata.optJSONObject("data"); 
        if (fragment != null) {
          fragment.doUpdate(index, jdata);
        }
      }

      @Override
      public void handleError(int responseCode) {
        notifyListeners(JsonRpcState.ERROR);
      }
    });
    TaskQueue.getSharedQueue().add(this);
  }

  public void cleanModel() {
    instance = null;
  }
}
