/*
 * Defines the work a queued task runs, along with shared constants for building a multipart HTTP
 * upload: timeout, boundary, separators, part names and content types. AsynTaskThread calls
 * execute on its worker thread and calls cancelled from onCancelled.
 */
package com.zalrano.queue;

public interface AsynTaskThreadAdapter {

    public static final int TIMEOUT = 30 * 1000;

    public static final String BOUNDARY_STRING = "ZalraNo_Android";

    /**
     * getBytes uses the platform default charset.
     */
    public static final byte[] BOUNDARY_BYTES = BOUNDARY_STRING.getBytes();

    /**
     * In multipart bodies, "--" followed by the boundary opens each part, and "--", the boundary
     * and "--" close the body.
     */
    public static final byte[] SPARATOR = "--".getBytes();

    public static final byte[] LINE = "\r\n".getBytes();

    public static final String INDENTIFIER = "\"UPLOAD_IDENTIFIER\"";

    public static final String JSON = "\"json\"";

    public static final String IMAGE = "\"Zalrano0\"; filename=\"a0.jpg\"";

    public static final String AUDIO = "\"Zalrano1\"; filename=\"a1.mp3\"";
    
    public static final String VEDIO = "\"Zalrano2\"; filename=\"out.mp4\"";

    /**
     * The name constants carry their own quotes, so DISPOSITION + IMAGE gives:
     * Content-Disposition: form-data; name="Zalrano0"; filename="a0.jpg"
     */
    public static final String DISPOSITION = "Content-Disposition: form-data; name=";

    public static final String CONTENTTYPE_IMAGE = "Content-Type: image/jpeg";

    public static final String CONTENTTYPE_AUDIO = "Content-Type: audio/amr_nb";
    
    public static final String CONTENTTYPE_VEDIO = "Content-Type: video/mp4";

    public static final int BUFFER_SIZE = 4096;

    /**
     * Runs synchronously. AsynTaskThread clears isRunning as soon as this returns.
     */
    public void execute(AsynTaskThread thread, QueueModel model);

    public void cancelled();

}
