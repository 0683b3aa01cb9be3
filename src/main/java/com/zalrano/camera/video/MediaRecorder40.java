/*
 * Records camera preview frames into a YUV4MPEG file of square frames while a voice recorder
 * captures audio alongside. The caller drives a state machine (the constructor leaves it PREPARED,
 * then start, stop, onFinish, release) and pushes raw NV21 frames through onWriteFrame. The
 * WriteFrame thread takes the newest stored frame, crops and rotates it into a square planar 4:2:0
 * image, and packs frames into two alternating ByteBuffers, while its Write thread drains one full
 * buffer at a time to the file channel. When the state reaches CLOSED or RELEASE, the frame thread
 * flushes, waits for the audio and the writer, rewrites the reserved header with the measured
 * frame rate, closes the file and reports through the weakly held listener.
 */
package com.zalrano.camera.video;

import android.view.Surface;

import com.google.libvpx.Rational;
import com.google.utils.Y4MFormat;
import com.zalrano.camera.video.audio.MyVoiceRecorder;
import com.zalrano.data.file.FileManager;
import com.zalrano.util.ImageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * width, height, fps, par, chromaType, interlace, header, YUV4MPEG and FRAME_HEADER are inherited
 * from Y4MFormat and are filled in by the constructor and createHeader.
 */
public class MediaRecorder40 extends Y4MFormat implements
        MediaRecorderLifeListener {
    /**
     * The frame thread. It is created in the constructor and set to null by release(), so
     * onWriteFrame relies on the state check to avoid touching it afterwards.
     */
    private WriteFrame write;
    private RandomAccessFile os = null;
    /**
     * Recording length set from outside through setMediaTime. run() divides it by 1000 to get
     * seconds, so it is read as milliseconds; it is also passed to closeAudio.
     */
    private long allTime = 0;
    /**
     * Held weakly so the recorder does not keep the listener alive. Every callback checks get()
     * for null, and release() clears it, after which run() neither rewrites the header nor reports
     * the result.
     */
    private WeakReference<MediaRecorderTimeListener> listener;
    private String mDir = null;

    /**
     * Byte length of one converted frame: a square luma plane plus half as much again for the two
     * quarter-size chroma planes, e.g. 640x480 gives 480 * 480 * 3 / 2 = 345600.
     */
    private int size = 0;
    private int minSize = 0;
    private FileChannel mChannel;
    private File mPath;
    /**
     * Shared with the WriteFrame thread, which polls it on every loop pass to decide whether to
     * start or stop audio, convert frames, or finish.
     */
    private MediaRecordState state = MediaRecordState.IDLE;
    private final Logger logger = Logger.getLogger(MediaRecorder40.class);
    /**
     * createHeader pads to exactly this length, so the header rewritten at offset 0 in run() fills
     * the gap reserved before the first frame.
     */
    public static final int HEADER_SIZE = 60;// size of header.
    /**
     * Chooses the frame conversion in WriteFrame.run: writeFrameNV21Rotate270 when true,
     * writeFrameNV21Rotate90 otherwise.
     */
    private boolean isFrontCamera = false;
    private MyVoiceRecorder mAudioRecorder;

    /**
     * The constructor sets PREPARED, start() moves PREPARED or STOPED to STARTED, stop() moves
     * STARTED to STOPED, onFinish moves STARTED or STOPED to CLOSED, and release() sets RELEASE
     * from any state.
     */
    public enum MediaRecordState {
        IDLE, PREPARED, STARTED, STOPED, CLOSED, RELEASE
    }

    @Override
    public long getMediaTime() {
        return allTime;
    }

    @Override
    public boolean isVaildMedia() {
        // Under the millisecond reading of allTime, a recording counts as valid from two seconds
        // on.
        return allTime >= 2000;
    }

    @Override
    public void setMediaTime(long time) {
        allTime = time;
    }

    @Override
    public boolean hasStartRecording() {
        // Stays true after CLOSED and RELEASE, not only while frames are being taken.
        return state != MediaRecordState.IDLE
                && state != MediaRecordState.PREPARED;
    }

    public MediaRecorder40(String dir, int width, int height,
            boolean isFrontCamera, MediaRecorderTimeListener lis)
            throws Exception {
        this.width = width;
        this.height = height;
        // minSize must be set before createHeader runs below, because the header writes it as both
        // width and height.
        this.minSize = Math.min(width, height);
        this.size = minSize * minSize * 3 / 2;

        setFrontCamera(isFrontCamera);
        setMediaRecorderTimeListener(lis);
        mDir = dir;
        // The file name is fixed, so every recorder pointed at the same directory writes to the
        // same file.
        mPath = FileManager.getVideoFile(mDir, "y4m.y4m");
        os = new RandomAccessFile(mPath, "rw");
        mChannel = os.getChannel();

        // 创建文件头
        fps = new Rational();
        // The header built here is kept only in memory. Moving the channel to HEADER_SIZE makes
        // frame data start after a reserved gap, which run() fills with a header carrying the
        // measured frame rate.
        createHeader(new Rational());
        mChannel.position(HEADER_SIZE);
        mAudioRecorder = new MyVoiceRecorder(mDir);
        // Audio is only prepared here. WriteFrame.run starts and stops it as the state changes.
        mAudioRecorder.preRecord();
        // The WriteFrame constructor starts both its own thread and the Write thread, so they are
        // already polling when the state becomes PREPARED. They idle in 10 ms sleeps until
        // start().
        write = new WriteFrame();
        state = MediaRecordState.PREPARED;
    }

    @Override
    public void release() {
        logger.debug("release()");
        if (mAudioRecorder != null) {
            mAudioRecorder.releaseRecorder();
        }
        if (listener != null) {
            listener.clear();
        }
        state = MediaRecordState.RELEASE;
        if (write != null) {
            write.release();
        }
        write = null;
    }

    @Override
    public void start(Surface surface) {

    }

    @Override
    public void start() {
        logger.debug("start()");
        if (state == MediaRecordState.PREPARED
                || state == MediaRecordState.STOPED) {
            state = MediaRecordState.STARTED;
        }
        if (listener!=null&&listener.get() != null) {
            listener.get().onTimeStart();
        }
    }

    @Override
    public void stop() {
        logger.debug("stop()");
        if (state != MediaRecordState.CLOSED) {
            if (state == MediaRecordState.STARTED) {
                state = MediaRecordState.STOPED;
            }
            if (listener!=null&&listener.get() != null) {
                listener.get().onTimeStop();
            }
        }
    }

    @Override
    public void onWriteFrame(byte[] data) {
        if (state == MediaRecordState.STARTED) {
            write.addFrame(data);
        }
    }

    @Override
    public void onFinish() {
        if (state == MediaRecordState.CLOSED) {
            if (listener!=null&&listener.get() != null) {
                listener.get().onVideoFinish(minSize, minSize, fps, mDir);
            }
        } else if (state == MediaRecordState.STARTED
                || state == MediaRecordState.STOPED) {
            mAudioRecorder.closeAudio((int) allTime);
            state = MediaRecordState.CLOSED;
        }
    }

    @Override
    public void setFrontCamera(boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
    }

    // 创建文件头.
    private void createHeader(Rational fps) throws IOException {
        par = new Rational(1, 1);
        chromaType = new Y4MFormat.ChromaType("420");
        interlace = new Y4MFormat.Interlaced('p');

        // write the header
        final ByteArrayOutputStream along = new ByteArrayOutputStream(80);

        along.write(YUV4MPEG);
        along.write(0x32); // 2
        along.write((byte) 0x20); // space
        along.write(0x57); // W
        // W and H both take minSize because every output frame is cropped to a square.
        along.write(Integer.toString(minSize).getBytes("UTF8"));
        along.write((byte) 0x20); // space
        along.write(0x48); // H
        along.write(Integer.toString(minSize).getBytes("UTF8"));
        along.write((byte) 0x20); // space
        along.write(0x46); // F
        along.write(fps.toColonSeparatedString().getBytes("UTF8"));
        along.write((byte) 0x20); // space
        along.write(0x49); // I
        along.write(interlace.getMode());
        along.write((byte) 0x20); // space
        along.write(0x43); // C
        along.write(chromaType.toString().getBytes("UTF8"));
        along.write(0x20); // space
        along.write(0x41); // A
        along.write(par.toColonSeparatedString().getBytes("UTF8"));
        // Pads with spaces to HEADER_SIZE - 1 bytes and ends with a newline, so the header is
        // exactly 60 bytes when its fields fit. Longer fields are not cut, so the values must keep
        // it within 60 bytes for the rewrite to stay inside the reserved gap.
        while (along.size() < HEADER_SIZE - 1) {
            along.write(0x20); // space
        }
        along.write((byte) 0x0A);

        header = along.toByteArray();
        along.close();
    }

    /**
     * Replaces any previous reference. A null listener is wrapped as well, and the callbacks then
     * skip it through their get() checks.
     */
    protected void setMediaRecorderTimeListener(MediaRecorderTimeListener lis) {
        listener = new WeakReference<MediaRecorderTimeListener>(lis);
    }

    /**
     * Background writer with a single slot: it writes one handed-over buffer to mChannel, then
     * waits on lock for the next buffer or for close().
     */
    class Write extends Thread {
        // 无事
        public static final int NONE = 0;
        // 可写
        public static final int STEP = 1;
        // 停止
        public static final int STOP = 2;

        /**
         * Inside Write this int shadows the recorder's MediaRecordState field. NONE means idle,
         * STEP means a buffer is waiting, STOP means the thread has finished.
         */
        private int state = NONE;

        /**
         * Set by close(). The next buffer written, or the next idle check, ends the thread with
         * state STOP.
         */
        private boolean isWillFinish = false;

        private final Object lock = new Object();

        private ByteBuffer buff = null;

        public Write() {
            super();
            start();
        }

        /**
         * WriteFrame hands over a new buffer only while this is true, so at most one buffer is in
         * flight at a time.
         */
        public boolean hasNone() {
            return state == NONE;
        }

        public boolean isStop() {
            return state == STOP;
        }

        /**
         * The buffer is stored by reference, not copied. The caller must flip it first and must
         * not touch it until hasNone() returns true again.
         */
        public void writeBuffer(ByteBuffer buff) {
            state = STEP;
            this.buff = buff;
            commit();
        }

        private void commit() {
            // notifyAll requires holding the monitor of lock, which is also the object run() waits
            // on.
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        public void close() {
            isWillFinish = true;
            commit();
        }

        /**
         * Writes the pending buffer when state is STEP, returns to NONE (or to STOP once close()
         * was called), then sleeps on lock until writeBuffer or close wakes it.
         */
        public void run() {
            while (state != STOP) {
                while (state != NONE) {
                    if (state == STEP) {
                        try {
                            mChannel.write(buff);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Drops the reference so the writer no longer holds the buffer that
                        // WriteFrame will refill.
                        buff = null;
                        if (isWillFinish) {
                            state = STOP;
                            break;
                        } else {
                            state = NONE;
                            break;
                        }
                    }
                }
                if (!isWillFinish) {
                    synchronized (lock) {
                        try {
                            // Rechecks the state and isWillFinish under the lock, so a handoff or
                            // close made before this point skips the wait.
                            if (state == NONE && !isWillFinish) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Covers a close() that arrives while no buffer is pending: the loop ends
                    // without another write.
                    state = STOP;
                    break;
                }
            }
        }
    }

    // 数据区
    class WriteFrame extends Thread {
        /**
         * Guards data and writerIndex between addFrame on the caller's thread and the frame
         * conversion in run().
         */
        private final ReentrantLock lock = new ReentrantLock();
        /**
         * Latest raw camera frame at full width * height size. Each addFrame overwrites it.
         */
        private byte[] data = null;
        /**
         * Bytes one frame takes in a buffer: the inherited FRAME_HEADER plus one square frame of
         * size bytes.
         */
        private int frameLength = 0;
        /**
         * Two buffers that alternate: run() fills the one at writeState while Write drains the
         * other.
         */
        private ByteBuffer[] buff = null;
        private int writeState = 0;
        /**
         * True when the current buffer is full but the writer was still busy. The next writeData
         * hands it over before packing anything else.
         */
        private boolean writeFlag = false;
        /**
         * Counts frames packed into the buffers. run() uses it as the numerator of the frame rate.
         */
        private int index = 0;
        public static final int WRITE_COUNT = 2;
        // 帧率.
        private int frameFPS = 0;
        // 帧数
        private int frameCount = 0;
        /**
         * writerIndex counts frames stored by addFrame, and readIndex records the count last
         * converted. When they are equal nothing is new, and because each conversion jumps
         * straight to writerIndex, frames overwritten in between are never converted.
         */
        private int writerIndex;
        private int readIndex;
        private Write mWrite;

        /**
         * The buffers are allocated before start(), so run() never sees them null. An allocation
         * failure that halves down to zero throws IllegalArgumentException out of the recorder's
         * constructor.
         */
        public WriteFrame() throws OutOfMemoryError {
            super();
            data = new byte[width * height * 3 / 2];
            writerIndex = 0;
            readIndex = 0;
            frameLength = size + FRAME_HEADER.length;
            buff = new ByteBuffer[WRITE_COUNT];
            initBuffer(16);
            start();
            mWrite = new Write();
        }

        /**
         * Allocates each buffer to hold size frames. On OutOfMemoryError it clears the image
         * cache, asks for garbage collection and retries with half as many frames: 16, 8, 4, 2, 1,
         * then 0 throws.
         */
        private void initBuffer(int size) throws IllegalArgumentException {
            if (size < 1) {
                throw new IllegalArgumentException("out of Memory");
            }
            try {
                // For 640x480 input this is 16 frames of 345600 bytes plus their headers, about
                // 5.5 MB per buffer.
                int CACHE_SIZE = frameLength * size;
                // Only empty slots are allocated. If the second allocation fails, the first buffer
                // keeps its larger capacity, and the two can differ in size while each still holds
                // at least one frame.
                if (buff[0] == null) {
                    buff[0] = ByteBuffer.allocate(CACHE_SIZE);
                }

                if (buff[1] == null) {
                    buff[1] = ByteBuffer.allocate(CACHE_SIZE);
                }
            } catch (OutOfMemoryError e) {
                ImageManager.getInstance().clearCache();
                ImageManager.getInstance().collectGarbage();
                initBuffer(size >> 1);
            }

        }

        /**
         * Packs one converted frame after FRAME_HEADER into the current buffer and hands the
         * buffer to Write once no further frame fits. If a full buffer is still waiting and the
         * writer is busy, the frame is dropped without counting it in index.
         */
        public final void writeData(byte[] data) {
            if (writeFlag) {
                if (!mWrite.hasNone()) {
                    return;
                }
                buff[writeState].flip();
                mWrite.writeBuffer(buff[writeState]);
                writeState++;
                writeState %= WRITE_COUNT;
                // The buffer switched to was the one the writer just drained, so its position
                // equals its limit. compact() then resets it to position 0 and full capacity. A
                // fresh buffer has room and is left as it is.
                if (buff[writeState].remaining() < frameLength) {
                    buff[writeState].compact();
                }
                writeFlag = false;
            }

            if (buff[writeState].remaining() >= frameLength) {

                buff[writeState].put(FRAME_HEADER);
                buff[writeState].put(data);
                index++;
                // With a 16-frame buffer, the 16th put leaves less than frameLength, so the buffer
                // is handed off at once or marked with writeFlag.
                if (buff[writeState].remaining() < frameLength) {
                    if (mWrite.hasNone()) {
                        buff[writeState].flip();
                        mWrite.writeBuffer(buff[writeState]);
                        writeState++;
                        writeState %= WRITE_COUNT;
                        if (buff[writeState].remaining() < frameLength) {
                            buff[writeState].compact();
                        }
                    } else {
                        writeFlag = true;
                    }

                }
            }
        }

        /**
         * Flushes whatever is in the current buffer when recording ends, including a full buffer
         * left waiting with writeFlag, since writeState still points at it. If the writer has
         * already stopped, the bytes are not written.
         */
        public final void WriteLastData() {
            if (buff != null && buff[writeState] != null && mWrite != null
                    && buff[writeState].position() > 0) {
                buff[writeState].flip();
                // Waits for the writer to finish the previous buffer unless it has already stopped.
                while (!mWrite.hasNone() && !mWrite.isStop()) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                    }
                }
                if (mWrite.hasNone()) {
                    mWrite.writeBuffer(buff[writeState]);
                }
            }
        }

        /**
         * Asks the writer to finish after any buffer it already holds.
         */
        public final void WriteDataClose() {
            if (mWrite != null) {
                mWrite.close();
            }
        }

        /**
         * Closes the writer before the buffers are cleared and dropped. System.gc and
         * runFinalization are only requests to the VM.
         */
        public void release() {
            WriteDataClose();
            if (buff != null) {
                if (buff != null) {
                    buff[0].clear();
                    buff[1].clear();
                    buff[0] = null;
                    buff[1] = null;
                }
            }
            buff = null;
            System.gc();
            System.runFinalization();
            
        }

        @Override
        public void run() {
            try {
                // A single output array reused for every frame. writeData copies it into a buffer
                // before the next conversion overwrites it.
                byte[] d = new byte[size];
                boolean hasFrame = false;
                boolean finished = false;
                while (!finished) {
                    // startAudio is called on every loop pass while STARTED, and stopAudio on
                    // every pass while STOPED.
                    if (state == MediaRecordState.STARTED) {
                        if (mAudioRecorder != null) {
                            mAudioRecorder.startAudio();
                        }
                    } else if (state == MediaRecordState.STOPED) {
                        if (mAudioRecorder != null) {
                            mAudioRecorder.stopAudio();
                        }
                    }
                    if (state == MediaRecordState.STARTED
                            || state == MediaRecordState.STOPED
                            || state == MediaRecordState.CLOSED) {
                        // writerIndex <= 0 means no frame has arrived yet. In CLOSED with nothing
                        // pending the loop ends; otherwise it polls again after 1 ms.
                        if (writerIndex <= 0 || readIndex == writerIndex) {
                            if (state == MediaRecordState.CLOSED) {
                                // file is closed exit;
                                finished = true;
                                break;
                            } else {
                                Thread.sleep(1);
                                continue;
                            }
                        }

                        try {
                            // Holding the lock during rotation keeps addFrame from overwriting
                            // data mid-conversion; addFrame blocks until it is released.
                            lock.lock();
                            if (isFrontCamera) {
                                writeFrameNV21Rotate270(data, d, width, height);
                            } else {
                                writeFrameNV21Rotate90(data, d, width, height);
                            }
                            hasFrame = true;
                            readIndex = writerIndex;
                        } finally {
                            lock.unlock();
                        }
                    } else if (state == MediaRecordState.RELEASE) {
                        // 释放所有资源.
                        finished = true;
                        break;
                    } else {
                        // state unknow.
                        Thread.sleep(10);
                    }
                    // writeData runs outside the lock on the converted copy, so new frames can be
                    // stored while buffers are filled.
                    if (hasFrame) {
                        hasFrame = false;
                        writeData(d);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // 操作资源
                WriteLastData();
                WriteDataClose();
                // Waits, with no time limit, until the audio recorder reports it is closed;
                // closeAudio is called by onFinish.
                while (mAudioRecorder != null
                        && !mAudioRecorder.isRecordColse()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
                // Waits until the writer has stopped, so no write is in progress when the channel
                // is moved back to offset 0.
                while (mWrite != null && !mWrite.isStop()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
                if (mChannel != null) {
                    try {
                        if (listener!=null&&listener.get() != null) {
                            // The duration in whole seconds, capped at 10. For example, allTime
                            // 4500 gives den 4; with index 120 the fps field becomes 120/4 and the
                            // header gets F30:1. Below 1000 ms, den is 0 and the header is not
                            // written.
                            long den = allTime / 1000;
                            if (den > 10) {
                                den = 10;
                            }

                            if (den > 0) {
                                fps = new Rational(index, den);
                                // Integer division truncates: 125 frames over 4 s gives 31:1.
                                Rational realRational = new Rational(index
                                        / den, 1);
                                createHeader(realRational);
                                // 100 bytes is room for the 60-byte header, and flip() limits the
                                // write to the header's actual length.
                                ByteBuffer headBuffer = ByteBuffer
                                        .allocate(100);
                                headBuffer.put(header);
                                headBuffer.flip();
                                // Overwrites the gap reserved in the constructor, ahead of the
                                // first FRAME_HEADER.
                                mChannel.position(0);
                                mChannel.write(headBuffer);
                                mChannel.force(true);
                            }

                        }
                        mChannel.force(true);
                        mChannel.close();
                        if (os != null) {
                            os.close();
                        }

                        if (listener!=null && listener.get() != null) {
                            listener.get().onVideoFinish(minSize, minSize,
                                    fps, mDir);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while writing the header or closing the file is reported as
                        // onVideoError instead of onVideoFinish.
                        if (listener!=null && listener.get() != null) {
                            listener.get().onVideoError(minSize, minSize,
                                    fps, mDir);
                        }
                    }
                }
                // This resolves to WriteFrame.release, not the recorder's: it closes the writer
                // again and drops the buffers.
                release();
            }

        }

        /**
         * Stores the frame for run() to convert. Only data.length bytes are copied, and any frame
         * not yet converted is overwritten.
         */
        public void addFrame(byte[] frame) {
            if (frame != null && data != null) {
                frameCount++;
                if (frameFPS > 0) {
                    // frameFPS stays 0 in the shown code, so no frame is skipped. When positive,
                    // every frameFPS-th frame is dropped, e.g. 3 drops frames 3, 6 and 9.
                    if (frameCount % frameFPS == 0) {
                        return;
                    }
                }
                try {
                    lock.lock();
                    System.arraycopy(frame, 0, data, 0, data.length);
                    writerIndex++;
                } finally {
                    lock.unlock();
                }

            }
        }

        /**
         * Crops NV21 input to a square and turns it into planar Y, U, V. Source row n, column m
         * lands at output row minSize-1-(m-offsetX), column minSize-1-n. For 640x480, frame[160]
         * goes to data[230399], the last luma byte.
         */
        public final void writeFrameNV21Rotate270(byte[] frame, byte[] data,
                int width, int height) {
            int n = 0, m = 0;
            int offsetX = 0;
            int srcOffset = 0;
            int desOffset = 0;
            int minSize = Math.min(width, height);
            int diff = Math.abs(width - height);
            int desYLength = minSize * minSize;

            // Wide frames keep the right-most minSize columns; tall frames skip the first diff
            // rows, e.g. 480x640 starts at row 160.
            if (width >= height) {
                offsetX = diff;
            } else {
                srcOffset = diff * width;
            }

            // Y
            for (n = 0; n < minSize; n++) {
                // Each source row fills one output column, walking upward from the bottom row by
                // minSize per pixel.
                desOffset = desYLength - 1;
                for (m = offsetX; m < width; m++) {
                    data[desOffset - n] = frame[srcOffset + m];
                    desOffset -= minSize;
                }
                srcOffset += width;
            }

            // cr cb
            srcOffset = width * height;
            // Plus des_uv_length below, this points at the last byte of the U plane; U and V are
            // filled backward, mirroring the luma mapping.
            desOffset = desYLength - 1;
            int uv_width = minSize / 2;
            int des_uv_length = desYLength / 4;
            // NV21 chroma rows are width bytes of interleaved V,U pairs covering two luma rows, so
            // tall frames skip diff / 2 chroma rows. Output is planar: U from desYLength, then V
            // des_uv_length later.
            if (width >= height) {
                desOffset += des_uv_length;
            } else {
                desOffset += des_uv_length;
                srcOffset += (diff / 2) * width;
            }
            int cb_d_offset;
            int cr_d_offset;

            int uvLimit = width;
            for (n = 0; n < uv_width; n++) {
                cb_d_offset = desOffset;
                cr_d_offset = desOffset + des_uv_length;
                // Starting at offsetX skips diff bytes, i.e. diff / 2 V,U pairs, matching the diff
                // luma columns cropped above. The first byte of each pair goes to the V plane and
                // the second to the U plane.
                for (m = offsetX; m < uvLimit;) {
                    data[cr_d_offset - n] = frame[srcOffset + m++];
                    data[cb_d_offset - n] = frame[srcOffset + m++];
                    cb_d_offset -= uv_width;
                    cr_d_offset -= uv_width;
                }
                srcOffset += width;
            }

        }

        /**
         * Rotates the top-left minSize square of NV21 input into planar Y, U, V. Source row y,
         * column m lands at output row m, column minSize-1-y. For 640x480, frame[0] goes to
         * data[479] and frame[1] to data[959].
         */
        public final void writeFrameNV21Rotate90(byte[] frame, byte[] data,
                int width, int height) {
            int n = 0, m = 0;
            int srcOffset = 0;
            int desOffset = 0;

            int minSize = Math.min(width, height);

            // Y
            for (n = minSize - 1; n >= 0; n--) {
                desOffset = 0;
                for (m = 0; m < minSize; m++) {
                    data[desOffset + n] = frame[srcOffset + m];
                    desOffset += minSize;
                }
                srcOffset += width;
            }

            // cr cb
            srcOffset = width * height;
            int des_uv_length = minSize * minSize / 4;
            int uv_width = minSize / 2;
            int cb_d_offset;
            int cr_d_offset;

            for (n = uv_width - 1; n >= 0; n--) {
                // desOffset still holds minSize * minSize from the last pass of the Y loop, so the
                // U plane starts right after Y and the V plane des_uv_length later.
                cb_d_offset = desOffset;
                cr_d_offset = desOffset + des_uv_length;
                // Each chroma row holds minSize / 2 V,U pairs. Each pair fills one row of the
                // output chroma planes at column n, moving uv_width bytes per pair.
                for (m = 0; m < minSize;) {
                    data[cr_d_offset + n] = frame[srcOffset + m++];
                    data[cb_d_offset + n] = frame[srcOffset + m++];
                    cb_d_offset += uv_width;
                    cr_d_offset += uv_width;
                }
                srcOffset += width;
            }

        }

        /**
         * Rotates the top-left square of a planar input whose two chroma planes, each halfWidth by
         * halfheight, follow the luma plane one after the other. The luma mapping matches
         * writeFrameNV21Rotate90.
         */
        public final void writeFrame90(byte[] frame, byte[] data, int width,
                int height) {
            int n = 0, m = 0;
            int srcOffset = 0;
            int desOffset = 0;
            int minSize = Math.min(width, height);

            // Y
            for (n = minSize - 1; n >= 0; n--) {
                desOffset = 0;
                for (m = 0; m < minSize; m++) {
                    data[desOffset + n] = frame[srcOffset + m];
                    desOffset += minSize;
                }
                srcOffset += width;
            }

            // cr cb
            int uv_width = minSize / 2;
            int halfWidth = width / 2;
            int halfheight = height / 2;
            srcOffset = width * height;
            desOffset = minSize * minSize;
            for (n = uv_width - 1; n >= 0; n--) {
                int _tDesOffset = desOffset;
                for (m = 0; m < uv_width; m++) {
                    data[_tDesOffset + n] = frame[srcOffset + m];
                    _tDesOffset += uv_width;
                }
                srcOffset += halfWidth;
            }

            // The second chroma plane begins one full quarter-size plane after the first, both in
            // the source and in the output.
            srcOffset = width * height + halfWidth * halfheight;
            desOffset += uv_width * uv_width;
            for (n = uv_width - 1; n >= 0; n--) {
                int _tDesOffset = desOffset;
                for (m = 0; m < uv_width; m++) {
                    data[_tDesOffset + n] = frame[srcOffset + m];
                    _tDesOffset += uv_width;
                }
                srcOffset += halfWidth;
            }
        }

        /**
         * Square-crops a planar input laid out like writeFrame90's, using
         * writeFrameNV21Rotate270's mapping, where source row y, column m lands at output row
         * minSize-1-m, column minSize-1-y. Wide frames keep the right-most columns; tall or square
         * frames skip the top rows.
         */
        public final void writeFrame270(byte[] frame, byte[] data, int width,
                int height) {
            int n = 0, m = 0;
            int srcOffset = 0;
            int desOffset = 0;
            int minSize = Math.min(width, height);
            // 横屏
            if (width > height) {
                int diff = Math.abs(width - height);

                // Y
                srcOffset = diff;
                desOffset = minSize * minSize - minSize;
                for (n = minSize - 1; n >= 0; n--) {
                    int _tDesOffset = desOffset;
                    for (m = 0; m < minSize; m++) {
                        data[_tDesOffset + n] = frame[srcOffset + m];
                        _tDesOffset -= minSize;
                    }
                    srcOffset += width;
                }

                // cr cb
                int uv_width = minSize / 2;
                int halfWidth = width / 2;
                int halfheight = height / 2;
                // The chroma planes are cropped by the half-size difference, e.g. 640x480 gives
                // |320 - 240| = 80 columns.
                diff = Math.abs(halfWidth - halfheight);
                srcOffset = width * height;
                // Simplifies to minSize² + uv_width² - uv_width, the first byte of the last row of
                // the first output chroma plane; for minSize 480 that is 230400 + 57600 - 240 =
                // 287760.
                desOffset = minSize * minSize - minSize + minSize + uv_width
                        * uv_width - uv_width;
                for (n = uv_width - 1; n >= 0; n--) {
                    int _tDesOffset = desOffset;
                    for (m = 0; m < uv_width; m++) {
                        data[_tDesOffset + n] = frame[srcOffset + diff + m];
                        _tDesOffset -= uv_width;
                    }
                    srcOffset += halfWidth;
                }

                srcOffset = width * height + halfWidth * halfheight;
                desOffset += uv_width * uv_width;
                for (n = uv_width - 1; n >= 0; n--) {
                    int _tDesOffset = desOffset;
                    for (m = 0; m < uv_width; m++) {
                        data[_tDesOffset + n] = frame[srcOffset + diff + m];
                        _tDesOffset -= uv_width;
                    }
                    srcOffset += halfWidth;
                }
            } else {
                // Covers tall and square frames; a square frame gives diff 0 and no crop.
                int diff = Math.abs(width - height);

                // Y
                srcOffset = diff * width;
                desOffset = minSize * minSize - minSize;
                for (n = minSize - 1; n >= 0; n--) {
                    int _tDesOffset = desOffset;
                    for (m = 0; m < minSize; m++) {
                        data[_tDesOffset + n] = frame[srcOffset + m];
                        _tDesOffset -= minSize;
                    }
                    srcOffset += width;
                }

                // cr cb
                int uv_width = minSize / 2;
                int halfWidth = width / 2;
                int halfheight = height / 2;
                diff = Math.abs(halfWidth - halfheight);
                // Skips diff chroma rows of halfWidth bytes each, matching the diff luma rows
                // skipped above.
                srcOffset = width * height + diff * halfWidth;
                desOffset = minSize * minSize - minSize + minSize + uv_width
                        * uv_width - uv_width;
                for (n = uv_width - 1; n >= 0; n--) {
                    int _tDesOffset = desOffset;
                    for (m = 0; m < uv_width; m++) {
                        data[_tDesOffset + n] = frame[srcOffset + m];
                        _tDesOffset -= uv_width;
                    }
                    srcOffset += halfWidth;
                }

                srcOffset = width * height + halfWidth * halfheight + diff
                        * halfWidth;
                desOffset += uv_width * uv_width;
                for (n = uv_width - 1; n >= 0; n--) {
                    int _tDesOffset = desOffset;
                    for (m = 0; m < uv_width; m++) {
                        data[_tDesOffset + n] = frame[srcOffset + m];
                        _tDesOffset -= uv_width;
                    }
                    srcOffset += halfWidth;
                }
            }
        }

    }
}
