/*
 * Streams PCM bytes into a RandomAccessFile behind a wav header. The constructor truncates the
 * file and writes a provisional header, writeWave appends at the header offset plus the bytes
 * already written, and close rewrites the header once and closes the file.
 */
package com.zalrano.video.glrender;

import android.media.AudioFormat;

import com.zalrano.camera.video.audio.WaveWriter;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes decoded 16-bit PCM into a wav file. The 44-byte header is written first for the expected
 * length (seconds) and written again on close() with the real data length, channel count and rate.
 */
public class PCMWriter {

	private static final int HEADER_SIZE = 44;

	private RandomAccessFile mFile;
	private int mBits;
	private int mSampleRate;
	private int mChannelCount;
	private int mDataLength = 0;

	public PCMWriter(String path, int bits, int sampleRate, int channels, int seconds) throws IOException {
		mBits = bits;
		mSampleRate = sampleRate;
		mChannelCount = channels;
		mFile = new RandomAccessFile(path, "rw");
		mFile.setLength(0);
		// Expected data bytes: 44100 Hz, 2 channels, 16 bits and 10 seconds give 44100*2*2*10 =
		// 1764000.
		writeHeader(sampleRate * channels * bits / 8 * seconds);
	}

	private void writeHeader(int dataLength) throws IOException {
		mFile.seek(0);
		mFile.write(WaveWriter.getWaveHeader(mSampleRate,
				mChannelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO,
				mBits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT, dataLength));
	}

	public int getChannelCount() {
		return mChannelCount;
	}

	/**
	 * A channel count or rate set after construction only reaches the header written by close.
	 */
	public void setChannelCount(int channelCount) {
		mChannelCount = channelCount;
	}

	public void setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
	}

	public void writeWave(byte[] data) throws IOException {
		// Seeking to the end of the data keeps appends contiguous wherever the file pointer was
		// left.
		mFile.seek(HEADER_SIZE + mDataLength);
		mFile.write(data);
		mDataLength += data.length;
	}

	public void close() {
		// A second close does nothing because the file is set to null.
		if (mFile == null) {
			return;
		}
		try {
			writeHeader(mDataLength);
			mFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mFile = null;
	}
}
