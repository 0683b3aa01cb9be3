/*
 * Uploads an image and an optional audio file as a multipart POST, then, if the first reply
 * succeeds, posts a second URL-encoded form with the expanded JSON. That JSON carries the file and
 * audio values from the first reply, and the final result goes to the thread's observers. execute
 * drives both requests through shared connection and stream fields, so it is synchronized, and it
 * closes the first request's streams before the second connect. The iserror flag, set only by
 * exceptionError, gates each later step: a failure in the multipart phase skips the JSON phase,
 * and a failure there skips the final parse. Progress comes from write's copy loops, then 90 after
 * the second reply and 100 on completion.
 */
package com.zalrano.queue;

import android.net.Uri;
import android.util.Log;

import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.voice.Settings;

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

public class UploadQueueAdapterImpl3 implements AsynTaskThreadAdapter {
	/**
	 * One read buffer reused by every copy loop here, for file reads and response reads alike;
	 * BUFFER_SIZE, TIMEOUT, SPARATOR, BOUNDARY_BYTES and LINE are not declared in this class and
	 * so come from the implemented interface.
	 */
	private byte[] buffer = new byte[ BUFFER_SIZE ];
	private HttpURLConnection conn;
	/**
	 * Reset to false at the start of execute and set to true only by exceptionError; execute
	 * checks it to decide whether the next phase runs.
	 */
	private boolean iserror;
	private OutputStream out;
	private InputStream in;
	private GZIPInputStream zin;
	private ByteArrayOutputStream baos;
	/**
	 * Opens a POST connection with TIMEOUT as both connect and read timeout and copies every
	 * header of the HttpHead onto it; the HttpHead only supplies headers here. The new connection
	 * replaces whatever conn held before.
	 */
	private void connect( String url, HttpHead headers ) throws MalformedURLException,IOException {
		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		for ( Header header : headers.getAllHeaders() ) {
			conn.addRequestProperty(header.getName(), header.getValue());
		}
	}
	/**
	 * Reads the whole body of conn into baos, going through GZIPInputStream when Content-Encoding
	 * contains gzip (so "gzip" and "x-gzip" both match), and returns the bytes. It returns null as
	 * soon as the thread reports cancellation between chunks, and it leaves its streams in the
	 * fields for the finally blocks or destroyed to close.
	 */
	private byte[] readResponce(AsynTaskThread thread)throws IOException{
		byte[] result = null;
		in = conn.getInputStream();
		baos = new ByteArrayOutputStream();
		int count;
		String encoding = conn.getContentEncoding();
		if ( null != encoding && encoding.indexOf( "gzip" ) != -1 ) {
			zin = new GZIPInputStream(in);
			while ((count = zin.read(buffer)) != -1) {
				if ( thread.isCancelled() )return null;
				baos.write(buffer, 0, count);
			}
		} else {
			while ((count = in.read(buffer)) != -1) {
				if ( thread.isCancelled() )return null;
				baos.write(buffer, 0, count);
			}
		}
		// The body is decoded with the platform default charset only for this log line; the
		// returned bytes are untouched.
		if ( Logger.isLoggingEnabled() ) Log.e("AsynTaskManager",new StringBuilder( getClass().getSimpleName() ).append(" # ").append( encoding ).append(" -Result- ").append( new String( baos.toByteArray() ) ).toString() );
		result = baos.toByteArray();
		return result;
	}
	/**
	 * Success needs an rsp entry whose string form parses to 1; for example
	 * {"rsp":"1","data":{"file":"f","audio":"a"}} stores "f" and "a" for the JSON phase. A missing
	 * rsp or any other number returns false, and a non-numeric rsp throws NumberFormatException,
	 * which execute's generic catch reports.
	 */
	private boolean parserResponce(byte[] rsp)throws JSONException{
		boolean reselt = true;
		JSONObject responce = new JSONObject(new String( rsp ) );
		if ( responce.has("rsp") && Integer.valueOf(responce.getString("rsp"))== 1 ) {
			responceFile = responce.optJSONObject("data").optString("file");
			responceAudio = responce.optJSONObject("data").optString("audio");
		} else {
			reselt = false;
		}
		return reselt;
	}
	
	/**
	 * Written by parserResponce from the first reply and read by the second phase, which trims
	 * them into data.file and data.audio.
	 */
	private String responceFile;
	private String responceAudio;
	
	@Override
	public synchronized void execute( AsynTaskThread thread,QueueModel model )  {
		// Only UploadQueueModel3 is accepted; any other model is reported with
		// NOT_MATCH_MODEL_CLASS and then rejected by exception.
		if ( model instanceof UploadQueueModel3 ) {
			iserror = false;
			// Working copy marked RUNNING; the passed-in model is rebuilt rather than changed, and
			// this copy is what error reports carry.
			UploadQueueModel3 queuemodel = new UploadQueueModel3.Builder((UploadQueueModel3)model).setStatus(STATUS.RUNNING).build();
			try {
				connect(thread.getUrl(), queuemodel.getHeader());
				out = conn.getOutputStream();
				write(thread,out,queuemodel.getBigImgUrl(),queuemodel.getAudioUrl(), queuemodel.getUid(),queuemodel.getJsonData(),queuemodel.getLength());
				out.flush();
				// Closing the output ends the request body; getResponseCode then waits for the
				// server's status.
				out.close();
				int code = conn.getResponseCode();
				byte[] resp;
				switch (code) {
					case 200:
						// A null result here means the thread was cancelled during the read.
						resp = readResponce(thread);
						if ( null == resp) {
							exceptionError(thread, "Responce is null.", CODE.UNKNOW, queuemodel);
						} else {
							if ( !parserResponce(resp) ) {
								//error 
								exceptionError(thread, "JSON rsp error.", CODE.UNKNOW, queuemodel);
							} else {
								//success
								//不在这里做任何操作,如果操作了下面的代码也会继续执行就会出现执行两次的现象-_-||
								//发送JSON时候,成功后发送complete就可以了。
							}
						}
					break;
					default:
						// Any status other than 200, other 2xx codes included, counts as failure.
						exceptionError(thread, (new StringBuilder()).append("Error HTTPCODE - ").append(code).append(" -").toString(), CODE.UNKNOW, queuemodel);
					break;
				}
			} catch ( MalformedURLException e ) {
				exceptionError( thread,"Exception - " + e.getMessage() + " -", CODE.UNKNOW, queuemodel );
				e.printStackTrace();
			} catch ( SocketException e ) {
				exceptionError( thread,"SocketException " + e.getMessage(), CODE.UNKNOW, queuemodel );
				e.printStackTrace();
			} catch ( SocketTimeoutException e ) {
				// Only timeouts get SOCKET_TIME_OUT; every other failure caught here uses UNKNOW.
				exceptionError( thread,"SocketTimeoutException " + e.getMessage(), CODE.SOCKET_TIME_OUT, queuemodel );
				e.printStackTrace();
			} catch ( IOException e ) {
				exceptionError( thread,"IOException - " + e.getMessage() + " -", CODE.UNKNOW, queuemodel );
				e.printStackTrace();
			} catch (JSONException e ) {
				exceptionError( thread,"JSONException - " + e.getMessage() + " -", CODE.UNKNOW, queuemodel );
				e.printStackTrace();
			}catch (Exception e ) {
				exceptionError( thread,"Exception - " + e.getMessage() + " -", CODE.UNKNOW, queuemodel );
				e.printStackTrace();
			} finally {
				if (out != null){
					try {
						out.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
					out = null;
				}
				if (in != null){
					try {
						in.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
					in = null;
				}
				if (zin != null){
					try {
						zin.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
					zin = null;
				}
				if (baos != null){
					try {
						baos.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
					baos = null;
				}
			}
			if ( !iserror ) {
				//begin send JSON data.
				String responseString = null;
				try{
					// The second request goes to the same URL but with the default header set from
					// AsynTaskManagerController instead of the model's headers.
					connect(thread.getUrl(), AsynTaskManagerController.createDefaultHead2() );
					// The expanded JSON must be an object holding a data object; otherwise
					// getJSONObject throws JSONException, reported as JSONException3.
					JSONObject json = new JSONObject( queuemodel.getExpandJsonData() );
					JSONObject data = json.getJSONObject("data");
					data.put("file", responceFile.trim());
					data.put("audio", responceAudio.trim());
					if ( Logger.isLoggingEnabled() )Log.i("AsynTaskManager",(new StringBuilder("Extend JSON DATA - ")).append(json.toString()).toString());
					out = conn.getOutputStream();
					// The body is a single form field: json= followed by the URL-encoded JSON, and
					// URLEncoder.encode without a charset uses the platform default encoding.
					out.write(new String("json=").getBytes("UTF-8"));
					out.write(URLEncoder.encode( json.toString() ).getBytes("UTF-8"));
					out.flush();
					out.close();
				
					int responseCode = conn.getResponseCode();
					if ( Logger.isLoggingEnabled() )Log.i("AsynTaskManager",  (new StringBuilder( getClass().getSimpleName() ).append(" - ").append(responseCode).toString()));
					switch (responseCode) {
						case 200:
							// readResponce returns null on cancellation, and new String(null) then
							// throws, which the generic catch reports as Exception3.
							responseString = new String( readResponce(thread) );
						break;
						default:
							exceptionError(thread, (new StringBuilder()).append("Error2 HTTPCODE - ").append(responseCode).append(" -").toString(), CODE.UNKNOW, queuemodel);
							responseString = null;
						break;
					}
				
				}catch( UnsupportedEncodingException e ){
					exceptionError(thread, "UnsupportedEncodingException3 - " + e.getMessage() + " -", CODE.UNKNOW, queuemodel);
	                e.printStackTrace();
				}catch ( SocketException e ){
	                exceptionError(thread, "SocketException3 " + e.getMessage(), CODE.UNKNOW, queuemodel);
	                e.printStackTrace();
	            }catch ( SocketTimeoutException e ){
	            	exceptionError(thread, "SocketTimeoutException3 " + e.getMessage(), CODE.SOCKET_TIME_OUT, queuemodel);
	                e.printStackTrace();
	            }catch ( IOException e ){
	                exceptionError(thread, "IOException3 - " + e.getMessage() + " -", CODE.UNKNOW, queuemodel);
	                e.printStackTrace();
				}catch (JSONException e ) {
					exceptionError( thread,"JSONException3 - " + e.getMessage() + " -", CODE.UNKNOW, queuemodel );
					e.printStackTrace();
				}catch (Exception e ) {
					exceptionError( thread,"Exception3 - " + e.getMessage() + " -", CODE.UNKNOW, queuemodel );
					e.printStackTrace();
				} finally{
					// destroyed also disconnects conn, so nothing from either request stays open
					// past this point.
					destroyed();
				}
				// Only reached without error after a 200 second reply, so responseString is set.
				if ( !iserror ) {
					thread.onProgressUpdate(90);
					if ( Logger.isLoggingEnabled() )Log.i("AsynTaskManager", "Responce:"+responseString);
					// Text before the first brace is dropped, e.g. "ok{"rsp":1}" parses as
					// {"rsp":1}; a reply with no brace fails.
					if ( responseString.indexOf("{") < 0 ) {
						exceptionError(thread, "Response error ", CODE.UNKNOW,queuemodel);
					} else {
						responseString = responseString.substring(responseString.indexOf("{"));
						try {
							JSONObject jsonResponse = new JSONObject(responseString);
							if( jsonResponse.has("rsp") ) {
								// Here rsp is read with getInt, so both 1 and "1" count as
								// success; any other value reports RSP_ZERO with the reply as
								// data.
								switch (jsonResponse.getInt("rsp")) {
									case 1:
										//success
										UploadQueueModel3 temp = (UploadQueueModel3)model;
										// The COMPLETE copy stays local; observers receive the
										// reply JSON instead.
										queuemodel = new UploadQueueModel3.Builder(temp).setStatus(STATUS.COMPLETE).build();
										thread.notifyObservers(new AsynTaskThreadObserverableModel.Builder( 
												thread.getId(), 
												"Completed!")
                                                .setCode( CODE.COMPLETED )
												.setProgress( 100 )
												.setData(jsonResponse)//responce json data
												.build());
									break;
									default:
										//failed
										exceptionError(thread, jsonResponse.toString(), CODE.RSP_ZERO, jsonResponse );
									break;
								}
							} else {
								exceptionError(thread, "Response error " + jsonResponse.toString(), CODE.UNKNOW, jsonResponse );
							}
						} catch (JSONException e) {
			                exceptionError(thread, "Response error " + e.getMessage(), CODE.UNKNOW,queuemodel);
			                e.printStackTrace();
			            }
					}
				}
			}
		} else {
			exceptionError( thread,"Model class -" + model.getClass().getName() + "- is unreadable!",CODE.NOT_MATCH_MODEL_CLASS, model );
			// Observers are notified before the throw, so the mismatch is reported even if the
			// caller does not handle the exception.
			throw new IllegalArgumentException("QueueModel is not to be used.[" + model.getClass().getName() + "]");
		}
	}
	/**
	 * Sets iserror, which stops the later phases of execute, and sends observers a model with the
	 * given code, progress Integer.MIN_VALUE and the data object (the working model or the reply
	 * JSON).
	 */
	private void exceptionError( AsynTaskThread thread,String message,CODE code,Object data ){
		iserror = true;
		if ( Logger.isLoggingEnabled() )Log.w("AsynTaskManager", (new StringBuilder( getClass().getSimpleName() ).append(" - ").append(thread.getId()).append(" - ").append( message )).toString() );
		thread.notifyObservers(new AsynTaskThreadObserverableModel.Builder( 
				thread.getId(), 
				message)
				.setCode( code )
				.setProgress( Integer.MIN_VALUE )
				.setData(data)
				.build());
	}
	/**
	 * Part order is UPLOAD_IDENTIFIER (uid), json (URL-encoded), Zalrano0 image, then an optional
	 * Zalrano1 audio part. Every part starts with SPARATOR and BOUNDARY_BYTES, and the body ends
	 * with an extra SPARATOR.
	 */
	private void write(AsynTaskThread thread,OutputStream out, String uri,String audioUri,String uid,String jsonData,int length) throws IOException {
		// Keeps the last image progress value so the audio loop can add its own share on top of
		// it.
		int offset = 0;
		//uid
		out.write(SPARATOR);
		out.write(BOUNDARY_BYTES);
		out.write( LINE );
		out.write( "Content-Disposition: form-data; name=".getBytes("UTF-8"));
		out.write( "\"UPLOAD_IDENTIFIER\"".getBytes("UTF-8"));
		out.write( LINE );
		out.write( LINE );
		out.write( uid.getBytes("UTF-8"));
		out.write( LINE );
		//jsonData
		out.write(SPARATOR);
		out.write(BOUNDARY_BYTES);
		out.write( LINE );
		out.write( "Content-Disposition: form-data; name=".getBytes("UTF-8"));
		out.write( "\"json\"".getBytes("UTF-8"));
		out.write( LINE );
		out.write( LINE );
		out.write( URLEncoder.encode( jsonData ).getBytes("UTF-8"));
		out.write( LINE );
		//image
		out.write(SPARATOR);
		out.write(BOUNDARY_BYTES);
		out.write( LINE );
		out.write( "Content-Disposition: form-data; name=".getBytes("UTF-8"));
		out.write( "\"Zalrano0\"; filename=\"a0.jpg\"".getBytes("UTF-8"));
		out.write( LINE );
		out.write( "Content-Type: image/jpeg".getBytes("UTF-8"));
		out.write( LINE );
		out.write( LINE );
		// Opened through the app's ContentResolver from the URI string; this stream is a local
		// that shadows the in field.
		InputStream in = Program.GetAppContext().getContentResolver().openInputStream(Uri.parse(uri));
		int count = 0;
		int read = 0;
		while ((read = in.read(buffer)) != -1) {
			// On cancellation write returns mid-part; execute still flushes, closes and asks for
			// the response code.
			if(thread.isCancelled() ) return;
			out.write(buffer, 0, read);
			out.flush();
			if ( length > 0 ) {
				count+= read;
				// The third argument is 80 when validUri reports the audio URI unusable and 40
				// when audio follows; e.g. length 1000 after 500 bytes with audio passes (500,
				// 1000, 40).
				offset = AsynTaskManagerController.calProportion( count,length ,validUri(audioUri) ? 80 : 40);
				thread.onProgressUpdate(offset);
			}
		}
		in.close();
		out.write(LINE);
		//image end
		//audio begin
		out.write(SPARATOR);
		out.write(BOUNDARY_BYTES);
		// validUri returns true for an unusable URI, so this block writes the audio part only when
		// audioUri is usable.
		if ( !validUri(audioUri) ) {
			out.write(LINE);
			out.write( "Content-Disposition: form-data; name=".getBytes("UTF-8"));
			out.write( "\"Zalrano1\"; filename=\"a1.mp3\"" .getBytes("UTF-8"));
			out.write( LINE );
			out.write( Settings.mConnentType.getBytes("UTF-8"));
			out.write( LINE );
			out.write( LINE );
			in = Program.GetAppContext().getContentResolver().openInputStream(Uri.parse(audioUri));
			count = 0;
			read = 0;
			// The audio size comes from the URI itself; when it is not positive, no audio progress
			// is reported.
			final int thold = AsynTaskManagerController.getLengthByUri(audioUri);
			while ((read = in.read(buffer)) != -1) {
				if(thread.isCancelled() ) return;
				out.write(buffer, 0, read);
				out.flush();
				if ( thold > 0 ) {
					count+= read;
					int audioOffset = AsynTaskManagerController.calProportion(count, thold , 40);
					// Audio progress is added to the last image offset rather than starting again
					// from zero.
					thread.onProgressUpdate( offset + audioOffset );
				}
			}
			in.close();
			out.write(LINE);
			// A written audio part is followed by another separator and boundary before the final
			// SPARATOR.
			out.write(SPARATOR);
			out.write(BOUNDARY_BYTES);
		}
		//audio end
		out.write(SPARATOR);
	}
	/**
	 * Closes and clears every stream field, then disconnects conn; a close failure is only
	 * printed, so every later field is still released, and a second call skips fields already
	 * cleared.
	 */
	private void destroyed() {
		if (out != null){
			try {
				out.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
			out = null;
		}
		if (in != null){
			try {
				in.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
			in = null;
		}
		if (zin != null){
			try {
				zin.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
			zin = null;
		}
		if (baos != null){
			try {
				baos.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
			baos = null;
		}
		if (conn != null){
			conn.disconnect();
			conn = null;
		}
	}
	/**
	 * Not synchronized, so it can run while execute holds the lock and tear down the connection
	 * and streams of the upload in progress.
	 */
	@Override
	public void cancelled() {
		destroyed();
	}

	/**
	 * judge url isValid.
	 * @param url
	 * @return true-invalid uri.
	 */
	private boolean validUri( String url ){
		return AndroidUtil.isNull(url)? true:((url.startsWith("file://")?url.substring(6):url).length() <= 2);
	}
}
