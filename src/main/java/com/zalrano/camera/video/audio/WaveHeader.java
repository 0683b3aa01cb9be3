/*
 * Models the chunks of a WAV header as plain objects: RIFF, format, fact and data chunks, each
 * with public fields and a getTotalChunkBits method giving the bytes that chunk takes in the
 * header. A WaveHeader holds one of each, filled through chainable build methods or the static
 * Buind factory. WaveWriter reads the fields back and serializes them, so byte order and output
 * live there rather than here.
 */
package com.zalrano.camera.video.audio;

public class WaveHeader {

    /**
     * RIFF header
     * <p>
     * <code>
     * +------+---------+--------------------------------------------------------+ | "RIFF" |
     * 4 | | riffChunkDataSize | 4 | | Wave container format ("WAVE") | 4 | +------+---------+-
     * -------------------------------------------------+
     * </code>
     * </p>
     */

    public static class RIFFChunk {
        /**
         * Four-byte chunk identifier, written as-is at the start of the header.
         */
        public final byte[] ID = {
                (byte) 0x52, (byte) 0x49, (byte) 0x46, (byte) 0x46
        };
        /**
         * Byte count of the file after its first 8 bytes; WaveWriter overwrites it once the data
         * length is known.
         */
        public int SIZE = 0;

        // （1）RIFF: "RIFF"
        // （2）riff chunk size: 4 字节整数，小端序；
        // （3）Wave Format: "WAVE"，或者其它文件格式；

        public byte[] TYPE = {
                (byte) 0x57, (byte) 0x41, (byte) 0x56, (byte) 0x45
        };

        public RIFFChunk(int size) {
            setSize(size);
        }

        /**
         * Counts bytes: the 4-byte ID, 4-byte SIZE and 4-byte TYPE give 12.
         */
        public final int getTotalChunkBits() {
            return 12;
        }

        public void setSize(int size) {
            SIZE = size;
        }
    }

    /**
     * fmt chunk. id 4 bytes +
     * <p>
     * <code>
     * +-------+---------+----------------------------------------------------------------+ | "fmt
     * " | 4 | | fmt chunk size | 4 | | compression Code | 2 | | Number of
     * channels | 2 | | sample Rate | 4 | | avg bytes per second | 4 | block allign | 2 |
     * significant Bits Per Sample | 2 | | extraSize | 2 | +-------+---------+
     * ----------------------------------------------------------------+
     * </code>
     * </p>
     */
    public class FormatChunk {
        public final byte[] ID = {
                (byte) 0x66, (byte) 0x6D, (byte) 0x74, (byte) 0x20
        };

        /**
         * Body length after the ID and size. 16 covers the format tag, channels, sample rate, byte
         * rate, block align and bits per sample, and 18 adds the two-byte extra field.
         */
        public int SIZE = 16;
        public short mFormatTag = 1;
        public short mChannel = 2;

        public int mSamplesPerSec;
        public int mAvgBytesPerSec;
        public short mBlockAlign;
        public short mBitsPerSample;// 样本位数
        public short mExtraInfo;

        /**
         * Block align is bytes per frame and the byte rate derives from it: 16-bit mono gives 16 *
         * 1 / 8 = 2 and 2 * 44100 = 88200, while 16-bit stereo gives 4 and 176400.
         */
        public FormatChunk(int samplePerSec, int channel, int bitsPerSample) {
            SIZE = 16;
            mSamplesPerSec = samplePerSec;
            mChannel = (short) channel;
            mBitsPerSample = (short) bitsPerSample;
            mBlockAlign = (short) (bitsPerSample * channel / 8);
            mAvgBytesPerSec = mBlockAlign * samplePerSec;
        }

        /**
         * Sets SIZE to 18 and keeps extraInfo. Block align comes from bits per sample alone, with
         * channels multiplied into the byte rate instead; 16-bit stereo at 44100 gives block align
         * 2 and byte rate 176400.
         */
        public FormatChunk(int samplePerSec, int channel, int bitsPerSample, int extraInfo) {
            SIZE = 18;
            mSamplesPerSec = samplePerSec;
            mChannel = (short) channel;
            mBitsPerSample = (short) bitsPerSample;
            mBlockAlign = (short) (bitsPerSample / 8);
            mAvgBytesPerSec = samplePerSec * channel * mBlockAlign;
            mExtraInfo = (short) extraInfo;
        }

        /**
         * Adds the 8 bytes of ID and size to the body: 24 for the 16-byte form and 26 for the
         * 18-byte form.
         */
        public final int getTotalChunkBits() {
            return SIZE + 8;
        }
    }

    /**
     * fact chunk
     * <p>
     * <code>
     * +-------+---------+----------------------------------------------------------------+ | "fact
     * " | 4 | | fmt chunk size | 4 | | trunky Data | 4 | +-------+---------+
     * ----------------------------------------------------------------+
     * </code>
     * </p>
     */
    static public class FactChunk {
        public final String ID = "data";
        public int SIZE = 4;
        public String mData;

        public FactChunk(String data) {
            setData(data);
        }

        public final int getTotalChunkBits() {
            return 12;
        }

        public void setData(String data) {
            mData = data;
        }
    }

    /**
     * <code>
     * +-------+---------+----------------------------------------------------------------+ | "data"
     * | 4 | | data chunk size | 4 | +-------+---------+----------------
     * ----------------------------------------------+
     * </code>
     */
    static public class DataChunk {
        public final byte[] ID = {
                (byte) 0x64, (byte) 0x61, (byte) 0x74, (byte) 0x61
        };
        /**
         * Number of PCM bytes that follow this chunk's 8-byte header.
         */
        public int SIZE = 0;

        public DataChunk(int size) {
            setSize(size);
        }

        public void setSize(int size) {
            SIZE = size;
        }

        /**
         * Only the ID and size are counted, giving 8, since the payload follows separately.
         */
        public final int getTotalChunkBits() {
            return 8;
        }
    }

    private RIFFChunk mRIFFChunk;
    private FormatChunk mFormatChunk;
    private FactChunk mFactChunk;
    private DataChunk mDataChunk;

    public RIFFChunk getRIFFChunk() {
        return mRIFFChunk;
    }

    public FormatChunk getFormatChunk() {
        return mFormatChunk;
    }

    public FactChunk getFactChunk() {
        return mFactChunk;
    }

    public DataChunk getDataChunk() {
        return mDataChunk;
    }

    /**
     * Each build method replaces the matching chunk and returns this, so calls can be chained.
     */
    public WaveHeader buildRIFFChunk(int size) {
        mRIFFChunk = new RIFFChunk(size);
        return this;
    }

    public WaveHeader buildFormatChunk(int samplePerSec, int channel, int bitsPerSample) {
        mFormatChunk = new FormatChunk(samplePerSec, channel, bitsPerSample);
        return this;
    }

    public WaveHeader buildFormatChunk(int samplePerSec, int channel, int bitsPerSample,
            int extraInfo) {
        mFormatChunk = new FormatChunk(samplePerSec, channel, bitsPerSample, extraInfo);
        return this;
    }

    public WaveHeader buildFactChunk(String data) {
        mFactChunk = new FactChunk(data);
        return this;
    }

    public WaveHeader buildDataChunk(int size) {
        mDataChunk = new DataChunk(size);
        return this;
    }

    /**
     * Always builds the 16-byte format chunk. A positive payloadSize sets the data size to it and
     * the RIFF size to payloadSize + 36 (8 for the data header, 24 for the format chunk, 4 for the
     * type). Zero or negative input leaves both sizes at 0. No fact chunk is built, so
     * getFactChunk returns null here.
     */
    public static WaveHeader Buind(int payloadSize, int samplePerSec, int channel,
            int bitsPerSample) {
        WaveHeader waveHeader = new WaveHeader();
        waveHeader.buildFormatChunk(samplePerSec, channel, bitsPerSample);
        if (payloadSize > 0) {
            waveHeader.buildRIFFChunk(payloadSize + 8 + 24 + 4);
            waveHeader.buildDataChunk(payloadSize);
        } else {
            waveHeader.buildRIFFChunk(0);
            waveHeader.buildDataChunk(0);
        }
        return waveHeader;
    }
}
