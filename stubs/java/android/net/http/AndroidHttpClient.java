// Stand-in for android.net.http.AndroidHttpClient, which SDK 35 no longer has: an HttpClient
// sending the given User-Agent, on Apache httpclient 4.5's DefaultHttpClient.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

	private AndroidHttpClient() {
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		// Only the user agent is set; Android's adds timeouts and turns redirects off.
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}

	/**
	 * Releases the connections; the client is not used afterwards.
	 */
	public void close() {
		getConnectionManager().shutdown();
	}
}
