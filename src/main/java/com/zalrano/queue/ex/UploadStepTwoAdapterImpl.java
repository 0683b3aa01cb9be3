/*
 * Runs the second upload step as a queue adapter. It takes the first step's reply from the model's
 * data and reads the uploaded file, audio and video names from it. It writes those names into the
 * model's request JSON and POSTs the result as a form field. It then reads the reply, gunzipping
 * it when needed, and reports RUNNING, COMPLETED or an error code to the task's observers. The
 * connection and stream fields are shared between connect, readResponce and destroyed, and
 * destroyed runs in execute's finally block and on cancellation.
 */
package com.zalrano.queue.ex;

import android.util.Log;

import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.queue.AsynTaskThread;
import com.zalrano.queue.AsynTaskThreadAdapter;
import com.zalrano.queue.AsynTaskThreadObserverableModel;
import com.zalrano.queue.CODE;
import com.zalrano.queue.QueueModel;
import com.zalrano.queue.STATUS;
import com.zalrano.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpHead;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadStepTwoAdapterImpl implements AsynTaskThreadAdapter{

	private static final String TAG = UploadStepOneAdapterImpl.class.getName();
	/**
	 * These are fields rather than locals so that destroyed() can close whatever is still open,
	 * whether it is called from execute's finally block or from cancelled().
	 */
	private OutputStream out;
	private InputStream in;
	private ByteArrayOutputStream baos;
	private HttpURLConnection conn;
	/**
	 * These are set by parserResponce from the first step's reply and copied into the outgoing
	 * JSON. They stay set until the next successful parse.
	 */
	private String responceFile,responceAudio,responceVideo;
	private GZIPInputStream zin;
	/**
	 * One buffer is reused by both read loops in readResponce. BUFFER_SIZE, like TIMEOUT, is not
	 * declared in this class, so it comes from the implemented interface.
	 */
	private byte[] buffer = new byte[BUFFER_SIZE];
	
	public UploadStepTwoAdapterImpl(){
		
	}
	
	/**
	 * Only configures the request: a POST with input and output enabled, the same timeout for
	 * connect and read, and every header of the HttpHead copied as a request property. Nothing
	 * goes over the wire until the output stream is opened in execute.
	 */
	private void connect(final String url,final HttpHead headers) throws MalformedURLException, IOException{
		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		for (Header h : headers.getAllHeaders()) {
			if(Logger.isLoggingEnabled())Log.i(TAG, h.getName()+":"+h.getValue());
			conn.addRequestProperty(h.getName(), h.getValue());
		}
	}
	
	/**
	 * Buffers the whole body in memory, gunzipping it when Content-Encoding contains "gzip".
	 * Cancellation is checked between chunks, and a cancelled task makes it return null instead of
	 * a partial body.
	 */
	private byte[] readResponce(final AsynTaskThread task) throws IOException{
		in = conn.getInputStream();
		baos = new ByteArrayOutputStream();
		String contentEncoding = conn.getContentEncoding();
		if (contentEncoding != null && contentEncoding.indexOf("gzip") != -1) {
			zin = new GZIPInputStream(in);
			int r;
			while ((r = zin.read(buffer)) != -1) {
				if (task.isCancelled())
					return null;
				baos.write(buffer, 0, r);
			}
		} else {
			int r;
			while ((r = in.read(buffer)) != -1) {
				if (task.isCancelled())
					return null;
				baos.write(buffer, 0, r);
			}
		}
		return baos.toByteArray();
	}
	
	@Override
	public void execute(final AsynTaskThread task,final QueueModel _model) {
		//check queue model
		if (!(_model instanceof UploadStepTwoModel)){
			// The mismatch is reported to observers with NOT_MATCH_MODEL_CLASS and then thrown, so
			// both the listeners and the caller see it.
			exceptionError(task, "Model class -"+_model.getClass().getName()+"- is unreadable!", CODE.NOT_MATCH_MODEL_CLASS, _model);
			throw new IllegalArgumentException("QueueModel is not to be used.["+_model.getClass().getName()+"]");
		}
		// This is a RUNNING copy built from the incoming model, and the notification carries this
		// copy.
		UploadStepTwoModel model = new UploadStepTwoModel.Builder(
				(UploadStepTwoModel)_model
				).setStatus(STATUS.RUNNING).build();
		task.notifyObservers(new AsynTaskThreadObserverableModel.Builder(
				task.getId(),"Running!")
				.setCode(CODE.RUNNING)
				.setProgress(100)
				.setData(model).build());
		boolean parserCheckSuccess = false;
		String httpResponseString = null;
		try {
			Log.e(TAG, task.getUrl()+ "=="+model.getJson());
				connect(task.getUrl(),AsynTaskManagerController.createDefaultHead2());
				// A first-step reply without rsp 1 stops the step before any body is written. The
				// finally block still disconnects.
				parserCheckSuccess = parserResponce(model.getData());
				if (!parserCheckSuccess) {
					exceptionError(task, "The first reply data is error",
							CODE.UNKNOW, model);
					return;
				}
				// For example, {"data":{"x":1}} becomes
				// {"data":{"x":1,"file":…,"audio":…,"video":…}}. A JSON without a "data" object
				// throws JSONException, which is caught below.
				JSONObject jsonQueue = new JSONObject(model.getJson());
				jsonQueue.getJSONObject("data").put("file", responceFile);
				jsonQueue.getJSONObject("data").put("audio", responceAudio);
				jsonQueue.getJSONObject("data").put("video", responceVideo);
				
				out = conn.getOutputStream();
				// The body is a single form field, json=<URL-encoded JSON text>.
				out.write(new String("json=").getBytes("UTF-8"));
				out.write(URLEncoder.encode(jsonQueue.toString()).getBytes("UTF-8"));
				out.flush();
				out.close();
				// getResponseCode sends the request and waits for the status. Only 200 reads a
				// body, so any other code leaves httpResponseString null, and the parsing phase
				// then also reports "Response error".
				int code = conn.getResponseCode();
				if(Logger.isLoggingEnabled())Log.i("AsynTaskManager", getClass().getSimpleName()+" - "+code);
				switch (code) {
				case HttpURLConnection.HTTP_OK:
					httpResponseString = new String(readResponce(task));
					break;
				default:
					exceptionError(task, "Error2 HTTPCODE - " + code + " -",
							CODE.UNKNOW, model);
					break;
				}
		} catch (UnsupportedEncodingException e) {
			exceptionError(task,
					"UnsupportedEncodingException3 - " + e.getMessage() + " -",
					CODE.UNKNOW, model);
			e.printStackTrace();
		}catch(SocketException e){
			exceptionError(task,
					"SocketException3 "+e.getMessage(),
					CODE.UNKNOW, model);
			e.printStackTrace();
		}catch (SocketTimeoutException e) {
			exceptionError(task, "SocketTimeoutException3 " + e.getMessage(),
					CODE.SOCKET_TIME_OUT, model);
			e.printStackTrace();
		} catch (IOException e) {
			exceptionError(task,
					"IOException3 - " + e.getMessage() + " -", CODE.UNKNOW, model);
			e.printStackTrace();
		} catch (JSONException e) {
			exceptionError(task,
					"JSONException3 - " + e.getMessage() + " -", CODE.UNKNOW, model);
			e.printStackTrace();
		} catch (Exception e) {
			exceptionError(task,
					"Exception3 - " + e.getMessage() + " -", CODE.UNKNOW, model);
			e.printStackTrace();
		} finally {
			// This runs on every path, including the early return, so the connection is always
			// released before the reply is parsed.
			destroyed();
		}
		/*数据解析*/
		task.onProgressUpdate(90);
		JSONObject responseJson;
		try {
			// Text before the first "{" is dropped, so "ok{\"rsp\":1}" parses as {"rsp":1}.
			if (httpResponseString != null
					&& httpResponseString.indexOf("{") >= 0) {
				String rs = httpResponseString.substring(httpResponseString
						.indexOf("{"));
				try {
					responseJson = new JSONObject(rs);
					if (responseJson.has("rsp")) {
						int response = responseJson.getInt("rsp");
						// rsp 1 sends COMPLETED with the reply JSON as data. Any other value sends
						// RSP_ZERO with the same JSON, and a reply with no rsp key sends UNKNOW.
						switch (response) {
						case 1:
							model = new UploadStepTwoModel.Builder(
									(UploadStepTwoModel)_model
									).setStatus(STATUS.COMPLETE).build();
							task.notifyObservers(new AsynTaskThreadObserverableModel.Builder(
									task.getId(),
									"Completed!")
									.setCode(CODE.COMPLETED)
									.setProgress(100)
									.setData(responseJson).build());
							break;
						default:
							exceptionError(task, responseJson.toString(),
									CODE.RSP_ZERO, responseJson);
							break;
						}
					} else {
						exceptionError(task, "Response error ",
								CODE.UNKNOW, model);
					}
				} catch (JSONException e) {
					exceptionError(task, "Response error " + e.getMessage(),
							CODE.UNKNOW, model);
					e.printStackTrace();
				}
			} else {
				exceptionError(task, "Response error ",
						CODE.UNKNOW, model);
			}
		} catch (Exception e) {
			exceptionError(task, "Response error " + e.getMessage(),
					CODE.UNKNOW, model);
			e.printStackTrace();
		}
	}

	@Override
	public void cancelled() {
		destroyed();
	}
	
	/**
	 * rsp is read as a string and then parsed, so both 1 and "1" count as success. A non-numeric
	 * rsp throws NumberFormatException, which execute's generic catch reports.
	 */
	private boolean parserResponce(byte[] daExData)throws JSONException {
		JSONObject exJson = new JSONObject(new String(daExData));
		if (exJson.has("rsp") && Integer.valueOf(exJson.getString("rsp")) == 1) {
			responceFile = exJson.optJSONObject("data").optString("file");
			responceAudio = exJson.optJSONObject("data").optString("audio");
			responceVideo = exJson.optJSONObject("data").optString("video");
			if(Logger.isLoggingEnabled())Log.i("AsynTaskManager", "IMAGE-File:" + responceFile);
			if(Logger.isLoggingEnabled())Log.i("AsynTaskManager", "AUDIO-File:" + responceAudio);
			if(Logger.isLoggingEnabled())Log.i("AsynTaskManager", "VIDEO-File:" + responceVideo);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Every error goes out with progress Integer.MIN_VALUE. extradata is the model, or the reply
	 * JSON for RSP_ZERO.
	 */
	private void exceptionError(final AsynTaskThread task,final String text, final CODE errorCode,final Object extradata) {
		task.notifyObservers(new AsynTaskThreadObserverableModel.Builder(
				task.getId(), text).setCode(errorCode)
				.setProgress(Integer.MIN_VALUE).setData(extradata).build());
	}

	/**
	 * Each resource is closed and then set to null, so a second call, as when cancelled() follows
	 * execute's finally, does nothing. The connection is disconnected last, after its streams.
	 */
	private void destroyed() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			out = null;
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			in = null;
		}
		if (zin != null) {
			try {
				zin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			zin = null;
		}
		if (baos != null) {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			baos = null;
		}
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}
	
	
}
