/*
 * Queues JSON-RPC requests and posts them one at a time from a cached pool of maximum-priority
 * threads, then hands each parsed JSON reply, or a failure, to the request's own handler. Callers
 * add a request with addRequest and then call sendRequest. Each submitted task removes the head of
 * the shared queue and sends it. Upload requests go as multipart form data to the upload URL.
 * Every other request goes as a form-encoded json= body with an authorization header built from
 * signer, HMAC-SHA1 signature and token. Replies are trimmed, cut at their first '{' and parsed
 * into a JSONObject, and caught failures are reported through onError with code -1. Cancellation
 * runs on a second pool: it either drops the first queued request with a given method name, or
 * interrupts every tracked send task and empties the queue. The queue and the tracked-task list
 * are each guarded by synchronizing on the collection itself.
 */
package com.zalrano.jsonrpc.client;

import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one queue of pending requests per instance. The send and cancel pools are created in the
 * constructor and are only stopped by close, which also exits the process.
 */
public class JSONRPCClient {
    /**
     * Static, so every instance logs through the logger passed to the most recently constructed
     * client. Most paths check it for null before logging.
     */
    private static ILog m_logger;
    /**
     * Lower-case hex alphabet used by generateSignature, indexed by a 4-bit nibble value from 0 to
     * 15.
     */
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Endpoint for ordinary JSON-RPC posts.
     */
    protected String m_url;
    /**
     * Endpoint for multipart uploads and, in sendByUrlConnection, for the place_uploadstatus
     * method.
     */
    protected String m_upload_url;
    /**
     * FIFO of pending requests: addRequest appends, send removes index 0 and the cancel runnable
     * removes entries, each under a lock on this Vector.
     */
    protected Vector<JSONRPCRequest> m_requests;
    /**
     * A cached pool makes a new thread whenever no idle one is free, so several sends can be in
     * flight at once and they may finish in any order.
     */
    private final ExecutorService m_sendPool;
    /**
     * Separate cached pool so cancel work runs asynchronously from the caller and from the send
     * threads.
     */
    private final ExecutorService m_cancelPool;
    /**
     * Future of the most recent sendRequest call. Each call overwrites it, and the full set is
     * kept in sendRequestFutureTasks.
     */
    FutureTask sendRequestFutureTask;
    /**
     * Every future submitted by sendRequest since the last cancelTasks. cancelTasks interrupts
     * them and clears the list while holding a lock on this Vector.
     */
    private Vector<FutureTask> sendRequestFutureTasks;
    /**
     * Connect timeout in milliseconds (30 s) applied to each HttpURLConnection.
     * sendByUrlConnection later lowers it to 20 s before connecting.
     */
    private final int _connect_timeout = 30 * 1000;
    /**
     * Read timeout in milliseconds (40 s). A read that stalls this long throws
     * SocketTimeoutException, which the send paths report as an error.
     */
    private final int _read_timeout = 40 * 1000;

    private Semaphore newRequestPermit = new Semaphore(1, true);

    /**
     * Builds an idle client: nothing is sent until addRequest and then sendRequest are called.
     */
    public JSONRPCClient(String url, String upload_url, ILog log) {
        this.m_url = url;
        this.m_upload_url = upload_url;

        this.m_requests = new Vector<JSONRPCRequest>();
        this.m_sendPool = Executors.newCachedThreadPool(new MaxPriorityThreadFactory());
        this.m_cancelPool = Executors.newCachedThreadPool();
        this.m_logger = log;
        // These system properties are process-wide. They set default connect (10 s) and read (30
        // s) timeouts for any URL connection that sets none of its own; the connections opened
        // here set their own timeouts.
        System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
        System.setProperty("sun.net.client.defaultReadTimeout", "30000");
        sendRequestFutureTasks = new Vector<FutureTask>();
    }

    /**
     * Gives each send thread the highest Java priority. Thread priority is only a hint to the
     * scheduler.
     */
    public class MaxPriorityThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(Thread.MAX_PRIORITY);
            return t;
        }
    }

    /**
     * Opens a connection through the system default HTTP proxy only when Wi-Fi is not enabled and
     * a default proxy host is set, and directly otherwise. The returned connection is not yet
     * connected, so callers can still set timeouts and headers on it.
     */
    private HttpURLConnection getURLConnection(String url) throws Exception {
        String proxyHost = Proxy.getDefaultHost();
        HttpURLConnection connection;
        if (!AndroidUtil.isWifiEnable() && proxyHost != null) {
            java.net.Proxy p = new java.net.Proxy(
                    java.net.Proxy.Type.HTTP,
                    new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
            connection = (HttpURLConnection) new URL(url).openConnection(p);
        }else{
            connection = (HttpURLConnection) new URL(url).openConnection();
        }

        return connection;
    }

    /**
     * Shuts both pools down, giving each up to one second to finish and one more second after
     * shutdownNow interrupts its threads. It then ends the whole process with System.exit(0), so
     * nothing after close runs.
     */
    public void close() {
        m_sendPool.shutdown();
        m_cancelPool.shutdown();
        try {
            if (!m_sendPool.awaitTermination(1, TimeUnit.SECONDS)) {
                m_sendPool.shutdownNow();
                if (!m_sendPool.awaitTermination(1, TimeUnit.SECONDS))
                    Logger.error("JSONRPCClient", "m_sendPool did not terminate");
            }
        } catch (InterruptedException ie) {
            // Interrupted while waiting: the send pool is forced down at once and the interrupt
            // flag restored, then the method still moves on to the cancel pool.
            m_sendPool.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }

        try {
            if (!m_cancelPool.awaitTermination(1, TimeUnit.SECONDS)) {
                m_cancelPool.shutdownNow();
                if (!m_cancelPool.awaitTermination(1, TimeUnit.SECONDS))
                    Logger.error("JSONRPCClient", "m_cancelPool did not terminate");
            }
        } catch (InterruptedException ie) {
            m_cancelPool.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
        // Exits the JVM with status 0 whether or not both pools terminated.
        System.exit(0);
    }

    /**
     * Appends to the tail of the queue. The request stays there until a send task takes it from
     * the head or a cancel drops it; adding alone sends nothing.
     */
    public void addRequest(JSONRPCRequest request) {
        synchronized (m_requests) {
            this.m_requests.add(request);
        }
    }

    /**
     * Uploads one request as multipart/form-data to m_upload_url. It writes the json and
     * UPLOAD_IDENTIFIER text fields, then one file part per non-null byte array among the
     * request's input streams, then the closing boundary. The reply is parsed as in the other
     * paths and passed to onJsonResponse, while write, read and parse failures call onError with
     * -1. The signer, key and token arguments are not used here, so uploads carry no authorization
     * header.
     */
    protected void send(String signer, String key, String token, JSONRPCUploadRequest request) throws Exception {
        // The same boundary separates every part: each part starts with two dashes plus the
        // boundary, and the body ends with two dashes, the boundary and two more dashes.
        String BOUNDARY = "---------7d4a6d158c9";
        String MULTIPART_FORM_DATA = "multipart/form-data";
        URL url;
        HttpURLConnection conn;
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        try {
            // A malformed or null upload URL throws here and ends in the outer catch, which
            // reports onError.
            url = new URL(m_upload_url);

            m_logger.info(" *******loadplace*******URL: " + m_upload_url);
            String ua = MainModel.getInstance().getUA();
            // If no connection can be opened, the method returns here without calling the handler.
            try {
                conn = this.getURLConnection(url.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            conn.setConnectTimeout(_connect_timeout);
            conn.setReadTimeout(_read_timeout);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);                                     // 忽略缓存
            conn.setRequestMethod("POST");                                // 使用POST方法

            // The same user-agent string from MainModel goes into both the standard and the custom
            // header.
            conn.setRequestProperty("User-Agent", ua);
            conn.setRequestProperty("X-Zalrano-UA", ua);

            // Set headers and cookies
            conn.setRequestProperty("Connection", "Keep-Alive");            // 保持链接
            conn.setRequestProperty("Charset", "UTF-8");                    // 设置编码
            conn.setRequestProperty("Content-Type",                         // 设置内容类型
                    MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
            // Reuses whatever cookie JSONRPCUploadStatus holds; when it holds none, no Cookie
            // header is sent.
            if (JSONRPCUploadStatus.getCookie() != null)
                conn.addRequestProperty("Cookie", JSONRPCUploadStatus.getCookie());

            if (m_logger != null && m_logger.isInfoEnabled()) {
                m_logger.info(" *******loadplace*******" + " User-Agent: " + ua);
                m_logger.info(" *******loadplace*******" + " Connection: " + "Keep-Alive");
                m_logger.info(" *******loadplace*******" + " Content-Type: " + MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
                // Only whether a cookie is present is logged, never its value.
                m_logger.info(" *******loadplace*******" + " Cookie: "
                        + (JSONRPCUploadStatus.getCookie() != null ? "<hidden>" : "none"));
            }

            StringBuilder sb = new StringBuilder();
            // HashMap gives no fixed iteration order, so the json and UPLOAD_IDENTIFIER parts may
            // be written in either order.
            Map<String, String> params = new HashMap<String, String>();
            // The marshalled request is URL-encoded before going into the form field. If
            // marshalling or encoding throws, the empty catch leaves the json part out and the
            // upload continues with only UPLOAD_IDENTIFIER.
            try {
                String encoder = request.marshall().toString();
                encoder = URLEncoder.encode(encoder);
                params.put("json", encoder);
            } catch (Exception e) {
            }
            params.put("UPLOAD_IDENTIFIER", request.getUploadid());

            // Each text part is the boundary line, a Content-Disposition line naming the field, an
            // empty line, then the value, each ended by CRLF. For example, value 42 for
            // UPLOAD_IDENTIFIER yields those four lines with 42 as the last.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append("--");
                sb.append(BOUNDARY);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                sb.append(entry.getValue());
                sb.append("\r\n");
            }
            if (m_logger != null && m_logger.isInfoEnabled())
                m_logger.info(" *******loadplace*******" + " JSON,UPLOAD_IDENTIFIER: " + sb.toString());

            DataOutputStream outStream = null;
            try {
                outStream = new DataOutputStream(conn.getOutputStream());
                // getBytes with no charset uses the platform default encoding. The json value is
                // already URL-encoded ASCII, so only the identifier value could be affected.
                outStream.write(sb.toString().getBytes());
                // 发送文件
                // 将参数头的数据,有getInputStreams方法返回,遍历之后,写出到数据输出流
                sb.delete(0, sb.length());
                // Each map entry becomes one file part named by its key. Entries whose byte array
                // is null are skipped entirely, with no part header written.
                Iterator<Map.Entry<String, JSONRPCInputStreamParameter>> iter = request.getInputStreams().getInputStreamParameters().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, JSONRPCInputStreamParameter> entry = iter.next();
                    JSONRPCInputStreamParameter inputStream = entry.getValue();
                    String keyName = entry.getKey();

                    byte[] imgByte = inputStream.getInputStream();
                    String imgMime = inputStream.getMimeType();
                    String imgName = inputStream.getImgName();

                    if (imgByte != null) {

                        StringBuilder split = new StringBuilder();
                        split.append("--");
                        split.append(BOUNDARY);
                        split.append("\r\n");
                        // The file part header names the form field and the file name, then
                        // declares the entry's MIME type; the raw bytes follow after the empty
                        // line.
                        split.append("Content-Disposition: form-data;" + "name=" + "\"" + keyName +
                                "\";" + "filename=" + "\"" + imgName + "\"" + "\r\n");
                        split.append("Content-Type: " + imgMime + "\r\n\r\n");

                        // write the file body in 256-byte chunks
                        int psize = 256;
                        byte[] bd = new byte[psize];
                        outStream.write(split.toString().getBytes());
                        int size = imgByte.length;
                        int i = 0;
                        // Copies whole 256-byte chunks while more than 256 bytes remain, then
                        // writes the remainder from a right-sized array. For 600 bytes, chunks at
                        // offsets 0 and 256 leave size 88 at offset 512, which the tail branch
                        // writes. For exactly 512 bytes, the loop writes one chunk and the tail
                        // writes the second 256, because the test is strictly greater. A
                        // zero-length array writes only the part header and the trailing CRLF.
                        while (size > psize) {
                            System.arraycopy(imgByte, i, bd, 0, psize);
                            outStream.write(bd);
                            size -= psize;
                            i += psize;
                        }
                        if (size > 0) {
                            bd = new byte[size];
                            System.arraycopy(imgByte, i, bd, 0, size);
                            outStream.write(bd);
                        }

                        // Each file part ends with CRLF so that the next boundary line starts on
                        // its own line.
                        outStream.write("\r\n".getBytes());
                    }
                }

                // The closing delimiter carries two trailing dashes after the boundary, telling
                // the server no further parts follow.
                byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
                outStream.write(end_data);
                outStream.flush();
                outStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    if (m_logger != null && m_logger.isSevereEnabled()) {
                        m_logger.severe("Exception thrown while time out", e);
                    }
                    IJSONRPCResponseHandler handler = request.getHandler();
                    String reqid = request.getRequestId();
                    if (handler != null)
                        handler.onError(reqid, -1);
                } else if (!(e instanceof InterruptedException)) {
                    if (m_logger != null && m_logger.isSevereEnabled()) {
                        m_logger.severe("Exception thrown while sending request", e);
                    }
                    IJSONRPCResponseHandler handler = request.getHandler();
                    String reqid = request.getRequestId();
                    if (handler != null)
                        handler.onError(reqid, -1);
                }
                return;
            }catch (OutOfMemoryError oe) {
                if (m_logger != null && m_logger.isSevereEnabled()) {
                    m_logger.severe("Exception thrown while sending request", oe);
                }
                IJSONRPCResponseHandler handler = request.getHandler();
                String reqid = request.getRequestId();
                if (handler != null)
                    handler.onError(reqid, -1);
                return;
            }

            byte[] data = null;

            try {
                // The status code is not checked on the upload path.
                // HttpURLConnection.getInputStream throws for 4xx/5xx statuses, and the catch
                // below then reports onError.
                int retcode = conn.getResponseCode();
                // Reads the whole reply in 1 KB steps into baos until read returns 0 or -1.
                data = new byte[1024];
                is = conn.getInputStream();
                baos = new ByteArrayOutputStream();

                while (true) {
                    int count = is.read(data);
                    if (count <= 0) {
                        break;
                    }
                    baos.write(data, 0, count);
                }

                // outResponse is never changed in this class, so this logging depends only on the
                // logger's info level.
                if (outResponse && m_logger != null && m_logger.isInfoEnabled()) {
                    m_logger.info("<--HTTP Response headers: " + Integer.toString(retcode));
                    m_logger.info("<--Connection: " + conn.getHeaderField("Connection"));
                    m_logger.info("<--Date: " + conn.getHeaderField("Date"));
                    m_logger.info("<--Server: " + conn.getHeaderField("Server"));
                    m_logger.info("<--Content-Length: " + conn.getContentLength());
                    m_logger.info("<--Content-Type: " + conn.getContentType());
                    m_logger.info(baos.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
                handleError(request);
                return;
            }

            // After a successful read, the request is cleared and a garbage collection is
            // requested before the reply below is parsed.
            request.clear();
            System.gc();

        } catch (Exception e) {
            if (e instanceof SocketTimeoutException) {
                if (m_logger != null && m_logger.isSevereEnabled()) {
                    m_logger.severe("Exception thrown while time out", e);
                }
                IJSONRPCResponseHandler handler = request.getHandler();
                String reqid = request.getRequestId();
                if (handler != null)
                    handler.onError(reqid, -1);
            } else if (!(e instanceof InterruptedException)) {
                if (m_logger != null && m_logger.isSevereEnabled()) {
                    m_logger.severe("Exception thrown while sending request", e);
                }
                IJSONRPCResponseHandler handler = request.getHandler();
                String reqid = request.getRequestId();
                if (handler != null)
                    handler.onError(reqid, -1);
            }
        } catch (OutOfMemoryError e) {
            if (m_logger != null && m_logger.isSevereEnabled()) {
                m_logger.severe("Exception thrown while sending request", e);
            }
            IJSONRPCResponseHandler handler = request.getHandler();
            String reqid = request.getRequestId();
            if (handler != null)
                handler.onError(reqid, -1);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        // baos is still null when the upload failed before any reply was read.
        if (baos == null) {
            IJSONRPCResponseHandler handler = request.getHandler();
            String reqid = request.getRequestId();
            if (handler != null)
                handler.onError(reqid, -1);
        } else {
            try {
                String responseString = baos.toString().trim();
                // Anything before the first '{' is discarded. A trimmed reply of garbage{"a":1}
                // has '{' at index 7, so only {"a":1} is parsed, and a reply with no '{' at all is
                // an error.
                if (responseString.indexOf("{") < 0) {
                    IJSONRPCResponseHandler handler = request.getHandler();
                    String reqid = request.getRequestId();
                    if (handler != null)
                        handler.onError(reqid, -1);
                } else {
                    String ret = responseString.substring(responseString.indexOf("{"));
                    JSONObject jsonResponse = new JSONObject(ret);
                    IJSONRPCResponseHandler handler = request.getHandler();
                    if (handler != null)
                        handler.onJsonResponse(request.getMethod(), jsonResponse, request.getUserData());
                }
            } catch (JSONException e) {
                if (m_logger != null && m_logger.isSevereEnabled()) {
                    m_logger.severe("", e);
                }
                handleError(request);
            } catch (Exception e) {
                if (m_logger != null && m_logger.isSevereEnabled()) {
                    m_logger.severe("", e);
                }
            }
        }
    }

    /**
     * Shared failure report: calls the request's handler, if it has one, with its request id and
     * the code -1. Every onError call in this class passes -1, so handlers cannot tell failure
     * kinds apart by code.
     */
    private void handleError(JSONRPCRequest request) {
        IJSONRPCResponseHandler handler = request.getHandler();
        String reqid = request.getRequestId();
        if (handler != null)
            handler.onError(reqid, -1);
    }

    private boolean outRequest = true;
    /**
     * Gates response-header logging; it is never changed in this class.
     */
    private boolean outResponse = true;

    /**
     * Posts one request with HttpURLConnection as a form-encoded json= body, to m_upload_url for
     * place_uploadstatus and to m_url otherwise. It asks for gzip, inflates a gzip-encoded 200
     * reply and passes the parsed JSON to the handler. It also stores the Set-Cookie of a
     * place_uploadstatus reply when no cookie is held yet. Non-200 statuses and caught errors end
     * in onError(-1).
     */
    private void sendByUrlConnection(JSONRPCRequest request, String signer, String key, String token) {
        URL url;
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        // On API level 8 or newer HTTP keep-alive stays on. On older levels it is switched off
        // process-wide through the http.keepAlive property.
        boolean isKeepAlive = Build.VERSION.SDK_INT >= 8;
        if (!isKeepAlive) {
            System.setProperty("http.keepAlive", "false");
        }
        StringBuilder body = new StringBuilder();
        // The header value is GSAPI followed by quoted, comma-separated fields, for example GSAPI
        // signer="s",signature="...",token="t". A null signer with a non-null key leaves it as
        // GSAPI ,signature="...".
        String header = "GSAPI ";
        boolean isError = false;
        {
            body.append("json=");
            String encoder;
            try {
                encoder = request.marshall().toString();
                encoder = URLEncoder.encode(encoder);

                if (signer != null) {
                    header += "signer=\"" + signer + "\"";
                }
                if (key != null) {
                    // The signature is computed over body as it is here, which holds only json=
                    // because the encoded request is appended after this block.
                    String digest = generateSignature(body.toString(), key);
                    header += ",signature=\"" + digest + "\"";
                }
                if (token != null) {
                    header += ",token=\"" + token + "\"";
                }
            } catch (Exception e) {
                // A marshalling or signing failure reports onError and sends nothing.
                handleError(request);
                return;
            }
            body.append(encoder);
        }

        String ret = "";
        try {
            try {
                // place_uploadstatus is the only method that goes to the upload endpoint and that
                // sends and stores the upload cookie.
                if (request.getMethod().equals("place_uploadstatus")) {
                    url = new URL(m_upload_url);
                } else {
                    url = new URL(m_url);
                }

                String ua = MainModel.getInstance().getUA();
                // If the connection cannot be opened, the method returns here without notifying
                // the handler.
                try {
                    connection = this.getURLConnection(url.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                connection.setConnectTimeout(_connect_timeout);
                connection.setReadTimeout(_read_timeout);
                connection.setRequestProperty("User-Agent", ua);
                connection.setRequestProperty("X-Zalrano-UA", ua);
                connection.setRequestProperty("X-ZalraNo-Authorization", header);
                if (request.getMethod().equals("place_uploadstatus") && JSONRPCUploadStatus.getCookie() != null) {
                    connection.addRequestProperty("Cookie", JSONRPCUploadStatus.getCookie());
                    if (m_logger != null && m_logger.isInfoEnabled()) {
                        m_logger.info("-->Cookie: <hidden>");
                    }
                }

                if (m_logger != null && m_logger.isInfoEnabled()) {
                    m_logger.info("-->HTTP POST headers:");
                    m_logger.info("-->Host: " + url.getHost());
                    m_logger.info("-->User-Agent: " + ua);
                    m_logger.info("-->X-Zalrano-UA " + ua);
                    m_logger.info("-->X-ZalraNo-Authorization: <hidden>");
                }

                // The body is turned into UTF-8 bytes once, so the Content-Length below matches
                // exactly what is written.
                byte data[] = body.toString().getBytes("utf8");

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + data.length);
                connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                // Overrides the 30 s connect timeout set above; the later call wins, so connects
                // on this path time out after 20 s.
                connection.setConnectTimeout(20000);

                if (m_logger != null && m_logger.isInfoEnabled()) {
                    m_logger.info("-->Content-Type: application/x-www-form-urlencoded");
                    m_logger.info("-->Content-Length: " + data.length);
                    m_logger.info("-->Send: " + body);
                }

                connection.connect();

                connection.getOutputStream().write(data);

                // getResponseCode finishes sending the written body and blocks until the status
                // line arrives or the read timeout expires.
                int retcode = connection.getResponseCode();
                // Only status 200 reads a body. Any other status logs the code and message,
                // reports onError and returns, and the finally block still closes the streams and
                // disconnects.
                if (retcode == 200) {
                    data = null;
                    data = new byte[1024];

                    is = connection.getInputStream();
                    baos = new ByteArrayOutputStream();

                    // The reply is inflated only when Content-Encoding mentions gzip. A
                    // deflate-encoded reply, although deflate is offered in Accept-Encoding, is
                    // read as raw bytes.
                    String encoding = connection.getHeaderField("Content-Encoding");
                    if (encoding != null && encoding.indexOf("gzip") != -1) {
                        GZIPInputStream gzipis = new GZIPInputStream(is);
                        int count;
                        while ((count = gzipis.read(data)) > 0) {
                            baos.write(data, 0, count);
                        }

                    } else {
                        int count;
                        while ((count = is.read(data)) > 0) {
                            baos.write(data, 0, count);
                        }
                    }
                    // Stores Set-Cookie only when no cookie is held yet, so the first
                    // place_uploadstatus reply fixes the cookie that later uploads send.
                    if (request.getMethod().equals("place_uploadstatus") && JSONRPCUploadStatus.getCookie() == null) {
                        JSONRPCUploadStatus.setCookie(connection.getHeaderField("Set-Cookie"));
                        this.m_logger.info("<--HTTP Response headers set-Cookie: <hidden>");
                    }

                    if (outResponse && m_logger != null && m_logger.isInfoEnabled()) {
                        m_logger.info("<--HTTP Response headers: " + Integer.toString(retcode));
                        m_logger.info("<--Connection: " + connection.getHeaderField("Connection"));
                        m_logger.info("<--Date: " + connection.getHeaderField("Date"));
                        m_logger.info("<--Server: " + connection.getHeaderField("Server"));
                        m_logger.info("<--Content-Length: " + connection.getContentLength());
                        m_logger.info("<--Content-Type: " + connection.getContentType());
                        m_logger.info("<--Encoding-Type: " + connection.getHeaderField("Accept-Encoding"));
                    }
                } else {
                    if (m_logger != null && m_logger.isSevereEnabled()) {
                        m_logger.severe("HTTP error while sending request: " + retcode + " " + connection.getResponseMessage());
                    }
                    handleError(request);
                    return;
                }
            } catch (Exception e) {
                if (e instanceof SocketTimeoutException) {
                    if (m_logger != null && m_logger.isSevereEnabled()) {
                        m_logger.severe("Exception thrown while time out", e);
                    }
                } else if (!(e instanceof InterruptedException)) {
                    if (m_logger != null && m_logger.isSevereEnabled()) {
                        m_logger.severe("Exception thrown while sending request", e);
                    }
                }
                isError = true;
            } catch (OutOfMemoryError e) {
                if (m_logger != null && m_logger.isSevereEnabled()) {
                    m_logger.severe("Exception thrown while sending request", e);
                }
                isError = true;
            } finally {
                // Streams and the connection are released here even after the early return for a
                // non-200 status.
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                    }
                }
            }

            // No reply buffer means the exchange failed before reading, so the failure is reported
            // and the method stops.
            if (baos == null) {
                handleError(request);
                return;
            }

            String responseString = baos.toString().trim();
            // Same rule as the upload path: text before the first '{' is dropped, and a reply
            // without any '{' is an error.
            if (responseString.indexOf("{") < 0) {
                IJSONRPCResponseHandler handler = request.getHandler();
                String reqid = request.getRequestId();
                if(handler != null)
                    handler.onError(reqid,-1);
                return;
            } else {
                ret = responseString.substring(responseString.indexOf("{"));
                JSONObject jsonResponse = new JSONObject(ret);

                IJSONRPCResponseHandler handler = request.getHandler();
                if (handler != null) {
                    handler.onJsonResponse(request.getMethod(), jsonResponse, request.getUserData());
                }
            }
        } catch (JSONException e) {
            if (m_logger != null && m_logger.isSevereEnabled()) {
                m_logger.severe("", e);
                m_logger.info(ret);
            }
            isError = true;
        } catch (OutOfMemoryError e) {
            if (m_logger != null && m_logger.isSevereEnabled()) {
                m_logger.severe("", e);
                m_logger.info(ret);
            }
            isError = true;
        } catch (Exception e) {
            if (m_logger != null && m_logger.isSevereEnabled()) {
                m_logger.severe("", e);
                m_logger.info(ret);
            }
            isError = true;
        }

        // A single report for whichever flagged failure occurred above.
        if (isError) {
            handleError(request);
        }
    }

    /**
     * Sends every non-upload request taken by send. It builds a json= form body and a GSAPI
     * authorization header, always posts to m_url whatever the method, and passes a 200 reply's
     * parsed JSON to the handler. Here the signature covers the whole body, json= plus the encoded
     * request.
     */
    private void sendByHttpClient(JSONRPCRequest request, String signer, String key, String token) {
        boolean isError = false;
        {
            StringBuilder body = new StringBuilder();
            body.append("json=");
            String encoder;
            String header = "GSAPI ";
            try {
                encoder = request.marshall().toString();
                // An empty marshalled string leaves the body as just json=. URL-encoding here is
                // UTF-8, so for example a space becomes + and '{' becomes %7B.
                if (!TextUtils.isEmpty(encoder)) {
                    encoder = URLEncoder.encode(encoder, "UTF-8");
                    body.append(encoder);
                }
                if (signer != null) {
                    header += "signer=\"" + signer + "\"";
                }
                if (key != null) {
                    // Signs the full body string, which is exactly the bytes posted, since data
                    // below is the same string taken as UTF-8.
                    String digest = generateSignature(body.toString(), key);
                    header += ",signature=\"" + digest + "\"";
                }
                if (token != null) {
                    header += ",token=\"" + token + "\"";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                HttpClient client = HttpUtility.createHttpClient(Program.GetAppContext());
                HttpPost post = new HttpPost(m_url);
                byte[] data = body.toString().getBytes("utf8");
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                post.setHeader("Accept-Encoding", "gzip, deflate");
                ByteArrayEntity formEntity = new ByteArrayEntity(data);
                post.setEntity(formEntity);
                HttpUriRequest uriRequest = post;

                String ua = MainModel.getInstance().getUA();
                uriRequest.setHeader("User-Agent", ua);
                uriRequest.setHeader("X-Zalrano-UA", ua);

                uriRequest.setHeader("X-ZalraNo-Authorization", header);

                if (m_logger != null && m_logger.isInfoEnabled()) {
                    m_logger.info("-->HTTP POST headers:");
                    m_logger.info("-->URL: " + m_url);
                    m_logger.info("-->User-Agent: " + ua);
                    m_logger.info("-->body:" + body.toString());
                    m_logger.info("-->body:" + Uri.decode(body.toString()));
                    m_logger.info("-->X-ZalraNo-Authorization: <hidden>");
                }

                // Blocks until the response arrives; a network failure throws into the outer
                // catch, which sets isError.
                HttpResponse response = client.execute(uriRequest);

                StatusLine status = response.getStatusLine();
                int statusCode = status.getStatusCode();

                // Only 200 is parsed. Other codes are logged and reported through onError before
                // returning.
                if (statusCode == 200) {
                    String ret = "";
                    try {
                        // An empty read is an error before trimming. After trimming, a reply
                        // without '{' is also an error, and text before the first '{' is dropped
                        // as in the other paths.
                        String responseString = HttpUtility.read(response);
                        if (TextUtils.isEmpty(responseString)) {
                            handleError(request);
                            return;
                        }

                        responseString = responseString.trim();
                        if (TextUtils.isEmpty(responseString)
                                || responseString.indexOf("{") < 0) {
                            handleError(request);
                            return;
                        }
                        ret = responseString.substring(responseString.indexOf("{"));
                        JSONObject jsonResponse = new JSONObject(ret);
                        if (m_logger != null && m_logger.isInfoEnabled()) {
                            m_logger.info("response:" + jsonResponse);
                        }
                        IJSONRPCResponseHandler handler = request.getHandler();
                        if (handler != null) {
                            handler.onJsonResponse(request.getMethod(), jsonResponse, request.getUserData());
                        }
                    } catch (JSONException e) {
                        if (m_logger != null && m_logger.isSevereEnabled()) {
                            m_logger.severe("", e);
                            m_logger.info(ret);
                        }
                        isError = true;
                    } catch (OutOfMemoryError e) {
                        if (m_logger != null && m_logger.isSevereEnabled()) {
                            m_logger.severe("", e);
                            m_logger.info(ret);
                        }
                        isError = true;
                    } catch (Exception e) {
                        if (m_logger != null && m_logger.isSevereEnabled()) {
                            m_logger.severe("", e);
                            m_logger.info(ret);
                        }
                        isError = true;
                    }
                } else {
                    if (m_logger != null && m_logger.isSevereEnabled()) {
                        m_logger.severe("HTTP error while sending request: " + statusCode + " ");
                    }
                    handleError(request);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isError = true;
            }
        }
        if (isError) {
            handleError(request);
        }
    }

    /**
     * Takes the oldest queued request and dispatches it: a JSONRPCUploadRequest goes to the
     * multipart upload, and every other request goes to sendByHttpClient. Each call consumes
     * exactly one request. On an empty queue, Vector.remove(0) throws
     * ArrayIndexOutOfBoundsException, which sendRunnable catches and logs.
     */
    public void send(String signer, String key, String token) throws Exception {
        JSONRPCRequest request;
        synchronized (m_requests) {
            // The lock covers only the removal, so the network work below never blocks addRequest
            // or a cancel.
            request = m_requests.remove(0);
        }
        if (request instanceof JSONRPCUploadRequest) {
            this.send(signer, key, token, (JSONRPCUploadRequest) request);
        } else {
            sendByHttpClient(request, signer, key, token);
        }
    }

    /**
     * Queues one asynchronous send on the send pool and records its future for cancelTasks. The
     * request actually sent is whichever sits at the head of the queue when the task runs, not
     * necessarily the one added last.
     */
    public void sendRequest(String signer, String key, String token) throws InterruptedException {
        sendRunnable send = new sendRunnable(signer, key, token);
        // The cast holds because executors from Executors wrap submitted Runnables in FutureTask.
        sendRequestFutureTask = (FutureTask) m_sendPool.submit(send);
        synchronized (sendRequestFutureTasks) {
            sendRequestFutureTasks.add(sendRequestFutureTask);
        }
    }

    /**
     * Asynchronously interrupts tracked send tasks and empties the queue, but only if the queue is
     * not empty at the moment the cancel task runs.
     */
    public void cancelRequest() throws InterruptedException {
        cancelRunnable cancel = new cancelRunnable(m_requests);
        m_cancelPool.execute(cancel);
    }

    /**
     * Asynchronously removes the first queued request whose method equals requestMethodName;
     * running sends are not interrupted.
     */
    public void cancelRequest(String requestMethodName) throws InterruptedException {
        cancelRunnable cancel = new cancelRunnable(requestMethodName, m_requests);
        m_cancelPool.execute(cancel);
    }

    /**
     * Returns the HMAC-SHA1 of message's UTF-8 bytes under key as 40 lower-case hex characters,
     * two for each of the 20 result bytes. The key is turned into bytes with the platform default
     * charset.
     */
    public static String generateSignature(String message, String key) throws Exception {
        byte keyBytes[] = key.getBytes();
        SecretKeySpec skspec = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac m;
        m = Mac.getInstance("HmacSHA1");
        m.init(skspec);
        byte[] result = m.doFinal(message.getBytes("UTF-8"));
        // Convert to hex
        String ret = "";
        for (int i = 0; i < result.length; i++) {
            // Masking with 0xF0 first drops the sign-extended bits of a negative byte, so the
            // shift yields 0 to 15. For example, byte 0xAB (-85) gives indices 10 and 11, which
            // produce "ab".
            ret += HEX_DIGITS[(result[i] & 0xF0) >>> 4];
            ret += HEX_DIGITS[result[i] & 0x0F];
        }
        return ret;
    }

    /**
     * Task body for sendRequest: runs one send with the given credentials and catches any
     * Throwable, such as an empty-queue error or an interrupt, logging it when the logger allows.
     */
    public class sendRunnable implements Runnable {
        private String signer = null;
        private String key = null;
        private String token = null;

        public sendRunnable(String signer, String key, String token) {
            this.signer = signer;
            this.key = key;
            this.token = token;
        }

        public void run() {
            try {
                JSONRPCClient.this.send(signer, key, token);
            } catch (Throwable t) {
                if (m_logger != null && m_logger.isSevereEnabled()) {
                    m_logger.severe("", t);
                }
            }
        }
    }

    /**
     * Task body for both cancelRequest forms, where a null method name means cancel everything.
     * The Vector argument of both constructors is ignored, and run works on the outer client's
     * m_requests.
     */
    public class cancelRunnable implements Runnable {
        private String m_request = null;

        public cancelRunnable(String requestMethodName, Vector<JSONRPCRequest> m_requests) {
            this.m_request = requestMethodName;
        }

        public cancelRunnable(Vector<JSONRPCRequest> m_requests) {
            this.m_request = null;
        }

        public void run() {

            // Does nothing when the queue is empty, so in that case tracked send tasks are not
            // interrupted either.
            if (m_requests != null && !m_requests.isEmpty()) {

                // Tracked send tasks are interrupted only when the whole queue is being
                // cancelled. Queue changes happen after that.
                if (m_request == null) {
                    JSONRPCClient.this.cancelTasks();
                }

                synchronized (m_requests) {
                    if (m_request != null) {
                        // Stops after the first match, so only one queued request with that method
                        // name is removed even if several are waiting.
                        for (int i = 0; i < m_requests.size(); i++) {
                            JSONRPCRequest r = m_requests.elementAt(i);
                            if (r != null && r.getMethod().equals(m_request)) {
                                m_requests.remove(i);
                                if (m_logger != null && m_logger.isInfoEnabled()) {
                                    m_logger.info(m_request + " has been cancelled");
                                }
                                break;
                            }
                        }
                    } else {
                        // Drops every pending request. Requests already taken by a running send
                        // are not in the queue; those sends were only interrupted by cancelTasks
                        // above.
                        m_requests.removeAllElements();
                    }
                }
            }
        }
    }

    /**
     * Calls cancel(true) on each tracked future that is not both cancelled and done, interrupting
     * its thread if it is running; for a future that has already completed, the call has no
     * effect. The list is then emptied, so later cancels only see futures submitted after this
     * one.
     */
    private void cancelTasks() {
        synchronized (sendRequestFutureTasks) {
            for (int i = 0; i < sendRequestFutureTasks.size(); i++) {
                FutureTask task = sendRequestFutureTasks.elementAt(i);
                if (task != null) {
                    if (task.isCancelled() && task.isDone()) {
                        continue;
                    } else {
                        task.cancel(true);
                    }
                }
            }
            sendRequestFutureTasks.clear();
        }

    }

    private void cleanTasks() {
        synchronized (sendRequestFutureTasks) {
            for (int i = 0; i < sendRequestFutureTasks.size(); i++) {
                FutureTask task = sendRequestFutureTasks.elementAt(i);
                if (task != null) {
                    if (task.isCancelled() || task.isDone()) {
                        sendRequestFutureTasks.removeElementAt(i);
                    }
                }
                if (i == sendRequestFutureTasks.size() - 1) {
                    break;
                }
                cleanTasks();
            }
        }

    }
}
