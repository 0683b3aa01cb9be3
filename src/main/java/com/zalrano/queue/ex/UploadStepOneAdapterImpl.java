/*
 * Runs one queued upload-step-one task. execute prepares the media, posts it as a multipart form
 * and reports the outcome to the thread's observers. For VIDEO it first picks frame and sound
 * files in the media folder and has AsynTaskManagerController encode them to a webm file; for
 * AUDIO the media path is sent as it is. connect opens a POST connection, write streams the
 * identifier, the URL-encoded JSON and the files into it while publishing progress, and
 * readResponce collects the reply, unzipping it when the server reports gzip. The connection and
 * streams live in fields so destroyed can release them, from execute's finally block or from
 * cancelled.
 */
package com.zalrano.queue.ex;

import android.net.Uri;
import android.util.Log;

import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.queue.AsynTaskThread;
import com.zalrano.queue.AsynTaskThreadAdapter;
import com.zalrano.queue.AsynTaskThreadObserverableModel;
import com.zalrano.queue.CODE;
import com.zalrano.queue.QueueModel;
import com.zalrano.queue.STATUS;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.voice.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import org.apache.http.client.methods.HttpHead;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UploadStepOneModel.newAdapter returns a fresh instance on each call, and these fields hold one
 * task's connection and streams, so an instance serves one execute at a time.
 */
public class UploadStepOneAdapterImpl implements AsynTaskThreadAdapter {
	private static final String TAG = "UploadStepOneAdapterImpl";

	private HttpURLConnection conn;
	private ByteArrayOutputStream baos;
	private GZIPInputStream zin;
	private InputStream in;
	private OutputStream out;
	/**
	 * Shared by the file upload loops and the response read loop; each pass reads at most
	 * BUFFER_SIZE bytes into it.
	 */
	private byte[] buffer = new byte[BUFFER_SIZE];

	/**
	 * Prepares a POST with input and output enabled and TIMEOUT for both connecting and reading;
	 * nothing is sent until execute asks for the output stream. Only the name/value pairs of the
	 * HttpHead are used, so it serves as a plain header list, and connect sets no other request
	 * header itself.
	 */
	private void connect(String url, HttpHead headers) throws MalformedURLException, IOException
	{
		URL u = new URL(url);
		conn = (HttpURLConnection) u.openConnection();
		conn.setDoInput(true);
    	conn.setDoOutput(true);
    	conn.setRequestMethod("POST");
    	
    	conn.setConnectTimeout(TIMEOUT);
    	conn.setReadTimeout(TIMEOUT);
        
        for (Header header : headers.getAllHeaders()) {
			conn.addRequestProperty(header.getName(), header.getValue());
		}
	}

	/**
	 * Buffers the whole reply body in memory and returns it, or returns null when the thread is
	 * cancelled part way, which execute reports as a null response. A gzip body is detected by the
	 * substring gzip anywhere in Content-Encoding, so x-gzip also matches, and is then read
	 * through a GZIPInputStream over the raw stream.
	 */
	private byte[] readResponce(AsynTaskThread thread) throws IOException
	{
		byte[] responce = null;
		
		in = conn.getInputStream();
		baos = new ByteArrayOutputStream();
		
		String encoding = conn.getContentEncoding(); 
		int size = -1;
		
		if(encoding != null && encoding.indexOf("gzip") != -1)
		{
			zin = new GZIPInputStream(in);
			
			while((size = zin.read(buffer)) != -1)
			{
				// a cancelled read yields no response
				if(thread.isCancelled()) return responce;
				baos.write(buffer, 0, size);
			}
		}
		else
		{
			while((size = in.read(buffer)) != -1)
			{
				if(thread.isCancelled()) return responce;
				baos.write(buffer, 0, size);
			}
		}
		
		if(Logger.isLoggingEnabled()) Log.e("AsynTaskManager", getClass().getSimpleName() + " # " + encoding + " -Result- " + new String(baos.toByteArray()));
		
		responce = baos.toByteArray();
		
		return responce;
	}

	/**
	 * Emits the multipart body in a fixed order: UPLOAD_IDENTIFIER carrying uid, json carrying
	 * jsonData, then the media parts chosen by type. Each part opens with SPARATOR plus
	 * BOUNDARY_BYTES, and a boundary followed by one more SPARATOR ends the body. A cancelled
	 * thread only stops a file copy loop; the file is still closed and the closing boundary still
	 * written, so execute goes on to read the server's reply.
	 */
	private void write(AsynTaskThread thread, OutputStream out, UploadStepOneModel.MEDIA_TYPE type, String uri, String mediauri, String uid, String jsonData, int length) throws IOException
	{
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
		// URL-encoded before writing, so the JSON goes out as ASCII text; for example a space
		// becomes + and an opening brace %7B.
		out.write(URLEncoder.encode(jsonData, "UTF-8").getBytes());
		out.write(LINE);
		int 	offset = 0;
		int 	count = 0;
		
		out.write(SPARATOR);		
		out.write(BOUNDARY_BYTES);		
		
		int 	len = 0;
			
		switch (type)
		{		
		// Here mediauri is the encoded output path chosen in execute, a bare path that parseUri
		// turns into a file URI.
		case VIDEO:
			out.write(LINE);
			out.write("Content-Disposition: form-data; name=".getBytes("UTF-8"));
			out.write("\"Zalrano2\"; filename=\"out.mp4\"".getBytes("UTF-8"));
			out.write(LINE);		
			out.write("Content-Type: video/mp4".getBytes("UTF-8"));
			out.write(LINE);		
			out.write(LINE);

			in = Program.GetAppContext().getContentResolver().openInputStream(parseUri(mediauri));
			
			count = 0;
			// available() stands in for the total size; when it returns 0, no progress is
			// published for the video.
			int videoLength = in.available();			
			while ((len = in.read(buffer)) != -1)
			{
				if(thread.isCancelled()) break;
				
				out.write(buffer, 0, len);
				out.flush();
				
				if(videoLength > 0) {
					count += len;
					offset = AsynTaskManagerController.calProportion(count, videoLength, 80);
					thread.onProgressUpdate(offset + 0);	//progress 0~80
				}
			}
			in.close();
			out.write(LINE);
			out.write(SPARATOR);
			out.write(BOUNDARY_BYTES);
			out.write(SPARATOR);
			
			return;
		// Sends the image from uri, which must already be a full URI because Uri.parse is used on
		// it directly, then the audio file at mediauri unless validUri reports that path empty or
		// missing.
		case AUDIO:
			out.write(LINE);
			out.write("Content-Disposition: form-data; name=".getBytes("UTF-8"));
			out.write("\"Zalrano0\"; filename=\"a0.jpg\"".getBytes("UTF-8"));
			out.write(LINE);
			out.write("Content-Type: image/jpeg".getBytes("UTF-8"));
			out.write(LINE);		
			out.write(LINE);
			
			in = Program.GetAppContext().getContentResolver().openInputStream(Uri.parse(uri));
			
			count = 0;
			while ((len = in.read(buffer)) != -1)
			{
				if(thread.isCancelled()) break;
				
				out.write(buffer, 0, len);
				out.flush();
				
				if(length > 0) {
					count += len;
					// The span passed to calProportion is 80 when validUri says there is no audio
					// file and 40 when there is one, leaving the other 40 for the audio part
					// below. The model's length serves as the image size; with a length of 0 or
					// less, no progress is sent for the image.
					offset = AsynTaskManagerController.calProportion(count, length,  0 + (validUri(mediauri) ? 80 : 40));
					thread.onProgressUpdate(offset);
				}
			}
			in.close();
			out.write(LINE);
			out.write(SPARATOR);		
			out.write(BOUNDARY_BYTES);		

			//audio file
			if(validUri(mediauri)) 
			{
				// No audio part follows, so the boundary just written is turned into the closing
				// one.
				out.write(SPARATOR);		
				return;
			}				
			
			out.write(LINE);
			out.write("Content-Disposition: form-data; name=".getBytes("UTF-8"));
			out.write("\"Zalrano1\"; filename=\"a1.mp3\"".getBytes("UTF-8"));
			out.write(LINE);		
			// The whole Content-Type header line for the audio part comes from
			// Settings.mConnentType.
			out.write(Settings.mConnentType.getBytes("UTF-8"));
			out.write(LINE);		
			out.write(LINE);
			
			in = Program.GetAppContext().getContentResolver().openInputStream(parseUri(mediauri));
			
			count = 0;
			int audioLength = in.available();			
			while ((len = in.read(buffer)) != -1)
			{
				if(thread.isCancelled()) break;
				
				out.write(buffer, 0, len);
				out.flush();
				
				if(audioLength > 0) {
					count += len;
					int offset1 = AsynTaskManagerController.calProportion(count, audioLength, 40);
					// offset still holds the last image value, so the audio progress continues
					// from where the image stopped.
					thread.onProgressUpdate(offset + offset1);
				}
			}
			in.close();

			out.write(LINE);
			out.write(SPARATOR);
			out.write(BOUNDARY_BYTES);
			out.write(SPARATOR);
			
			break;
		default:
			break;
		}
	
		
	}

	/**
	 * Drives one task from pretreatment to a final observer notice; every outcome after the type
	 * check is reported through notifyObservers rather than thrown. Because cancelled is
	 * synchronized on the same instance, a call to it waits until execute returns, so cancelling
	 * mid-task relies on thread.isCancelled().
	 */
	@Override
	public synchronized void execute(AsynTaskThread thread, QueueModel model) {
		// A model of the wrong type is both reported to observers and thrown to the caller as
		// IllegalArgumentException.
		if(!(model instanceof UploadStepOneModel)) {
			exceptionError(thread, "Model class -" + model.getClass().getName() + "- is unreadable!", CODE.NOT_MATCH_MODEL_CLASS, model);
			throw new IllegalArgumentException("QueueModel is not to be used.[" + model.getClass().getName() + "]");
		}
		
		UploadStepOneModel queuemodel = (UploadStepOneModel) model;
		
		queuemodel.updateStatus(STATUS.PRETREATMENT);
		
		if(Logger.isLoggingEnabled()) {			
			Log.d("UploadStepOneAdapterImpl",queuemodel.getMediaType().name()
										+  "-" + queuemodel.getMediaUrl()
										+  "-" + queuemodel.getImgUrl()
										+  "-" + queuemodel.getStatus().name()
										+  "-" + queuemodel.getUid());
		}
		
		UploadStepOneModel.MEDIA_TYPE type = queuemodel.getMediaType();
		String tmpout = null;
		switch (type) {
		case VIDEO:
			thread.notifyObservers(new AsynTaskThreadObserverableModel.Builder(thread.getId(), "Pretreatment")
																		.setCode(CODE.PRETREATMENT)
																		.setProgress(0)
																		.build());

			// Defaults are the raw frames in y4m.y4m, the sound in wav.wav and the output in
			// out.webm, all inside the media folder.
			String tmpwav = queuemodel.getMediaUrl() + "/" + "wav.wav";
			String tmpy4m = queuemodel.getMediaUrl() + "/" + "y4m.y4m";
			tmpout = queuemodel.getMediaUrl() + "/" + "out.webm";
			
			if(Logger.isLoggingEnabled()) {			
				Log.d("UploadStepOneAdapterImpl", tmpy4m + "-" + tmpwav + "-" + tmpout);
			}
			
			// A length above 100, or an existing non-empty y4mf.y4m, switches to the y4mf.y4m and
			// outf.webm pair; for example, length 50 with no y4mf.y4m keeps y4m.y4m and out.webm.
			if(queuemodel.getLength() > 100)
			{
				tmpy4m = queuemodel.getMediaUrl() + "/" + "y4mf.y4m";
				tmpout = queuemodel.getMediaUrl() + "/" + "outf.webm";
			}
			else
			{
				File file = new File(queuemodel.getMediaUrl() + "/" + "y4mf.y4m");
				if(file != null && file.exists() && file.length() > 0)
				{
					tmpy4m = queuemodel.getMediaUrl() + "/" + "y4mf.y4m";
					tmpout = queuemodel.getMediaUrl() + "/" + "outf.webm";
				}
			}
			
			// wavnew.wav replaces wav.wav when it exists and is non-empty, but a false bHasWav
			// drops the sound entirely by passing null.
			File filewav = new File(queuemodel.getMediaUrl() + "/" + "wavnew.wav");
			
			if (filewav != null && filewav.exists() && filewav.length() > 0){
				tmpwav = queuemodel.getMediaUrl() + "/" + "wavnew.wav";
			}
			
			if(!queuemodel.getSupplementObject().bHasWav)
				tmpwav = null;
			
			if(Logger.isLoggingEnabled())
				Log.e("AsynTaskManager", "wav-" + tmpwav);
			
			// On encoder failure the task ends here, before any connection is opened, so there is
			// nothing to release.
			if(!AsynTaskManagerController.convertAV2Webm(tmpy4m, tmpwav, tmpout, queuemodel.getSupplementObject().bHasWav, queuemodel.getFilter(), thread)) {
				exceptionError(thread, "Responce is null.", CODE.Y4M_ENC_ERROR, queuemodel);
				return;
			}
			break;
		case AUDIO:
			// For AUDIO the media path goes straight to write as the location of the audio file.
			tmpout = queuemodel.getMediaUrl();
			break;
		default:
			break;
		}
		
		queuemodel.updateStatus(STATUS.RUNNING);
		
		try {
			
			Log.e(TAG,thread.getUrl() + "--" + queuemodel.getJson());
			connect(thread.getUrl(), queuemodel.getHeader());
			
			// Asking for the output stream opens the connection and sends the request headers.
			out = conn.getOutputStream();

			write(thread, out,queuemodel.getMediaType(), queuemodel.getImgUrl(), tmpout, queuemodel.getUid(), queuemodel.getJson(), queuemodel.getLength());
			
			// Closing the output finishes the request body; getResponseCode then blocks until the
			// server answers.
			out.flush();
			out.close();
			
			if(Logger.isLoggingEnabled()) Log.i(TAG, getClass().getSimpleName() + " - " + thread.getId() + " Waiting1..." + queuemodel.getJson());
			
			int code = conn.getResponseCode();
			
			if(Logger.isLoggingEnabled()) Log.i(TAG, getClass().getSimpleName() + " - " + code);
			
			switch(code) {
			case HttpURLConnection.HTTP_OK:
				byte[] responce = readResponce(thread);
				
				if(responce == null) {
					exceptionError(thread, "Responce is null.", CODE.UNKNOW, queuemodel);
					break;
				}
				
				// A body that is not JSON throws JSONException, which is caught below; an rsp
				// other than 1 is reported as a failure.
				if(!parserResponce(responce)) {
					exceptionError(thread, "JSON rsp error.", CODE.UNKNOW, queuemodel);
					break;
				}

				// Success hands the raw reply bytes to observers, with Integer.MIN_VALUE in place
				// of a progress value, as exceptionError also sends.
				thread.notifyObservers(new AsynTaskThreadObserverableModel.Builder(thread.getId(), "HTTP_OK responce")
																				.setCode(CODE.SCUSSES_STEP1)
																				.setProgress(Integer.MIN_VALUE)
																				.setData(responce)
																				.build());
				break;
			default:
				exceptionError(thread, "Error HTTPCODE - " + code + " -", CODE.UNKNOW, queuemodel);
			}
		} catch (MalformedURLException e) {
			exceptionError(thread, "Exception - " + e.getMessage() + " -", CODE.UNKNOW, queuemodel);
			e.printStackTrace();
		} catch (SocketException e) {
			exceptionError(thread, "SocketException " + e.getMessage(), CODE.UNKNOW, queuemodel);
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			exceptionError(thread, "SocketTimeoutException " + e.getMessage(), CODE.SOCKET_TIME_OUT, queuemodel);
			e.printStackTrace();
		} catch (IOException e) {
			exceptionError(thread, "IOException - " + e.getMessage() + " -", CODE.UNKNOW, queuemodel);
			e.printStackTrace();
		} catch (JSONException e) {
			exceptionError(thread, "JSONException - " + e.getMessage() + " -", CODE.UNKNOW, queuemodel);
			e.printStackTrace();
		} catch (Exception e) {
			exceptionError(thread, "Exception - " + e.getMessage() + " -", CODE.UNKNOW, queuemodel);
			e.printStackTrace();
		} finally {
			destroyed();
		}
	}
	
	@Override
	public synchronized void cancelled() {
		destroyed();
	}	
	
	/**
	 * Returns true only when the object has an rsp whose text parses to 1; for example {"rsp":"1"}
	 * gives true, while {"rsp":"0"} or {} gives false.
	 */
	private boolean parserResponce(byte[] responce) throws JSONException
	{
		JSONObject obj = new JSONObject(new String(responce));
		if(obj.has("rsp")){
			return Integer.valueOf(obj.getString("rsp")) == 1;
		}else{
			return false;
		}
	}
	
	/**
	 * Logs the message when logging is on and sends one observer notice carrying the code and
	 * data; every caller here passes the model as data.
	 */
	private void exceptionError(AsynTaskThread thread, String msg, CODE code, Object data)
	{
		if(Logger.isLoggingEnabled()) Log.w("AsynTaskManager", getClass().getSimpleName() + " - " + thread.getId() + " - " + msg);
		
		thread.notifyObservers(new AsynTaskThreadObserverableModel.Builder(thread.getId(), msg)
																		.setCode(code)
																		.setProgress(Integer.MIN_VALUE)
																		.setData(data)
																		.build());
	}
	
	/**
	 * Closes and clears each held stream and the connection; nulling the fields makes a second
	 * call, such as cancelled after execute's finally, do nothing. in may be a file stream from
	 * write or the response stream, and zin wraps it, so both are closed.
	 */
	private synchronized void destroyed()
	{
		if(out != null)
		{
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			out = null;
		}
		if(in != null)
		{
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			in = null;
		}
		if(zin != null)
		{
			try {
				zin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			zin = null;
		}
		
		if(baos != null)
		{
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			baos = null;
		}
		
		if(conn != null)
		{
			conn.disconnect();
			conn = null;
		}
	}	

	// true when the uri is empty, too short to name a file, or names none (the camera hands on its
	// voice-note path when no note was recorded)
	private boolean validUri(String uri) {
		if(AndroidUtil.isNull(uri)) return true;
		if(uri.startsWith("file://")) uri = uri.substring(6);
		return uri.length() <= 2 || !new File(uri).exists();
	}
	
	private Uri parseUri(String mediaUri) {
		Log.i(TAG, "MediaUri---" + mediaUri);		
		return Uri.parse("file://" + mediaUri);
	}
	
}
