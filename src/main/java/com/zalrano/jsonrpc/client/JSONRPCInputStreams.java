/*
 * Maps keys to upload parameters for one upload, and adding under an existing key replaces the
 * earlier entry. clear first releases each parameter's byte array and then empties the map.
 */
package com.zalrano.jsonrpc.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONRPCInputStreams {

    private Map<String, JSONRPCInputStreamParameter> _input_stream_parameters;
    
    public JSONRPCInputStreams()
    {
        _input_stream_parameters = new HashMap<String, JSONRPCInputStreamParameter>();
    }
    
    /**
     * Returns the live map, so changes a caller makes to it show up in this holder.
     */
    public Map<String, JSONRPCInputStreamParameter> getInputStreamParameters()
    {
        return _input_stream_parameters;
    }
    
    public void addInputStreamParameter(String key, JSONRPCInputStreamParameter value)
    {
    	_input_stream_parameters.put(key, value);
    }
    
    public void clear()
    {
    	// Each entry's data must be released before the map is emptied, because the entries can no
    	// longer be reached after the map clear.
    	Iterator<Map.Entry<String, JSONRPCInputStreamParameter>> iter = _input_stream_parameters.entrySet().iterator();
    	while (iter.hasNext()) {
    	    Map.Entry<String, JSONRPCInputStreamParameter> entry = iter.next();
    	    JSONRPCInputStreamParameter inputStream = entry.getValue();
    	    inputStream.clear();
    	}
    	_input_stream_parameters.clear();
    }

}
