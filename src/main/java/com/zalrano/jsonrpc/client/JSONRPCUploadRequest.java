/*
 * A request that also carries a set of upload byte streams and an upload id string, both set after
 * construction. clear releases the data in the streams and drops the set, so getInputStreams
 * returns null afterwards.
 */
package com.zalrano.jsonrpc.client;

public class JSONRPCUploadRequest extends JSONRPCRequest {

    private JSONRPCInputStreams m_input_streams;
    
    private String m_uploadid;
    
    public JSONRPCUploadRequest(String method, String sid, String cc, Object data, IJSONRPCResponseHandler handler) {

        super (method, sid, cc, data, handler);

    }
    
    public JSONRPCInputStreams getInputStreams() {

        return m_input_streams;

    }
    
    public void setInputStreams(JSONRPCInputStreams inputstreams) {

        m_input_streams = inputstreams;

    }
    
    public void setUploadid(String placeid) {
    	m_uploadid = placeid;
    }
    
    public String getUploadid() {
    	return m_uploadid;
    }
    
    public void clear(){

    	// setInputStreams must have been called first, because the field is used here without a
    	// null check.
    	m_input_streams.clear();
    	m_input_streams = null;
    }

}
