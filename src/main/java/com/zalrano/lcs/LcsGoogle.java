/*
 * Asks a network location service for a position, using cell tower and Wi-Fi details taken from a
 * Bundle. requestLocation starts a background task. Its doInBackground builds the request with
 * buildJsonString_Google, POSTs it to a URL read from SharedDatabase, reads the body (gzip or
 * plain) and parses its "location" object into the lat, lon and accuracy fields. onPostExecute
 * then runs on the UI thread, checks those fields with isLocationValid, stores them through
 * setLocation and setAccuracy, and notifies locationHandler. Every task writes the same three
 * fields, so overlapping requests share that state.
 */
package com.zalrano.lcs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.zalrano.data.SharedDatabase;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LcsGoogle extends LcsAbstract {

	private static final String TAG = "LcsGoogle Service";

	/**
	 * Shared instance. stop() clears it, so the next getInstance call builds a new object.
	 */
	private static LcsGoogle instance = null;

	private double lat;
	private double lon;
	private double accuracy = 0.0;

	/**
	 * Creates the object on first use and returns that same object until stop() resets the
	 * reference.
	 */
	public static LcsAbstract getInstance(Context ctx) {
		if (instance == null) {
			instance = new LcsGoogle(ctx);
		}
		return instance;
	}

	public LcsGoogle(Context ctx) {
		super();
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {
		// Only drops the static reference; tasks already running still hold and update this
		// object.
		instance = null;
	}

	@Override
	public void cancel() {

	}

	/**
	 * Returns at once; the result arrives later through locationHandler. On Honeycomb and later
	 * the task goes to the thread pool executor, so it can run alongside other AsyncTasks; older
	 * versions use plain execute. Exceptions from creating or starting the task are printed and
	 * otherwise dropped.
	 */
	public void requestLocation(Bundle bundle) {
		try {
			RequestGoogleLcsTask task = new RequestGoogleLcsTask(bundle);

			if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				task.execute(new Void[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * An inner, non-static class, so the task can write the outer lat, lon and accuracy fields and
	 * call the outer setters.
	 */
	class RequestGoogleLcsTask extends AsyncTask<Void, Void, Boolean> {

		private Bundle bundle;

		public RequestGoogleLcsTask(Bundle b) {
			this.bundle = b;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// baos is created only after a 200 response, so a null baos later means the request
			// failed.
			ByteArrayOutputStream baos = null;
			InputStream is = null;

			try {
				// 创建url对象
				URL url = new URL(SharedDatabase.getInstance().getDBString("google_lcs_url", "http://www.google.com/loc/json"));

				// 创建连接
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				// 设置连接属性

				conn.setRequestMethod("POST");
				conn.setRequestProperty("host", url.getHost());
				conn.setRequestProperty("Charset", "UTF-8");
				String json = buildJsonString_Google(bundle);

				if (Logger.isLoggingEnabled() == true) {
				    Logger.info(TAG,"Json=" + json);
				}

				// write bytes to request entity
				byte[] body = json.getBytes("utf8");
				conn.setRequestProperty("Connection", "keep-alive");
				conn.setRequestProperty("Content-Type", "application/json");
				// Uses the byte count of the UTF-8 body, not the string length, because multi-byte
				// characters make the two differ.
				conn.setRequestProperty("Content-Length", body.length + "");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(body);

				// getResponseCode completes the request and blocks until the status line arrives.
				int retcode = conn.getResponseCode();
				if (Logger.isLoggingEnabled() == true) {
				    Logger.info(TAG,"retcode=" + retcode);
				}

				if (retcode == 200) {

					final byte[] buffer = new byte[1024];
					is = conn.getInputStream();
					int len = 0;
					baos = new ByteArrayOutputStream();
					String ctt_encoding = conn.getHeaderField("Content-Encoding");
					// Any Content-Encoding that contains "gzip" gets decompressed; any other body
					// is copied as it is.
					if (ctt_encoding != null && ctt_encoding.indexOf("gzip") != -1) {
						/* Read from GZIPInputStream 自动进行解压缩 */
						GZIPInputStream gis = new GZIPInputStream(is);
						while ((len = gis.read(buffer)) > 0) {
							baos.write(buffer, 0, len);
						}
					} else {
						while ((len = is.read(buffer)) > 0) {
							baos.write(buffer, 0, len);
						}
					}
				}
			} catch (final Exception e) {
				if (Logger.isLoggingEnabled() == true) {
				    Logger.info(TAG,e.toString());
				}
			} finally {
				// Closing a ByteArrayOutputStream keeps its contents, so baos.toString() below
				// still works.
				if (baos != null) {
					try {
						baos.close();
					} catch (final Exception e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (final Exception e) {
					}
				}
			}

			if (baos == null) {
				if (Logger.isLoggingEnabled() == true) {
				    Logger.info(TAG,"baos == null");
				}
				return false;
			} else {
				// Decodes the buffered bytes with the platform default charset.
				String response = baos.toString();
				response = response.trim();

				if (Logger.isLoggingEnabled() == true) {
				    Logger.info(TAG,"response=" + response);
				}

				try {
					JSONObject json = new JSONObject(response);
					// optJSONObject gives null when "location" is missing or is not an object.
					JSONObject locdata = json.optJSONObject("location");

					if (Logger.isLoggingEnabled() == true) {
					    Log.w(TAG, "LCS Google response = " + locdata);
					}

					if (locdata == null) {
						if (Logger.isLoggingEnabled()) {
                            Logger.info(TAG, "locdata == null");
                        }
						return false;
					} else {
						// A missing coordinate becomes 0.0; onPostExecute then leaves the decision
						// to isLocationValid.
						lat = locdata.optDouble("latitude", 0.0);
						lon = locdata.optDouble("longitude", 0.0);
						accuracy = locdata.optDouble("accuracy", 0.0);
					}

				} catch (final JSONException e) {
					if (Logger.isLoggingEnabled()) {
                        Logger.info(TAG, e.toString());
                    }
				} catch (final Exception e) {
					if (Logger.isLoggingEnabled()) {
                        Logger.info(TAG, e.toString());
                    }
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (result) {
				if (Logger.isLoggingEnabled() == true) {
				    Log.w(TAG, "google lcs response ok ");
				}
				// Coordinates are stored and the handler is called only when isLocationValid
				// accepts them; otherwise the result is just logged.
				if (isLocationValid(lat, lon)) {
					setLocation(lat, lon);
					setAccuracy(accuracy);
					if (locationHandler != null) {
						locationHandler.onLocationObtain(LcsGoogle.this);
					}
				} else {
					if (Logger.isLoggingEnabled() == true) {
					    Log.w(TAG, "google lcs response ok  but lat lon is invalid  lat=" + lat + ",lon=" + lon);
					}
				}
			} else {
				if (Logger.isLoggingEnabled() == true) {
				    Log.w(TAG, "google lcs response error");
				}
			}
		}

	}

	/**
	 * Bundle.getInt gives 0 for a missing key, getBoolean gives false, and putOpt skips null
	 * strings. So with iscellid true and iswifi false, the body has one cell_towers entry and no
	 * wifi_towers.
	 */
	private String buildJsonString_Google(Bundle bundle) {

		final JSONObject param = new JSONObject();

		final JSONObject j_cell = new JSONObject();

		try {
			param.putOpt("version", "1.1.0");
			param.putOpt("host", "maps.google.com");
			param.putOpt("access_token", "");
			param.putOpt("home_mobile_country_code", bundle.getInt("home_mobile_country_code"));
			param.putOpt("home_mobile_network_code", bundle.getInt("home_mobile_network_code"));

			param.putOpt("radio_type", bundle.getString("radio_type"));
			param.putOpt("carrier", "");

			if (bundle.getBoolean("iscellid")) {
				JSONArray j_cell_array = new JSONArray();
				j_cell.putOpt("cell_id", bundle.getInt("cell_id"));
				j_cell.putOpt("location_area_code", bundle.getInt("location_area_code"));
				j_cell.putOpt("mobile_country_code", bundle.getInt("mobile_country_code"));
				j_cell.putOpt("mobile_network_code", bundle.getInt("mobile_network_code"));
				// Age, signal strength and timing advance are fixed values, not read from the
				// bundle.
				j_cell.putOpt("age", "0");
				j_cell.putOpt("signal_strength", -60);
				j_cell.putOpt("timing_advance", 5555);
				j_cell_array.put(j_cell);
				param.putOpt("cell_towers", j_cell_array);
			}

			if (bundle.getBoolean("iswifi")) { // wf array
				JSONArray wf_array = new JSONArray();
				JSONObject wf = new JSONObject();

				wf.putOpt("mac_address", bundle.getString("mac_address"));
				wf.putOpt("ssid", bundle.getString("ssid"));
				wf.putOpt("signal_strength", -40);
				wf.putOpt("age", 0);
				wf_array.put(wf);
				param.putOpt("wifi_towers", wf_array);
			}

		} catch (final JSONException e) {
			if (Logger.isLoggingEnabled() == true) {
			    Logger.info(TAG,e.toString());
			}
		}

		// If a JSONException occurs, the fields added before the failure are still returned.
		return param.toString();
	}
}
