// Stand-in for the libvpx Java bindings' base class com.google.utils.Y4MFormat: the fields and
// markers of a YUV4MPEG2 (.y4m) stream that the project's writers (Y4MWriter, MyY4MWriter,
// MediaRecorder40) fill in and write.
package com.google.utils;

import com.google.libvpx.Rational;

import java.nio.charset.Charset;

public abstract class Y4MFormat {

	/** The file starts with this signature, followed by '2'. */
	protected static final byte[] YUV4MPEG = "YUV4MPEG".getBytes(Charset.forName("US-ASCII"));

	/** Each frame starts with this line. */
	protected static final byte[] FRAME_HEADER = "FRAME\n".getBytes(Charset.forName("US-ASCII"));

	protected int width;
	protected int height;
	protected Rational fps;
	/** Pixel aspect ratio. */
	protected Rational par;
	protected ChromaType chromaType;
	protected Interlaced interlace;
	/** The header line as written. */
	protected byte[] header;

	/** The colour space tag after 'C', such as "420". */
	protected static class ChromaType {

		private final String mType;

		public ChromaType(String type) {
			mType = type;
		}

		@Override
		public String toString() {
			return mType;
		}
	}

	/** The interlacing tag after 'I': 'p' progressive, 't' top field first, 'b' bottom first. */
	protected static class Interlaced {

		private final char mMode;

		public Interlaced(char mode) {
			mMode = mode;
		}

		public char getMode() {
			return mMode;
		}
	}
}
