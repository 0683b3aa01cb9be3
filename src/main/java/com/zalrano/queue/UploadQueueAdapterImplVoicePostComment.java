/*
 * Uploads one media file together with an identifier and JSON as a single multipart POST, then
 * reports the parsed reply to the thread's observers. execute opens the connection and write
 * streams the parts with progress up to 80. The reply body is then read into baos, through
 * GZIPInputStream when the reply says gzip, and after progress 90 it is cut to its first brace and
 * checked for rsp 1. Connection and stream fields are shared by execute, write and destroyed,
 * which the finally block runs on every exit from the upload path. The iserror flag, set only by
 * exceptionError, decides whether the reply is parsed at all.
 */
package com.zalrano.queue;

import android.net.Uri;

import com.zalrano.util.Program;
import com.zalrano.voice.Settings;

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

/**
 * Single multipart POST with uid, json and one Zalrano0 file part. Success is rsp 1 in the reply.
 */
public final class UploadQueueAdapterImplVoicePostComment implements AsynTaskThreadAdapter {
	/**
	 * Disposition tail for the file part: field Zalrano0 with file name a0.aac.
	 */
	public static final String IMAGE = "\"Zalrano0\"; filename=\"a0.aac\"";
	/**
	 * Built once when the class loads, from the value Settings.mConnentType has at that moment.
	 */
	public static final String CONTENTTYPE = "Content-Type: " + Settings.mConnentType;
	private byte[] buffer = new byte[ BUFFER_SIZE ];
	private HttpURLConnection conn;
	/**
	 * Reset to false at the start of execute and set to true only by exceptionError; it blocks
	 * reply parsing after a failed status.
	 */
	private boolean iserror;
	private OutputStream out;
	private InputStream in;
	private GZIPInputStream zin;
	private ByteArrayOutputStream baos;
	@Override
	public synchronized void execute( AsynTaskThread thread,QueueModel model )  {
		// Only UploadQueueModel is accepted; any other model is reported with
		// NOT_MATCH_MODEL_CLASS and then rejected by exception.
		if ( model instanceof UploadQueueModel ) {
			iserror = false;
			UploadQueueModel queuemodel = new UploadQueueModel.Builder((UploadQueueModel)model).setStatus(STATUS.RUNNING).build();
			try {
				conn = (HttpURLConnection) new URL(thread.getUrl()).openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				// Every header the model carries is copied onto the request before the body is
				// opened.
				for ( Header header : queuemodel.getHeader().getAllHeaders() ) {
					conn.addRequestProperty(header.getName(), header.getValue());
				}
				out = conn.getOutputStream();
				String json = queuemodel.getJsonData();
				write(thread,out,queuemodel.getBigImgUrl(),queuemodel.getUid(),json,queuemodel.getLength());
				out.flush();
				out.close();
				int code = conn.getResponseCode();
				switch (code) {
					case 200:
						in = conn.getInputStream();
						baos = new ByteArrayOutputStream();
						int count;
						String encoding = conn.getContentEncoding();
						if ( null != encoding && encoding.indexOf( "gzip" ) != -1 ) {
							zin = new GZIPInputStream(in);
							while ((count = zin.read(buffer)) != -1) {
								// Cancellation returns straight from execute with no observer
								// notification; the finally block still releases everything.
								if ( thread.isCancelled() )return;
								baos.write(buffer, 0, count);
							}
						} else {
							while ((count = in.read(buffer)) != -1) {
								if ( thread.isCancelled() )return;
								baos.write(buffer, 0, count);
							}
						}
					break;
					
					default:
						// Any status other than 200 counts as failure, and baos stays null on this
						// path.
						exceptionError(thread, (new StringBuilder()).append("Error HTTPCODE - ").append(code).append(" -").toString(), CODE.UNKNOW, queuemodel);
					break;
				}
				if ( !iserror ) {
					thread.onProgressUpdate(90);
					// baos is set only on the 200 path, which is also the only way iserror stays
					// false; the body is decoded with the platform default charset and trimmed.
					String responseString = baos.toString().trim();
					//将不是json的字符移除.
					if ( responseString.indexOf("{") < 0 ) {
						exceptionError(thread, "Response error ", CODE.UNKNOW,queuemodel);
					} else {
						// Text before the first brace is dropped, e.g. "ok{"rsp":1}" parses as
						// {"rsp":1}.
						responseString = responseString.substring(responseString.indexOf("{"));
						try {
							JSONObject jsonResponse = new JSONObject(responseString);
							if( jsonResponse.has("rsp") ) {
								// getInt accepts both 1 and "1"; any value other than 1 reports
								// RSP_ZERO with the reply as data.
								int rsp = jsonResponse.getInt("rsp");
								switch (rsp) {
									case 1:
										//success
										UploadQueueModel temp = (UploadQueueModel)model;
										// The COMPLETE copy stays local; observers receive the
										// reply JSON instead.
										queuemodel = new UploadQueueModel.Builder(temp).setStatus(STATUS.COMPLETE).build();
										thread.notifyObservers(new AsynTaskThreadObserverableModel.Builder( 
												thread.getId(), 
												"Completed!")
                                                .setCode( CODE.COMPLETED )
												.setProgress( 100 )
												.setData(jsonResponse)//bady json data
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
			} catch ( MalformedURLException e ) {
				exceptionError( thread,"MalformedURLException " + e.getMessage(), CODE.UNKNOW, queuemodel );
				e.printStackTrace();
			} catch ( SocketException e ) {
				exceptionError( thread,"SocketException " + e.getMessage(), CODE.UNKNOW, queuemodel );
				e.printStackTrace();
			} catch ( SocketTimeoutException e ) {
				// Only timeouts get SOCKET_TIME_OUT; every other failure caught here uses UNKNOW.
				exceptionError( thread,"SocketTimeoutException " + e.getMessage(),CODE.SOCKET_TIME_OUT, queuemodel );
				e.printStackTrace();
			} catch ( IOException e ) {
				exceptionError( thread,"IOException " + e.getMessage(), CODE.UNKNOW, queuemodel );
				e.printStackTrace();
			} catch (Exception e ) {
				exceptionError( thread,"UNKNOW EXCEPTION " + e.getMessage(), CODE.UNKNOW, queuemodel );
				e.printStackTrace();
			} finally{
				// Runs on every exit of the try, the cancellation return included, closing all
				// streams and disconnecting.
				destroyed();
			}
		} else {
			exceptionError( thread,"Model class -" + model.getClass().getName() + "- is unreadable!",CODE.NOT_MATCH_MODEL_CLASS, model );
			throw new IllegalArgumentException("QueueModel is not to be used.[" + model.getClass().getName() + "]");
		}
	}
	/**
	 * Sets iserror and sends observers a model with the given code, progress Integer.MIN_VALUE and
	 * the data object; unlike the other adapter it logs nothing.
	 */
	private void exceptionError( AsynTaskThread thread,String message,CODE code,Object data ){
		iserror = true;
		thread.notifyObservers(new AsynTaskThreadObserverableModel.Builder( 
				thread.getId(), 
				message)
				.setCode( code )
				.setProgress( Integer.MIN_VALUE )
				.setData(data)
				.build());
	}
	/**
	 * Part order is UPLOAD_IDENTIFIER (uid), json (URL-encoded), then a Zalrano0 file part whose
	 * header line is Settings.mConnentType.
	 */
	private void write(AsynTaskThread thread,OutputStream out, String uri,String uid,String jsonData,int length) throws IOException {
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
		out.write( IMAGE.getBytes("UTF-8"));
		out.write( LINE );
		out.write( Settings.mConnentType.getBytes("UTF-8"));
		out.write( LINE );
		out.write( LINE );
		in = Program.GetAppContext().getContentResolver().openInputStream(Uri.parse(uri));
		int count = 0;
		int read = 0;
		// Progress is scaled against the size looked up from the URI, with 80 as the third
		// argument; with no positive size, no progress is reported.
		int thold = AsynTaskManagerController.getLengthByUri(uri);
		while ((read = in.read(buffer)) != -1) {
			// On cancellation write returns mid-part; execute still flushes, closes and asks for
			// the response code.
			if(thread.isCancelled() ) return;
			out.write(buffer, 0, read);
			out.flush();
			if ( thold > 0 ) {
				count+= read;
				int offset = AsynTaskManagerController.calProportion( count,thold ,80);
				thread.onProgressUpdate(offset);
			}
		}
		in.close();
		out.write(LINE);
		//end
		out.write(SPARATOR);
		out.write(BOUNDARY_BYTES);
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
}
