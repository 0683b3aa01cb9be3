/*
 * Writes small y4m and wav files with the project's writers and reads back their exact bytes. It
 * also converts an all-white RGBA image to I420, checking header layout, sizes and value ranges.
 */
package com.zalrano.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.libvpx.Rational;
import com.google.utils.Y4MWriter;
import com.zalrano.video.glrender.GLRendererImpl;
import com.zalrano.video.glrender.PCMWriter;
import com.zalrano.video.opengl.imp.DrawYUVProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** The file formats the video jobs write and read: y4m (recording, render) and wav (audio decode). */
@RunWith(RobolectricTestRunner.class)
public class VideoFileFormatTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void y4mHeaderIs60BytesAndFramesReadBack() throws Exception {
		File f = tmp.newFile("y4m.y4m");
		Y4MWriter w = new Y4MWriter(f.getPath(), 4, 4, new Rational(30, 2));
		byte[] frame = new byte[24];
		for (int i = 0; i < 3; i++) {
			frame[0] = (byte) i;
			w.writeFrame(frame);
		}
		w.writeLastData();
		w.reWriteFileHead(new Rational(45, 3));
		w.close();
		byte[] all = Files.readAllBytes(f.toPath());
		// A 4 by 4 I420 frame is 16 luma plus 4 U and 4 V bytes, 24 in all; each of the 3 frames
		// follows a 6-byte FRAME marker, so 60 + 3 × 30 = 150.
		assertEquals(60 + 3 * (6 + 24), all.length);
		String header = new String(all, 0, 60, Charset.forName("US-ASCII"));
		// reWriteFileHead replaces the constructor's rate, yet the header keeps its 60 bytes
		// ending in a newline, so frame offsets don't move.
		assertTrue(header, header.startsWith("YUV4MPEG2 W4 H4 F45:3 Ip C420 A1:1 "));
		assertEquals('\n', header.charAt(59));

		DrawYUVProgram reader = new DrawYUVProgram();
		reader.setY4M(f.getPath(), new Rational(45, 3));
		assertEquals(3, reader.getFrameCount());
		assertTrue(reader.readFrame(2));
		assertTrue(!reader.readFrame(3));
		reader.release();
	}

	@Test
	public void wavHeaderCarriesRealLengthAfterClose() throws Exception {
		File f = tmp.newFile("wav.wav");
		PCMWriter w = new PCMWriter(f.getPath(), 16, 44100, 1, 10);
		// The header holds the channel count set after construction, and the byte rate is 44100 ×
		// 2 channels × 2 bytes = 176400.
		w.setChannelCount(2);
		w.writeWave(new byte[1000]);
		w.writeWave(new byte[24]);
		w.close();
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// 1000 + 24 = 1024 data bytes follow the 44-byte header; the RIFF size at offset 4 is the
		// file length less 8.
		assertEquals(44 + 1024, b.capacity());
		assertEquals("RIFF", new String(b.array(), 0, 4, "US-ASCII"));
		assertEquals(36 + 1024, b.getInt(4));
		assertEquals(2, b.getShort(22));
		assertEquals(44100, b.getInt(24));
		assertEquals(44100 * 2 * 2, b.getInt(28));
		assertEquals(1024, b.getInt(40));
	}

	@Test
	public void renderedRgbaBecomesVideoRangeI420() {
		byte[] rgba = new byte[2 * 2 * 4];
		java.util.Arrays.fill(rgba, (byte) 255);
		byte[] yuv = new byte[6];
		GLRendererImpl.rgbaToI420(rgba, yuv, 2, 2);
		// White maps to video-range luma 235 and neutral chroma 128; the 4 Y bytes come first,
		// then one U and one V byte, read unsigned with & 0xFF.
		assertEquals(235, yuv[0] & 0xFF);
		assertEquals(128, yuv[4] & 0xFF);
		assertEquals(128, yuv[5] & 0xFF);
	}
}
