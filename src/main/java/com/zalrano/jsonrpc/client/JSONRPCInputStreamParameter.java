/*
 * Holds a byte array to upload together with its length, a MIME type, an optional name and a
 * random UUID content id created at construction. The two-argument constructor sets the MIME type
 * to application/octet-stream and leaves the name null. clear drops only the byte array reference
 * and keeps the metadata.
 */
package com.zalrano.jsonrpc.client;

import java.util.UUID;

public class JSONRPCInputStreamParameter {

	private int m_length = -1;
	private byte [] m_input = null;

	private String m_content_id = null;
	private String m_mime_type = null;
	private String m_name = null;

	public JSONRPCInputStreamParameter (byte [] data, int length) {

		m_input = data;
		m_content_id = UUID.randomUUID ().toString ();
		m_mime_type = "application/octet-stream";
		m_length = length;

	}

	public JSONRPCInputStreamParameter (byte [] data, int length, String mimetype, String name) {

		m_input = data;
		m_mime_type = mimetype;
		m_content_id = UUID.randomUUID ().toString ();
		m_length = length;
		m_name = name;

	}

	public int getLength () {

		return m_length;

	}

	public String getMimeType () {

		return m_mime_type;

	}

	public void setMimeType (String mimeType) {

		m_mime_type = mimeType;

	}

	public final String getContentId () {

		return m_content_id;

	}

	/**
	 * Returns the stored array reference itself, not a stream, and returns null once clear has
	 * run.
	 */
	public final byte [] getInputStream () {

		return m_input;

	}

	public String getImgName () {

		return m_name;

	}

	public void clear () {
		m_input = null;
	}

}
