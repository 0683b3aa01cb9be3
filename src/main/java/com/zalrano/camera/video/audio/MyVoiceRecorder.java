/*
 * Records mono 16-bit PCM at 44100 Hz from the microphone into a WAV file in the given directory.
 * One AtomicInteger state drives the whole flow: the public start, stop and close calls move it
 * between RecordState values, and a WriteAudio background thread polls it to decide whether to
 * read from the AudioRecord, keep reading until a target duration after close, or quit. Samples
 * collect in memory and are written when the thread finishes, followed by a 44-byte header that
 * WaveWriter builds, placed at the file start. The thread then releases the recorder, channel and
 * file.
 */
package com.zalrano.camera.video.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zalrano.data.file.FileManager;
import com.zalrano.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class MyVoiceRecorder {

    private static final String TAG = MyVoiceRecorder.class.getSimpleName();

    /**
     * Integer values held in mState; the flow here runs IDLE, PREPAIRED, RECORDING, STOPED, closed
     * and released, and nothing moves this instance out of released except a fresh preRecord.
     */
    public static class RecordState {
        public static final int IDLE = 0;
        public static final int PREPAIRED = 1; // 准备
        public static final int RECORDING = 2; // 录制中
        public static final int PAUSED = 3; // 暂停
        public static final int STOPED = 4;
        public static final int closed = 5; // 录制结束，文件关闭
        public static final int released = 6; // 占用的录制资源被释放
    }

    /**
     * Shared between caller threads and the WriteAudio thread, which checks it on every loop pass;
     * being atomic, each side sees the other's updates.
     */
    private AtomicInteger mState = new AtomicInteger();

    private AudioRecord mAudioRecorder;

    private WriteAudio write;

    /**
     * Minimum AudioRecord buffer for the fixed format, reused as the size of each read and as the
     * free-space threshold that ends capture.
     */
    private int mBufferSize = 0;

    private FileChannel mChannel;

    private RandomAccessFile mRandomAccessFile;
    private File mRecordFile;

    /**
     * Byte count of captured PCM, copied from the thread's running total before the header is
     * built and reset to 0 on release.
     */
    private int mPayLoadSize;

    private String mDir;

    public MyVoiceRecorder(String dir) {
        mState.set(RecordState.IDLE);
        mDir = dir;
    }

    /**
     * Opens the output file read-write, moves the channel past the header space, then builds the
     * recorder and writer thread. An exception while opening is only printed, so the state still
     * becomes PREPAIRED.
     */
    public void preRecord() {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "preRecord");
        }

        mRecordFile = FileManager.getVideoFile(mDir, "wav.wav");
        try {
            mRandomAccessFile = new RandomAccessFile(mRecordFile, "rw");
            // The 44 bytes are the 12-byte RIFF chunk, 24-byte format chunk and 8-byte data chunk
            // header from WaveWriter.getWaveHeader, so PCM lands right after them.
            mChannel = mRandomAccessFile.getChannel();
            // 预留 44 字节的 WAV 头，录制结束后再写入
            mChannel.position(44);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "\t file saved to " + mRecordFile.getAbsolutePath());
        }
        // Set before initRecorder, so the WriteAudio thread started there sees PREPAIRED and
        // sleeps; had it seen the released state left by startAudio's releaseRecorder call, it
        // would exit at once.
        mState.set(RecordState.PREPAIRED);
        initRecorder();
    }

    /**
     * Asks the recorder to fire its marker callback at WaveWriter.maxAudioLength; returns
     * AudioRecord's status code, or -1 when no recorder exists yet.
     */
    public int setNotificationMarkerPosition() {
        if (mAudioRecorder != null) {
            return mAudioRecorder.setNotificationMarkerPosition(WaveWriter.maxAudioLength);
        }
        return -1;
    }

    public void setRecordPositionUpdateListener(AudioRecord.OnRecordPositionUpdateListener callback) {
        if (mAudioRecorder != null) {
            mAudioRecorder.setRecordPositionUpdateListener(callback);
        }
    }

    /**
     * From IDLE this first tears down old resources and prepares a new file, recorder and thread;
     * from PREPAIRED or STOPED it starts capture and marks RECORDING.
     */
    public final void startAudio() {
        if (mState.get() == RecordState.IDLE) {
            // releaseRecorder leaves the state at released, which preRecord overwrites with
            // PREPAIRED, so the check below lets capture start.
            releaseRecorder();
            preRecord();
        }
        // A released recorder is gone, and a new one would write over its file.
        if (mState.get() == RecordState.RECORDING || mState.get() == RecordState.closed
                || mState.get() == RecordState.released) {
            return;
        }
        mAudioRecorder.startRecording();
        mState.set(RecordState.RECORDING);
    }

    /**
     * Acts only while RECORDING. The writer thread reads under STOPED just as under RECORDING, and
     * skips error codes returned by reads after stop().
     */
    public final void stopAudio() {
        if (mState.get() == RecordState.RECORDING) {
            mState.set(RecordState.STOPED);
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
            }
        }
    }

    /**
     * Ends a recording with a target length in milliseconds. A STOPED recorder is restarted first,
     * so the writer thread can read until the captured audio reaches dstTime; the closed state
     * then switches the thread to that final phase. Does nothing once released.
     */
    public final void closeAudio(int dstTime) {
        if (mState.get() == RecordState.STOPED) {
            startAudio();
        }
        if (mState.get() == RecordState.released) {
            return;
        }
        mState.set(RecordState.closed);
        if (write != null) {
            write.close(dstTime);
        }
    }

    /**
     * At 44100 Hz, mono and 16 bits, each sample is 2 bytes, so one second is 88200 bytes, the
     * rate WaveWriter.getAudioTime divides by. Creating WriteAudio starts its thread immediately.
     */
    private void initRecorder() {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "initRecorder");
        }
        mBufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "\t mBufferSize --> " + mBufferSize);
        }

        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
        write = new WriteAudio();
    }

    /**
     * Only the first call after any other state does the work: it marks released, frees the
     * recorder, forces and closes the channel, closes the file and drops the writer reference.
     * Later calls only log. Each close failure is printed and the remaining steps still run. Both
     * startAudio and the writer thread's finally block call it.
     */
    public void releaseRecorder() {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "releaseRecorder");
        }
        if (mState.get() != RecordState.released) {
            // Set first, so a writer thread that is still looping sees released on its next pass,
            // exits and skips writing.
            mState.set(RecordState.released);
            if (mAudioRecorder != null) {
                try {
                    mAudioRecorder.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mAudioRecorder = null;
            mRecordFile = null;
            mPayLoadSize = 0;
            if (mChannel != null) {
                try {
                    mChannel.force(true);
                    mChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mRandomAccessFile != null) {
                try {
                    mRandomAccessFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mRandomAccessFile = null;
            write = null;
        }
    }

    /**
     * True once release has run, which the writer thread does in its finally block after writing
     * the data and header.
     */
    public boolean isRecordColse() {
        return mState.get() == RecordState.released;
    }

    /**
     * Background reader that starts itself in its constructor, gathers PCM into a 1 MB heap buffer
     * until it finishes, then writes the data and the header.
     */
    class WriteAudio extends Thread {
        boolean done = false;
        /**
         * Target length in milliseconds set by close; it is checked only in the closed phase.
         */
        private int dstTime = 0;

        public WriteAudio() {
            start();
        }

        public void close(int dstTime) {
            if (Logger.isLoggingEnabled()) {
                Logger.info(TAG, "\t close audio time:" + dstTime + " " + String.valueOf(mState));
            }
            this.dstTime = dstTime;
        }

        @Override
        public void run() {
            // Sized to mBufferSize, so a single read fills at most this many bytes.
            byte[] data = new byte[mBufferSize];
            int total = 0;
            int read = 0;
            ByteBuffer buff = ByteBuffer.allocate(1024 * 1024);
            try {
                while (!done) {
                    // While RECORDING or STOPED, error codes are skipped and capture continues.
                    // The loop ends only when fewer than mBufferSize bytes remain free, just under
                    // 1048576 bytes collected, which is about 11.9 seconds at 88200 bytes per
                    // second.
                    if (mState.get() == RecordState.RECORDING || mState.get() == RecordState.STOPED) {
                        read = mAudioRecorder.read(data, 0, mBufferSize);

                        if (read == AudioRecord.ERROR_INVALID_OPERATION ||
                                read == AudioRecord.ERROR_BAD_VALUE) {
                            continue;
                        }
                        if (read <= mBufferSize) {
                            total += read;
                            buff.put(data, 0, read);
                            if (buff.remaining() < mBufferSize) {
                                done = true;
                                break;
                            }
                        }
                    } else {
                        // In the closed phase an error code ends capture. A zero-length read also
                        // ends it, as does a total that converts to at least dstTime ms; for a
                        // dstTime of 5000 that is 441000 bytes.
                        if (mState.get() == RecordState.closed) {
                            read = mAudioRecorder.read(data, 0, mBufferSize);
                            if (read == AudioRecord.ERROR_INVALID_OPERATION ||
                                    read == AudioRecord.ERROR_BAD_VALUE) {
                                done = true;
                                break;
                            }
                            if (read <= mBufferSize) {
                                total += read;
                                buff.put(data, 0, read);
                                if (buff.remaining() < mBufferSize) {
                                    done = true;
                                    break;
                                }
                            }
                            if (Logger.isLoggingEnabled()) {
                                Logger.info(TAG, "\t close audio total:" + dstTime + "==" + total
                                        + " " + read);
                            }
                            if (read == 0
                                    || WaveWriter.getAudioTime(total) >= dstTime) {
                                done = true;
                                break;
                            }
                        } else {
                            // IDLE and PREPAIRED fall through to a 10 ms sleep, while released
                            // ends the loop without saving.
                            if (mState.get() == RecordState.released) {
                                done = true;
                                break;
                            }
                            Thread.sleep(10);
                        }
                    }
                }
                // Skipped when released, because releaseRecorder has already closed the channel.
                if (mState.get() != RecordState.released) {
                    // flip exposes the collected PCM for writing at the channel's current
                    // position, which starts at 44. compact keeps any unwritten bytes at the
                    // front, and the header is appended after them.
                    buff.flip();
                    mChannel.write(buff);
                    buff.compact();
                    mPayLoadSize = total;
                    if (Logger.isLoggingEnabled()) {
                        Logger.info(TAG,
                                "\t getAudioTime --> "
                                        + WaveWriter.getAudioTime(mPayLoadSize));
                    }
                    // Built from the final byte count, so the sizes match what was written; for
                    // 441000 bytes the data size is 441000 and the RIFF size is 441036.
                    final byte header[] = WaveWriter.getWaveHeader(44100,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            mPayLoadSize);
                    buff.put(header);
                    buff.flip();
                    // The header goes to offset 0, into the 44 bytes reserved in preRecord, and
                    // force pushes it to storage.
                    mChannel.position(0);
                    mChannel.write(buff);
                    mChannel.force(true);

                    if (Logger.isLoggingEnabled()) {
                        Logger.info(TAG, "\t header length --> " + header.length);
                    }
                }
                buff.clear();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit from run, including after an exception, so the recorder and
                // file are released and isRecordColse turns true.
                releaseRecorder();
            }
        }
    }
}
