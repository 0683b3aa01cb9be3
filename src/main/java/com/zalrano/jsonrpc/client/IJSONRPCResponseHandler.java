/*
 * Callback contract that receives either a JSON reply or an integer error code, each tagged with a
 * request id.
 */
package com.zalrano.jsonrpc.client;

import org.json.JSONObject;

public interface IJSONRPCResponseHandler
{
    void onJsonResponse(java.lang.String rid, JSONObject response, Object data);
    
    void onError(java.lang.String rid, int code);
}
