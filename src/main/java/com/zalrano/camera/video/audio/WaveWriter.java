/*
 * Static helpers that turn a recording format and a PCM byte count into a 44-byte little-endian
 * WAV header, convert byte counts to milliseconds at a fixed 88200 bytes per second, and test a
 * byte limit. getWaveHeader builds a WaveHeader, fixes its sizes for the given length, then
 * serializes the RIFF, format and data chunks in that order.
 */
package com.zalrano.camera.video.audio;

import android.media.AudioFormat;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WaveWriter {

    private static final String TAG = WaveWriter.class.getSimpleName();

    public static final int maxAudioLength = 882000;// 音频数据长度上限，约10s

    /** 比特率：每秒所需要的字节数 byte rate（44.1KHz、单声道、16位），即88200B/s */
    private static final int mAvgBytesPerSec = 88200;

    /**
     * Reset and rebuilt on every getWaveHeader call, which produces its bytes from this object
     * before returning.
     */
    private static WaveHeader mWaveHeader;

    public static void writeHeader(FileOutputStream audio) {
    }

    /**
     * At 88200 bytes per second, the 882000-byte limit equals 10000 ms.
     */
    public static final boolean isMaxAudioLength(int len) {
        return len >= maxAudioLength;
    }

    /**
     * Multiplies before dividing in long arithmetic, so the result is truncated milliseconds:
     * 441000 bytes gives 5000 and 100 bytes gives 1.
     */
    public static final long getAudioTime(long audioFileLength) {
        return audioFileLength * 1000 / mAvgBytesPerSec;
    }

    // channel 为 AudioFormat 声道配置，bitsPerSample 为 AudioFormat 编码常量
    public static final byte[] getWaveHeader(int samplePerSec, int channel,
            int bitsPerSample, int audioDataLength) throws IOException {

        ByteArrayOutputStream headerArray = new ByteArrayOutputStream(50);

        mWaveHeader = null;

        // Any channel mask other than mono counts as two channels.
        short myChanndel = 2;
        if (channel == AudioFormat.CHANNEL_IN_MONO) {
            myChanndel = 1;
        }

        // Maps the encoding constant to a bit depth; any other encoding throws
        // IllegalStateException.
        int myBit = 8;
        if (bitsPerSample == AudioFormat.ENCODING_PCM_8BIT) {
            myBit = 8; // bit

        } else if (bitsPerSample == AudioFormat.ENCODING_PCM_16BIT) {
            myBit = 16;

        } else {
            throw new IllegalStateException("\ufffd\ufffd\u0427\ufffd\ufffd bitsPerSeconds");
        }
        // Passing -1 leaves the sizes at 0. The RIFF size then becomes 24 + audioDataLength + 8 +
        // 12 - 8, that is audioDataLength + 36, or 88236 for one second of mono 16-bit audio.
        mWaveHeader = WaveHeader.Buind(-1, samplePerSec, myChanndel, myBit);

        // 按实际数据长度重新设置大小
        mWaveHeader.getRIFFChunk().setSize(
                (mWaveHeader.getFormatChunk().getTotalChunkBits() + audioDataLength
                        + mWaveHeader.getDataChunk().getTotalChunkBits() + mWaveHeader
                        .getRIFFChunk().getTotalChunkBits()) - 8);
        mWaveHeader.getDataChunk().setSize(audioDataLength);

        // 写RIFFChunk
        headerArray.write(mWaveHeader.getRIFFChunk().ID);
        // Every numeric field goes out little-endian; the 12 + 24 + 8 bytes written total 44, the
        // space preRecord reserves.
        headerArray.write(getIntByteArray(mWaveHeader.getRIFFChunk().SIZE));
        headerArray.write(mWaveHeader.getRIFFChunk().TYPE);

        // 写 FormatChunk
        headerArray.write(mWaveHeader.getFormatChunk().ID);
        headerArray.write(getIntByteArray(mWaveHeader.getFormatChunk().SIZE));
        headerArray.write(getShortByteArray(mWaveHeader.getFormatChunk().mFormatTag));
        headerArray.write(getShortByteArray(mWaveHeader.getFormatChunk().mChannel));
        headerArray.write(getIntByteArray(mWaveHeader.getFormatChunk().mSamplesPerSec));
        headerArray.write(getIntByteArray(mWaveHeader.getFormatChunk().mAvgBytesPerSec));
        headerArray.write(getShortByteArray(mWaveHeader.getFormatChunk().mBlockAlign));
        headerArray.write(getShortByteArray(mWaveHeader.getFormatChunk().mBitsPerSample));

        // 写 DataChunk
        headerArray.write(mWaveHeader.getDataChunk().ID);
        headerArray.write(getIntByteArray(mWaveHeader.getDataChunk().SIZE));
        return headerArray.toByteArray();
    }

    /**
     * Little-endian: 0x12345678 becomes 78 56 34 12, and 88236 (0x158AC) becomes AC 58 01 00.
     */
    public static final byte[] getIntByteArray(int intValue) {
        byte[] ret = new byte[4];
        ret[0] = (byte) (intValue & 0xFF);
        ret[1] = (byte) ((intValue >> 8) & 0xFF);
        ret[2] = (byte) ((intValue >> 16) & 0xFF);
        ret[3] = (byte) ((intValue >> 24) & 0xFF);
        return ret;
    }

    /**
     * Keeps only the low 16 bits, low byte first, so 2 becomes 02 00.
     */
    public static final byte[] getShortByteArray(int shortValue) {
        byte[] ret = new byte[2];
        ret[0] = (byte) (shortValue & 0xFF);
        ret[1] = (byte) ((shortValue >> 8) & 0xFF);
        return ret;
    }
}
