/*
 * Builds one JSON-RPC request from a method name, request id, session id, cache value, user data,
 * response handler and any named parameters added afterwards. marshall turns it into a JSONObject
 * with the keys cmd, id, sid, cc, headers and data, and data holds the parameters. The headers
 * come from one static JSONObject that every request shares, and each call refreshes it with the
 * user agent and language from MainModel.
 */
package com.zalrano.jsonrpc.client;

import com.zalrano.oldmodel.MainModel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONRPCRequest {
	
    private String m_method;
    private String m_request_id;

    private Object m_user_data;

    private IJSONRPCResponseHandler m_handler;
    
    private String m_session_id;
    private Map<String, Object> m_parameters;

    private String m_cache_time;
    
    public JSONRPCRequest(String method, String sid, String cc, Object data, IJSONRPCResponseHandler handler)
    {
        m_method = method;
        // A new random UUID for each request, so every instance gets its own id unless the other
        // constructor supplies one.
        m_request_id = UUID.randomUUID().toString();
        m_session_id = sid;
        m_cache_time = cc;
        
        m_user_data = data;
        m_handler = handler;

        m_parameters = new HashMap<String, Object>();
    }
    
    public JSONRPCRequest(String method, String requestId, String sid, String cc, Object data, IJSONRPCResponseHandler handler)
    {
        m_method = method;
        m_request_id = requestId;
        m_session_id = sid;
        m_cache_time = cc;
        
        m_user_data = data;
        m_handler = handler;

        m_parameters = new HashMap<String, Object>();
    }
    
    public String getMethod()
    {
        return m_method;
    }
    
    public String getRequestId()
    {
        return m_request_id;
    }
    
    public Object getUserData()
    {
        return m_user_data;
    }
    
    public void setUserData(Object data)
    {
        m_user_data = data;
    }
    
    public void addParameter(String name, String value)
    {
    	// A null value is skipped, so that name is left out of data instead of being written as
    	// JSON null. A repeated name replaces the earlier value.
    	if(value == null){
    		return;
    	}
        m_parameters.put(name, value);
    }
    
    public void addParameter(String name, Object value)
    {
    	if(value == null){
    		return;
    	}
        m_parameters.put(name, value);
    }
    
    public IJSONRPCResponseHandler getHandler()
    {
        return m_handler;
    }
    
    public JSONObject marshall() throws Exception
    {
        JSONObject ret = new JSONObject();
        
        // A null field is left out of the output entirely instead of being written with a null
        // value.
        if(m_method != null)
        	ret.putOpt("cmd", m_method);
        if(m_request_id != null)
        	ret.putOpt("id", m_request_id);
        if(m_session_id != null)
        	ret.putOpt("sid", m_session_id);
        if(m_cache_time != null)
        	ret.putOpt("cc", m_cache_time);
        
        ret.putOpt("headers", getheader());

        JSONObject data = new JSONObject();
        // data is always written, and it is an empty object when no parameters were added.
        if (m_parameters.size() > 0) {
		    for (String key : m_parameters.keySet()) {
		    	Object obj = m_parameters.get(key);
		    	data.putOpt(key, obj);
		    }
		}
        ret.putOpt("data", data);
        
        return ret;
    }
    
    /**
     * Created once and then changed in place. Every marshall puts this same object under headers,
     * so ua and lang always hold the latest MainModel values, even for requests built earlier.
     */
    public static JSONObject _header = null;
    public static JSONObject getheader() {
		if(_header == null) {
			_header = new JSONObject();
		}
		if (_header != null) {
			try {
				String ua = MainModel.getInstance().getUA();
				_header.putOpt("ua", ua);
				_header.putOpt("lang",MainModel.getInstance().getLang());
			} catch (JSONException e) {
				
			}
		}
		return _header;
	}
}
