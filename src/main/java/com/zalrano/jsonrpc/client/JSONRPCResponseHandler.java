/*
 * Maps the callback interface onto two abstract methods. Before each one runs, it stores the
 * request id of the call being delivered, so a subclass can read it through getRequestId while it
 * handles that call. Each new callback overwrites the stored id.
 */
package com.zalrano.jsonrpc.client;

import org.json.JSONObject;

public abstract class JSONRPCResponseHandler implements IJSONRPCResponseHandler
{
	protected String m_request_id = null;
	
    public JSONRPCResponseHandler()
    {
    }
    
    @Override
    public void onJsonResponse(String rid, JSONObject response, Object data)
    {
    	m_request_id = rid;
    	
    	handleResponse(response, data);
    }
    
    @Override
    public void onError(String rid, int code)
    {
    	m_request_id = rid;
    	
        handleError(code);
    }
    
    public String getRequestId()
    {
    	return m_request_id;
    }
    
    public abstract void handleError(int error);
    
    public abstract void handleResponse(JSONObject response, Object data);
}
