/*
 * Sends one queued image upload as a multipart POST and reports the outcome to the task's
 * observers. execute checks the model type, opens a connection to the task URL, copies the model's
 * headers and streams three form parts through write. It then reads the response body, unzipping
 * it when the content encoding mentions gzip, and parses it as JSON. Failures go through
 * exceptionError, which sets the shared iserror flag that decides whether parsing runs. Streams
 * and the connection are kept in fields so that destroyed, called from execute's finally block and
 * from cancelled, can close them.
 */
package com.zalrano.queue;

import android.net.Uri;

import com.zalrano.util.Program;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadQueueAdapterImpl implements AsynTaskThreadAdapter {
	
	/**
	 * One buffer per instance, used both for copying the file and for reading the response.
	 */
	private byte[] buffer = new byte[BUFFER_SIZE];
	private HttpURLConnection conn;
	private GZIPInputStream zin;
	private ByteArrayOutputStream baos;
	private OutputStream out;
	private InputStream in;
	/**
	 * Reset at the start of each execute and set only by exceptionError.
	 */
	private boolean iserror;
	
	@Override
	public synchronized void execute(AsynTaskThread t, QueueModel model) {
		// A model of the wrong type is reported to observers with NOT_MATCH_MODEL_CLASS and then
		// also thrown, so the caller sees both.
		if(!(model instanceof UploadQueueModel)){
			exceptionError(t, "Model class -"+model.getClass().getName()+"- is unreadable!", CODE.NOT_MATCH_MODEL_CLASS, model);
			throw new IllegalArgumentException("QueueModel is not to be used.["+model.getClass().getName()+"]");
		}
		this.iserror = false;
		// Error notifications before a parsed response carry this RUNNING-status model.
		UploadQueueModel queuemodel = new UploadQueueModel.Builder((UploadQueueModel)model).setStatus(STATUS.RUNNING).build();
		try {
			conn = (HttpURLConnection)new URL(t.getUrl()).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			
			for(Header header : queuemodel.getHeader().getAllHeaders()){
				conn.addRequestProperty(header.getName(), header.getValue());
			}
			
			out = conn.getOutputStream();
			String json = queuemodel.getJsonData();
			
			// Progress is reported during the copy only when the model's length is positive.
			write(t, out,queuemodel.getBigImgUrl(),queuemodel.getUid(),json,queuemodel.getLength());
			out.flush();
			out.close();

			// Only 200 reads the body; any other code, even another 2xx such as 201, is reported
			// as "Error HTTPCODE - 201 -".
			final int code = conn.getResponseCode();
			switch(code){
			case HttpURLConnection.HTTP_OK:
				in = conn.getInputStream();
				baos = new ByteArrayOutputStream();
				final String encoding = conn.getContentEncoding();
				int c;
				// A substring test, so an encoding such as "x-gzip" also selects the gzip stream.
				if(encoding!=null && encoding.indexOf("gzip") != -1){
					zin = new GZIPInputStream(in);
					while( (c = zin.read(buffer))!=-1 ){
						// Cancellation returns without notifying observers; the finally block
						// still releases resources.
						if(t.isCancelled()) return;
						baos.write(buffer, 0, c);
					}
				}else{
					while( (c = in.read(buffer))!=-1 ){
						if(t.isCancelled()) return;
						baos.write(buffer, 0, c);
					}
				}
				break;
			default:
				exceptionError(t, "Error HTTPCODE - "+code+" -", CODE.UNKNOW, queuemodel);
				break;
			}
			

			// Skipped when a non-200 code was reported, so baos is only read after the 200 branch
			// filled it.
			if(!iserror){
				t.onProgressUpdate(90);
				String responseString = baos.toString().trim();
				// A body with no opening brace cannot hold a JSON object and is reported as an
				// error.
				if(responseString.indexOf("{")<0){
					exceptionError(t, "Response error ", CODE.UNKNOW, queuemodel);
					return;
				}
				// skip anything the server sent before the JSON body
				responseString = responseString.substring(responseString.indexOf("{"));
				try {
					final JSONObject jsonResponse = new JSONObject(responseString);
					// An rsp of 1 completes with progress 100 and the JSON as data; any other rsp
					// gives RSP_ZERO, and a missing rsp gives UNKNOW.
					if(jsonResponse.has("rsp")){
						final int rsp = jsonResponse.getInt("rsp");
						switch(rsp){
							case 1:
								queuemodel = new UploadQueueModel.Builder((UploadQueueModel)model).setStatus(STATUS.COMPLETE).build();
								t.notifyObservers(new AsynTaskThreadObserverableModel.Builder(t.getId(), "Completed!")
									.setCode(CODE.COMPLETED).setProgress(100).setData(jsonResponse).build());
								break;
							default:
								exceptionError(t, jsonResponse.toString(), CODE.RSP_ZERO, jsonResponse);
								break;
						}
					} else {
						exceptionError(t, "Response error " + jsonResponse.toString(), CODE.UNKNOW, jsonResponse);
					}
				} catch (JSONException e) {
					exceptionError(t, ("Response error " + e.getMessage()), CODE.UNKNOW, queuemodel);
					e.printStackTrace();
				}
			}
		} catch (MalformedURLException e1) {
			exceptionError(t, "MalformedURLException " + e1.getMessage(), CODE.UNKNOW, queuemodel);
			e1.printStackTrace();
		} catch(SocketException e2){
			exceptionError(t, "SocketException " + e2.getMessage(), CODE.UNKNOW, queuemodel);
			e2.printStackTrace();
		} catch(SocketTimeoutException e3){
			// SocketTimeoutException is an IOException but not a SocketException, so it reaches
			// this catch; it is the only failure reported as SOCKET_TIME_OUT.
			exceptionError(t, "SocketTimeoutException " + e3.getMessage(), CODE.SOCKET_TIME_OUT, queuemodel);
			e3.printStackTrace();
		}catch(IOException e4){
			exceptionError(t, "IOException " + e4.getMessage(), CODE.UNKNOW, queuemodel);
			e4.printStackTrace();
		} catch (Exception e5) {
			exceptionError(t, "UNKNOW EXCEPTION " + e5.getMessage(), CODE.UNKNOW, queuemodel);
			e5.printStackTrace();
		}finally{
			// Runs on every path, including the early returns on cancellation or a brace-less
			// body.
			destroyed();
		}	
	}

	
	/**
	 * Progress Integer.MIN_VALUE lies outside the 0 to 100 values sent elsewhere in this class.
	 */
	private void exceptionError(final AsynTaskThread t,final String message,final CODE code,final Object data){
		this.iserror = true;
		t.notifyObservers(new AsynTaskThreadObserverableModel.Builder(t.getId(), message).setCode(code).setProgress(Integer.MIN_VALUE).setData(data).build());
	}
	
	/**
	 * Writes, in order, an UPLOAD_IDENTIFIER part holding uid, a json part and a JPEG file part
	 * read from the content URI; the body ends with SPARATOR, BOUNDARY_BYTES, SPARATOR.
	 */
	private void write(AsynTaskThread t, OutputStream out,String uri,String uid,String jsonData,int length) throws IOException{
		out.write(SPARATOR);
		out.write(BOUNDARY_BYTES);
		out.write(LINE);
		out.write("Content-Disposition: form-data; name=".getBytes("UTF-8"));
		out.write("\"UPLOAD_IDENTIFIER\"".getBytes("UTF-8"));
		out.write(LINE);
		out.write(LINE);
		out.write(uid.getBytes("UTF-8"));
		out.write(LINE);
		
		out.write(SPARATOR);
		out.write(BOUNDARY_BYTES);
		out.write(LINE);
		out.write("Content-Disposition: form-data; name=".getBytes("UTF-8"));
		out.write("\"json\"".getBytes("UTF-8"));
		out.write(LINE);
		out.write(LINE);
		// The JSON is URL-encoded before sending, so the server receives it in that encoded form.
		out.write(URLEncoder.encode(jsonData).getBytes("UTF-8"));
		out.write(LINE);

		out.write(SPARATOR);
		out.write(BOUNDARY_BYTES);
		out.write(LINE);
		out.write("Content-Disposition: form-data; name=".getBytes("UTF-8"));
		out.write("\"Zalrano0\"; filename=\"a0.jpg\"".getBytes("UTF-8"));
		out.write(LINE);
		out.write("Content-Type: image/jpeg".getBytes("UTF-8"));
		out.write(LINE);
		out.write(LINE);
		in = Program.GetAppContext().getContentResolver().openInputStream((Uri.parse(uri)));
		int len = 0;
		int count = 0;
		while((len = in.read(buffer)) != -1) {
			// a cancelled upload stops without writing the closing boundary
			if(t.isCancelled()) return;
			out.write(buffer,0,len);
			out.flush();
			if(length > 0){
				count += len;
				// For example 50000 of 100000 bytes sent gives calProportion(50000, 100000, 80),
				// with 80 passed as the top of the scale.
				int offset = AsynTaskManagerController.calProportion(count, length, 80);
				t.onProgressUpdate(offset);
			}
		}
		in.close();
		// Ends the file part, then writes the closing delimiter.
		out.write(LINE);
		out.write(SPARATOR);
		out.write(BOUNDARY_BYTES);
		out.write(SPARATOR);
	}
	

	/**
	 * Each stream is closed and its field nulled, so a second call does nothing for it; close
	 * failures are only printed.
	 */
	private void destroyed() {
		if(out!=null){
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			out = null;
		}
		if(in!=null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			in = null;
		}
		if(zin!=null){
			try {
				zin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			zin = null;
		}
		if(baos!=null){
			 try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			 baos = null;
		}
	    if(conn!=null){
	    	// Disconnects after all streams are closed.
	    	conn.disconnect();
	    	conn = null;
        }
	}


	@Override
	public void cancelled() {
		destroyed();
	}
}
