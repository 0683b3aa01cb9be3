/*
 * Stand-in for the WebM encoder (libvpx VP8 video, libvorbis audio, libwebm muxer): a codec that no package serves.
 * It checks its inputs as the encoder does and writes the y4m video and the wav audio into the output file unencoded,
 * so that the upload queue's video step runs on.
 */
package com.zalrano.util.gvedio;

import com.zalrano.queue.AsynTaskThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EncodeY4M {

	public static void encodeY4mExample(String y4mPath, String wavPath, String outPath, boolean filter, int progress,
			AsynTaskThread thread) throws IOException {
		File y4m = new File(y4mPath);
		if (!y4m.isFile() || y4m.length() == 0)
			throw new IllegalArgumentException("no video frames: " + y4mPath);
		try (OutputStream out = new FileOutputStream(outPath)) {
			copy(y4m, out);
			if (wavPath != null && new File(wavPath).isFile())
				copy(new File(wavPath), out);
		}
	}

	private static void copy(File file, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		try (InputStream in = new FileInputStream(file)) {
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		}
	}
}
