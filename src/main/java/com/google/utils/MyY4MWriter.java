/*
 * Records camera preview frames into a square, rotated YUV4MPEG2 video file, with an audio
 * recorder created on the same directory. The caller passes NV21 frames to writeFrame. A
 * WriteFrame thread keeps only the newest frame, rotates and crops it into a planar square frame,
 * and packs it with a frame header into one of two ByteBuffers. A Write thread drains each full
 * buffer to the file channel, so capture never waits on disk. A shared MediaRecordState drives the
 * audio and both threads: the constructor leaves it prepared, startRecord and stopRecord switch
 * between started and stoped, closeRecord moves it to closed, and released moves it to release.
 * The 60-byte stream header is reserved at construction and written only when recording ends, once
 * the frame count and allTime give a frame rate; the listener then gets onVideoFinish or
 * onVideoError.
 */
package com.google.utils;

import com.google.libvpx.Rational;
import com.zalrano.camera.video.VideoStateListener;
import com.zalrano.camera.video.audio.MyVoiceRecorder;
import com.zalrano.data.file.FileManager;
import com.zalrano.util.ImageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.locks.ReentrantLock;

public class MyY4MWriter extends Y4MFormat {

    /**
     * The header is padded to exactly this size so it can be rewritten in place at offset 0 after
     * the frames have been appended behind it.
     */
    private static final int HEADER_SIZE = 60;// 文件头有60 个字节
    /**
     * Shorter side of the preview; output frames are minSize by minSize, so the longer dimension
     * is cropped.
     */
    private int minSize = 0;

    public enum MediaRecordState {
        idle, prepared, started, stoped, closed, release
    }

    private MediaRecordState state = MediaRecordState.idle;

    private RandomAccessFile os = null;
    private FileChannel mChannel;
    /**
     * Total recording length supplied through setAllTime; closeRecord hands it to the audio
     * recorder and the capture thread divides it by 1000 for the header frame rate, so it must be
     * set before closing.
     */
    private long allTime = 0;
    private String mDir = null;// 视频文件夹
    /**
     * Bytes in one output frame: a minSize by minSize luma plane plus two quarter-size chroma
     * planes, e.g. 480 gives 480*480*3/2 = 345600.
     */
    private int size = 0;
    private WriteFrame write;

    /**
     * Chooses the rotation used by the capture thread; it is read for every frame, so
     * setFrontCamera takes effect in the middle of a recording.
     */
    private boolean isFrontCamera = false;

    private MyVoiceRecorder mAudioRecorder; // 音频录制类

    /**
     * Order matters: the channel is moved past HEADER_SIZE before any frame can be written, and
     * the state becomes prepared only after WriteFrame has started both threads, because
     * startRecord will not leave idle.
     */
    public MyY4MWriter(int width, int height, boolean isFrontCamera, VideoStateListener lis) throws Exception {
        this.width = width;
        this.height = height;
        this.minSize = Math.min(width, height);
        this.size = minSize * minSize * 3 / 2;
        setVideoStateListener(lis);
        this.isFrontCamera = isFrontCamera;
        mDir = FileManager.getVideoRootFileDir();
        mPath = FileManager.getVideoFile(mDir, "y4m.y4m");
        os = new RandomAccessFile(mPath, "rw");// 视频文件

        mChannel = os.getChannel();// 写入类

        // This fps is what the listener receives if the frame-rate rewrite at the end is skipped.
        fps = new Rational();// 创建一个空的临时保存

        // Only fills the header field here; nothing is written to the file until recording
        // finishes.
        createHeader(new Rational());

        mChannel.position(HEADER_SIZE);// 跳过文件头，录制结束后再写入

        mAudioRecorder = new MyVoiceRecorder(mDir); // 音频录制类
        mAudioRecorder.preRecord();
        write = new WriteFrame();
        this.state = MediaRecordState.prepared;
    }

    public void setFrontCamera(boolean b) {
        this.isFrontCamera = b;
    }

    // --------------------------------共有函数
    // 清掉回调函数
    private void clearVideoStateListener() {
        if (listener != null) {
            listener.clear();
            listener = null;
        }
    }

    // 视屏录制状态
    private WeakReference<VideoStateListener> listener;

    private void setVideoStateListener(VideoStateListener lis) {
        clearVideoStateListener();
        if (lis != null) {
            listener = new WeakReference<VideoStateListener>(lis);
        }
    }

    // 当前视频状态
    public MediaRecordState getState() {
        return state;
    }

    // 是否开始了（是否可以编辑视频了）
    public boolean hasStartedRecord() {
        // True from started onward, including closed and release.
        return state != MediaRecordState.idle && state != MediaRecordState.prepared;
    }

    // 丢弃视频
    public void deleteVideo() {
        FileManager.deleteVideoCacheFile(mDir);
    }

    /**
     * True only in idle, a state the constructor leaves before it returns.
     */
    public boolean isChangeCamera() {
        return state == MediaRecordState.idle;
    }

    // 开始录制
    public void startRecord() {
        // Only prepared or stoped can move to started; calls in any other state are ignored, so a
        // closed recording cannot be resumed.
        if (state == MediaRecordState.prepared   //第一次开始录制
                || state == MediaRecordState.stoped) { // 暂停后继续录制
            state = MediaRecordState.started;
        }
    }

    // 停止录制
    public void stopRecord() {

        // Only a running recording is paused; in every other state this does nothing.
        if (this.state != MediaRecordState.closed) {

            if (state == MediaRecordState.started) {
                state = MediaRecordState.stoped;
            }
        }
    }

    /**
     * Stops audio and marks the state closed; the capture thread then drains any pending frame,
     * finalizes the file and calls the listener itself.
     */
    public void closeRecord() {

        if (this.state == MediaRecordState.closed) { // 已经关闭了  那么这里提示一下 用户
            if (listener != null && listener.get() != null) {
                // A repeated close reports the finish again with the current fps instead of
                // redoing any work.
                listener.get().onVideoFinish(minSize, minSize, fps, mDir);
            }
            return;
        }

        if (state == MediaRecordState.started || state == MediaRecordState.stoped) {
            // The audio recorder receives the total time narrowed to int.
            mAudioRecorder.closeAudio((int) allTime); //关闭录音
            state = MediaRecordState.closed;
        }
    }

    // 获取总时长
    public long getTime() {

        return allTime;
    }

    /**
     * The only way allTime changes in this class; the owner must call it with the elapsed time.
     */
    public void setAllTime(long time) {
        allTime = time;
    }

    // 视频是否结束
    public boolean hasVideoRecordClose() {
        return state == MediaRecordState.closed;
    }

    // 释放资源
    public void released() {

        if (mAudioRecorder != null) {
            mAudioRecorder.releaseRecorder();
        }

        // Setting release makes the capture thread leave its loop and run its finally block, which
        // calls WriteFrame.release a second time and finds buff already null.
        state = MediaRecordState.release;
        if (write != null) {
            write.release();
        }
        write = null;
    }

    // --------------------------------共有函数end

    // 写入帧
    public void writeFrame(byte[] frame) {

        // Frames that arrive in any state other than started are discarded, so a pause leaves no
        // frames in the file.
        if (state == MediaRecordState.started) { // 开始录制了才能写入视频文件

            write.addFrame(frame);
        }
    }

    /**
     * Builds the stream header into the header field, always with a square minSize frame, 4:2:0
     * chroma, progressive scan and 1:1 pixel aspect, plus the given frame rate. The fields follow
     * the magic in the order W, H, F, I, C, A, each after a space. The length is then raised to 59
     * bytes with spaces and a newline ends it, giving 60 bytes whenever the fields fit.
     */
    private void createHeader(Rational fps) throws IOException {
        par = new Rational(1L, 1L);
        chromaType = new ChromaType("420");
        interlace = new Interlaced('p');
        ByteArrayOutputStream headerStream = new ByteArrayOutputStream(80);

        headerStream.write(YUV4MPEG);
        headerStream.write('2');
        headerStream.write(' ');
        headerStream.write('W');
        headerStream.write(Integer.toString(this.minSize).getBytes("UTF8"));

        headerStream.write(' ');
        headerStream.write('H');
        headerStream.write(Integer.toString(this.minSize).getBytes("UTF8"));

        headerStream.write(' ');
        headerStream.write('F');
        headerStream.write(fps.toColonSeparatedString().getBytes("UTF8"));

        headerStream.write(' ');
        headerStream.write('I');
        headerStream.write(interlace.getMode());
        headerStream.write(' ');
        headerStream.write('C');
        headerStream.write(chromaType.toString().getBytes("UTF8"));
        headerStream.write(' ');
        headerStream.write('A');
        headerStream.write(par.toColonSeparatedString().getBytes("UTF8"));

        while (headerStream.size() < HEADER_SIZE - 1) {// 用空格把文件头补齐到60个字节
            headerStream.write(' ');
        }
        headerStream.write('\n');
        header = headerStream.toByteArray();
        headerStream.close();
    }

    private File mPath;

    /**
     * Capture thread. addFrame copies each preview frame into one shared slot under lock. run
     * picks up the newest frame, rotates it, and appends it after FRAME_HEADER to one of two
     * ByteBuffers; a full buffer is handed to Write while the other keeps filling. Frames in the
     * slot are overwritten when capture outpaces run, and frames are dropped in writeData when the
     * disk is slower than filling.
     */
    class WriteFrame extends Thread {// 读取预览帧，写入到视频文件当中

        private byte[] data = null;// 读取data数据
        private int frameLength = 0;// 每帧的长度

        private ReentrantLock lock = new ReentrantLock();

        public WriteFrame() throws Exception {
            super();

            // The slot holds a full raw NV21 preview frame, width*height*3/2 bytes, not the
            // cropped square.
            data = new byte[width * height * 3 / 2]; // 每帧的长度

            // writerIndex counts frames stored in the slot and readIndex holds the count last
            // consumed; a new frame is waiting whenever they differ.
            writerIndex = 0; //用来区分 写入状态

            readIndex = 0;//用来区分 已经读取状态

            // Each buffered frame takes its FRAME_HEADER bytes plus one square frame.
            frameLength = size + FRAME_HEADER.length;

            buff = new ByteBuffer[2];

            initBuffer(16);// 每个缓冲区先尝试容纳16帧，内存不足时减半

            // This thread starts before mWrite exists. run reaches mWrite only through writeData
            // and its finally block, and writeData needs the started state. startRecord can set
            // started only after the constructor has made the state prepared.
            start();

            mWrite = new Write();

        }

        /**
         * Allocates both buffers at frameLength*size bytes, halving size after each
         * OutOfMemoryError: 16, 8, 4, 2, 1, then an exception at 0. A buffer allocated on an
         * earlier attempt is kept, so the two can differ, e.g. buff[0] for 16 frames and buff[1]
         * for 8.
         */
        private void initBuffer(int size) throws Exception {

            if (size < 1) {
                throw new Exception("out of Memory");
            }
            try {

                int CACHE_SIZE = frameLength * size;

                if (buff[0] == null) {
                    buff[0] = ByteBuffer.allocate(CACHE_SIZE);
                }

                if (buff[1] == null) {
                    buff[1] = ByteBuffer.allocate(CACHE_SIZE);
                }

            } catch (OutOfMemoryError e) {

                ImageManager.getInstance().clearCache();// 首先清理cache
                ImageManager.getInstance().collectGarbage();
                initBuffer(size / 2);
            }
        }

        private int writerIndex;//写入data的 指针
        private int readIndex;// 已经读取data 的指针

        private Write mWrite;

        private boolean writeFlag = false;// 应该写入到视频文件当中

        private int index = 0;// 帧数（用于计算帧率）

        //视频帧率 便于《降低》帧数
        private int frameFPS = 0;// 大于0时 每frameFPS帧丢弃一帧

        /**
         * Counts every non-null frame offered, dropped ones included, so with frameFPS 5 the
         * frames numbered 5, 10, 15 and so on are skipped.
         */
        private int frameCount = 0;

        /**
         * frame must hold at least data.length bytes or arraycopy throws; the copy takes the same
         * lock that run holds while rotating, so run never reads a half-copied frame.
         */
        public void addFrame(byte[] frame) {

            if (frame == null || data == null) {
                return;
            }
            frameCount++;

            if (frameFPS <= 0 || (frameCount % frameFPS != 0)) {

                try {
                    lock.lock();
                    System.arraycopy(frame, 0, data, 0, data.length);// 将每帧数据拷貝进来

                    writerIndex++;

                } finally {
                    lock.unlock();
                }

            }

        }

        private ByteBuffer[] buff = null;// 数据缓冲区
        private int writeState = 0;

        public static final int WRITE_COUNT = 2;// 缓冲区个数

        public final void writeData(byte[] t) {// 写入一帧到缓冲区，缓冲区满时交给写线程写入硬盘

            // writeFlag means the current buffer filled while Write was busy. Every new frame is
            // dropped until Write is idle again; then the full buffer is handed over and filling
            // moves to the other buffer.
            if (writeFlag) {

                if (mWrite.hasNone() == false) { // 正在写入本地。 直接返回
                    return;
                }

                ((Buffer) this.buff[writeState]).flip();

                mWrite.writeBuffer(this.buff[writeState]);

                writeState = (writeState + 1) % WRITE_COUNT; // 值只有 0 1 两个值

                // The buffer switched to was left flipped by its last hand-off. Once Write has
                // drained it, remaining() is zero and compact() empties it with the full capacity
                // free. A fresh buffer already has room and is left alone.
                if (this.buff[writeState].remaining() < frameLength) {
                    this.buff[writeState].compact(); // 剩余空间不足时压缩缓冲区
                }

                writeFlag = false;
            }

            // If there is still no room, this frame is skipped without notice.
            if (this.buff[writeState].remaining() >= frameLength) {

                this.buff[writeState].put(FRAME_HEADER);// 写入头

                this.buff[writeState].put(t);

                index++;// 帧数增加一

                // Hand-off happens as soon as another frame will not fit, e.g. right after the
                // 16th put into a 16-frame buffer.
                if (this.buff[writeState].remaining() < frameLength) {

                    if (mWrite.hasNone()) {
                        //写入
                        ((Buffer) this.buff[writeState]).flip();

                        mWrite.writeBuffer(this.buff[writeState]);

                        writeState = (writeState + 1) % WRITE_COUNT;

                        if (this.buff[writeState].remaining() < frameLength) {
                            this.buff[writeState].compact();
                        }

                    } else { // 写入硬盘太慢 先缓存着。
                        writeFlag = true;
                    }
                }
            }
        }

        /**
         * Flushes the partly filled current buffer, including one that writeFlag left waiting. It
         * first polls every 10 ms until Write is idle; if Write has already stopped, the data is
         * not written.
         */
        public final void WriteLastData() {// 最后的结尾数据

            if (this.buff != null && this.buff[writeState] != null && this.mWrite != null) {

                if (this.buff[writeState].position() > 0) {

                    ((Buffer) this.buff[writeState]).flip();

                    while (!this.mWrite.hasNone() && !this.mWrite.isStop()) {
                        try {
                            sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }
                    if (this.mWrite.hasNone()) {
                        this.mWrite.writeBuffer(this.buff[writeState]);
                    }
                }
            }

        }

        /**
         * Only signals Write to finish; Write stops after any buffer it is currently writing.
         */
        public final void WriteDataClose() {

            if (mWrite != null) {
                mWrite.close();
            }
        }

        /**
         * Called at the end of run and from released; nulling buff makes a second call, and any
         * later WriteLastData, skip the buffers.
         */
        public void release() {

            WriteDataClose();

            if (buff != null) {
                ((Buffer) this.buff[0]).clear();
                ((Buffer) this.buff[1]).clear();
                buff[0] = null;
                buff[1] = null;
            }
            buff = null;

            clearVideoStateListener();

            System.gc(); // 通知系统回收这些 buff
            System.runFinalization();
        }

        /**
         * Polls the shared state on each pass. It starts or pauses audio to follow started and
         * stoped. While recording, paused or closing, it rotates and buffers at most one pending
         * frame per pass. It leaves the loop once closed with nothing pending, or on release. The
         * finally block flushes and closes the writer, waits for audio and Write to finish,
         * rewrites the header at offset 0 and notifies the listener.
         */
        public void run() {

            boolean isContinue = true;

            boolean hasNext = false;

            try {
                // Rotation target reused for every frame; writeData copies it into a buffer before
                // the next rotation overwrites it.
                final byte[] d = new byte[size];
                while (isContinue) {


                    // startAudio or stopAudio is called again on every pass for as long as the
                    // state holds.
                    if (state == MediaRecordState.started) { // 录制中 开始录音

                        if (mAudioRecorder != null) {
                            mAudioRecorder.startAudio();
                        }

                    } else if (state == MediaRecordState.stoped) {//暂停录制
                        if (mAudioRecorder != null) {
                            mAudioRecorder.stopAudio();
                        }
                    }

                    if (state == MediaRecordState.started || state == MediaRecordState.stoped || state == MediaRecordState.closed) {

                        if (writerIndex > 0 && readIndex != writerIndex) {// 有新的帧还没有读取，旋转后写入到本地

                            try {
                                lock.lock();

                                if (isFrontCamera) {

                                    writeFrameNV21Rotate270(data, d, width, height);

                                } else {
                                    writeFrameNV21Rotate90(data, d, width, height);
                                }

                                hasNext = true;

                                // Frames stored between two reads are skipped: only the newest
                                // slot content is rotated, and readIndex jumps to the current
                                // count.
                                readIndex = writerIndex;

                            } finally {
                                lock.unlock();
                            }

                        } else {

                            if (MediaRecordState.closed == state) { // 结尾了
                                hasNext = false;
                                isContinue = false;
                                break;
                            }

                            // Short wait for the next preview frame.
                            sleep(1);

                        }

                        if (hasNext) {
                            hasNext = false;
                            writeData(d);// 此处使用Memory 缓存 直接写入。
                        }

                    } else if (state == MediaRecordState.release) {

                        isContinue = false;
                        break;

                    } else {
                        // idle and prepared: nothing to do until recording starts.
                        sleep(10);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();

            } finally {

                WriteLastData();//最后写入数据

                WriteDataClose();// 关闭写入数据

                // 等待录音结束
                while (mAudioRecorder != null && mAudioRecorder.isRecordColse() == false) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                    }
                }

                // Write reaches STOP only after its last buffer is written, so the file body is
                // complete before the header is patched.
                while (mWrite != null && mWrite.isStop() == false) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                    }
                }

                if (mChannel != null) {
                    try {

                        if (listener != null && listener.get() != null) { // 按实际帧率更新文件头信息

                            // Example: allTime 4500 gives den 4, and with index 60 fps becomes
                            // 60/4 and the header rate 15:1. allTime 30000 is capped to den 10, so
                            // 300 frames give 30:1. Below 1000 the header is not rewritten and the
                            // first 60 bytes of the file stay as they were.
                            long den = allTime / 1000;

                            if (den > 10) {
                                den = 10;
                            }

                            if (den > 0) {
                                fps = new Rational(index, den);

                                // Integer division: 61 frames over 4 seconds gives 15:1 in the
                                // header, while fps keeps 61/4 for the listener.
                                Rational realRational = new Rational(index / den, 1);

                                createHeader(realRational); //创建最新的一个头文件

                                // The rebuilt header must fit in 100 bytes; otherwise put throws
                                // and the catch below reports onVideoError.
                                ByteBuffer headBuffer = ByteBuffer.allocate(100);

                                headBuffer.put(header);

                                ((Buffer) headBuffer).flip();

                                mChannel.position(0);

                                mChannel.write(headBuffer);

                                // Forces both content and metadata to the device before the
                                // channel is closed.
                                mChannel.force(true);

                            }
                        }

                        mChannel.close();

                        if (os != null) {
                            os.close();
                        }

                        // The listener gets the square size and the directory; fps is still the
                        // no-argument Rational from the constructor if no rate was computed.
                        if (listener != null && listener.get() != null) {
                            listener.get().onVideoFinish(minSize, minSize, fps, mDir);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        if (listener != null && listener.get() != null) {
                            listener.get().onVideoError(minSize, minSize, fps, mDir);
                        }
                    }
                }
                // Runs after errors as well, freeing the buffers and dropping the listener.
                release();
            }
        }

        /**
         * 旋转 帧
         *
         * @param frame
         * @param data
         * @param width
         * @param height
         */

        public final void writeFrameNV21Rotate270(byte[] frame, byte[] data, int width, int height) {

            // Turns an interleaved NV21 frame into a planar square frame: source row n, column c
            // of the kept square lands at output row minSize-1-c, column minSize-1-n. When width
            // >= height the first d columns are skipped, otherwise the first d rows, so the square
            // comes from the right or bottom. For minSize 4, source (0,0) goes to index 15 and
            // (0,1) to index 11.
            int m = 0, n = 0;

            int m1 = 0;// 源数据当前行的起点

            int minSize = Math.min(width, height);

            int d = Math.abs(width - height);// 起始位置

            int offsetX = 0;// 遍历之前要跳过的点

            int YLength = minSize * minSize;

            int k;

            if (width >= height) { // 宽大于高 那么就把 width - d 当做新的宽度

                offsetX = d;

            } else {
                m1 = d * width;
            }

            // Y 分量
            while (n < minSize) {
                // k walks up the output by one row per source column, starting from the last luma
                // byte.
                k = YLength - 1;
                m = offsetX;

                while (m < width) {
                    data[k - n] = frame[m1 + m];
                    k -= minSize;
                    m++;
                }

                n++;

                m1 = m1 + width;
            }

            //---------------------------------CrCb
            m1 = width * height;

            // NV21 chroma starts right after the full luma plane, as rows of width bytes holding
            // V,U pairs; the output puts a Cb plane of CbCrLength bytes after luma and the Cr
            // plane after that.
            int CbCrLength = YLength / 4;
            int CbCrSize = minSize / 2;
            n = 0;

            int offsetCb;

            int offsetCr;

            // A crop of d luma rows is d/2 chroma rows; horizontal crops reuse offsetX because d
            // bytes of a chroma row are d/2 pairs.
            if (width < height) {
                m1 = m1 + d / 2 * width;// 此处需要降低一半
            }

            while (n < CbCrSize) {

                // offsetCb and offsetCr start at the last byte of the Cb and Cr output planes and
                // step back one chroma row per pair, matching the luma walk.
                offsetCb = YLength - 1 + CbCrLength;

                offsetCr = offsetCb + CbCrLength;

                m = offsetX;

                while (m < width) {
                    // V, the first byte of each NV21 pair, goes to the Cr plane; U, the second,
                    // goes to Cb.
                    data[offsetCr - n] = frame[m1 + m];
                    m++;
                    data[offsetCb - n] = frame[m1 + m];
                    m++;

                    offsetCb -= CbCrSize;
                    offsetCr -= CbCrSize;
                }

                n++;

                m1 = m1 + width;
            }
        }

        public final void writeFrameNV21Rotate90(byte[] frame, byte[] data, int width, int height) {


            // Rotates the top-left minSize square of an NV21 frame clockwise into planar form:
            // source row r, column j goes to output row j, column minSize-1-r, e.g. for minSize 4
            // source (0,0) lands at index 3. There is no crop offset, so the right-hand columns or
            // bottom rows are the ones dropped.
            int nFrame = 0, nData = 0;
            int minSize = Math.min(width, height);

            int i = minSize - 1;

            // Y 分量
            while (i >= 0) {
                nData = 0;

                int j = 0;
                while (j < minSize) {
                    data[nData + i] = frame[nFrame + j];
                    nData += minSize;
                    j++;
                }
                // Advances a full preview row; only its first minSize bytes are read.
                nFrame += width;

                i--;
            }

            //---------------------------------CrCb

            nFrame = width * height;

            // After the luma loop nData equals minSize*minSize, the start of the Cb output plane,
            // and the chroma loop relies on that.
            int CbCrLength = minSize * minSize / 4;
            int CbCrSize = minSize / 2;
            int offsetCb;

            int offsetCr;

            i = CbCrSize - 1;

            while (i >= 0) {
                offsetCb = nData;

                offsetCr = nData + CbCrLength;

                int j = 0;
                while (j < minSize) {
                    // Same pair split as the 270 path: V to Cr, U to Cb, and each chroma row
                    // becomes a column.
                    data[offsetCr + i] = frame[nFrame + j];
                    j++;
                    data[offsetCb + i] = frame[nFrame + j];
                    j++;

                    offsetCb += CbCrSize;
                    offsetCr += CbCrSize;
                }
                nFrame += width;

                i--;
            }
        }

        /**
         * Clockwise rotation like writeFrameNV21Rotate90, but for planar input whose two chroma
         * planes each have rows of width/2 bytes. The first input plane fills the output chroma
         * plane at minSize*minSize. The second, starting at width*height + (height/2)*(width/2),
         * fills the plane after it. Only the top-left square of each plane is read.
         */
        public final void writeFrame90(byte[] frame, byte[] data, int width, int height) {

            int i = 0;
            int j = 0;

            int offset = 0;

            int k;

            int minSize = Math.min(width, height);

            i = minSize - 1;
            while (i >= 0) {
                k = 0;
                j = 0;
                while (j < minSize) {
                    data[k + i] = frame[offset + j];
                    k += minSize;
                    j++;
                }
                offset += width;
                i--;
            }

            int CbCrSize = minSize / 2;

            // Cr 数据
            int crWidth = width / 2;
            int crHeight = height / 2;

            offset = width * height;
            int base = minSize * minSize;

            i = CbCrSize - 1;
            while (i >= 0) {
                k = base;
                j = 0;
                while (j < CbCrSize) {
                    data[k + i] = frame[offset + j];
                    k += CbCrSize;
                    j++;
                }
                offset += crWidth;
                i--;
            }

            // Cb数据
            offset = width * height + crHeight * crWidth;
            base += CbCrSize * CbCrSize;
            i = CbCrSize - 1;
            while (i >= 0) {
                k = base;
                j = 0;
                while (j < CbCrSize) {
                    data[k + i] = frame[offset + j];
                    k += CbCrSize;
                    j++;
                }
                offset += crWidth;
                i--;
            }
        }

        /**
         * Planar counterpart of writeFrameNV21Rotate270 with the same mapping, source (r, c) to
         * output (minSize-1-c, minSize-1-r). Wider frames skip d luma columns and |width/2 -
         * height/2| chroma columns. All other frames, including square ones where d is 0, skip the
         * same counts of rows instead.
         */
        public final void writeFrame270(byte[] frame, byte[] data, int width, int height) {

            int i = 0;
            int j = 0;

            int offset = 0;

            int minSize = Math.min(width, height);


            int k, base = minSize * minSize - minSize;

            if (width > height) {

                int d = Math.abs(width - height);

                i = minSize - 1;
                while (i >= 0) {
                    k = base;
                    j = 0;
                    while (j < minSize) {
                        data[k + i] = frame[offset + d + j];
                        k -= minSize;
                        j++;
                    }
                    offset += width;
                    i--;
                }

                offset = width * height;

                // Cr 数据
                int crHeight = height / 2;

                int crWidth = width / 2;

                int CbCrSize = minSize / 2;

                // Moves base to the start of the last row of the first chroma output plane,
                // minSize*minSize + CbCrSize*CbCrSize - CbCrSize, e.g. 16 + 4 - 2 = 18 for minSize
                // 4.
                base = base + minSize + CbCrSize * CbCrSize - CbCrSize;

                int dd = Math.abs(crWidth - crHeight);// 需要跳过的位置

                i = CbCrSize - 1;
                while (i >= 0) {
                    k = base;

                    j = 0;
                    while (j < CbCrSize) {

                        data[k + i] = frame[offset + dd + j];

                        k -= CbCrSize;
                        j++;
                    }
                    offset += crWidth;
                    i--;
                }

                // Cb 数据
                offset = width * height + crHeight * crWidth;
                // Same position within the second chroma plane.
                base += CbCrSize * CbCrSize;

                i = CbCrSize - 1;
                while (i >= 0) {
                    k = base;

                    j = 0;
                    while (j < CbCrSize) {
                        data[k + i] = frame[offset + dd + j];
                        k -= CbCrSize;
                        j++;
                    }
                    offset += crWidth;
                    i--;
                }


            } else {

                int d = Math.abs(width - height);
                offset = d * width;

                i = minSize - 1;
                while (i >= 0) {
                    k = base;

                    j = 0;
                    while (j < minSize) {
                        data[k + i] = frame[offset + j];
                        k -= minSize;
                        j++;
                    }
                    offset += width;
                    i--;
                }

                // Cr 数据
                int crHeight = height / 2;

                int crWidth = width / 2;

                int CbCrSize = minSize / 2;

                int dd = Math.abs(crWidth - crHeight);// 需要跳过的行数

                offset = width * height + dd * crWidth;

                base = base + minSize + CbCrSize * CbCrSize - CbCrSize;

                i = CbCrSize - 1;
                while (i >= 0) {
                    k = base;

                    j = 0;
                    while (j < CbCrSize) {

                        data[k + i] = frame[offset + j];

                        k -= CbCrSize;
                        j++;
                    }
                    offset += crWidth;
                    i--;
                }

                // Cb 数据
                offset = width * height + crHeight * crWidth + dd * crWidth;
                base += CbCrSize * CbCrSize;

                i = CbCrSize - 1;
                while (i >= 0) {
                    k = base;

                    j = 0;
                    while (j < CbCrSize) {
                        data[k + i] = frame[offset + j];
                        k -= CbCrSize;
                        j++;
                    }
                    offset += crWidth;
                    i--;
                }
            }
        }
    }

    /**
     * Disk-writer thread that takes one buffer at a time: writeBuffer marks it STEP and wakes it,
     * run writes the buffer to mChannel and returns to NONE, and close asks it to move to STOP
     * once idle or after the current write. Its state field is this int, not the recording state
     * of the outer class.
     */
    class Write extends Thread {

        public static final int NONE = 0;
        public static final int STEP = 1;
        public static final int STOP = 2;

        /**
         * Read by WriteFrame through hasNone to decide whether a buffer can be handed over, so
         * only one buffer is ever being written.
         */
        private int state = NONE;

        private boolean isWillFinish = false;

        private Object obj = new Object();

        private ByteBuffer buff = null;

        public Write() {
            start();
        }

        public boolean hasNone() {
            return state == NONE;
        }

        public boolean isStop() {
            return state == STOP;
        }

        /**
         * The caller is expected to have seen hasNone() true; the state is set before the notify,
         * so run does not wait while work is pending.
         */
        public void writeBuffer(ByteBuffer buff2) {
            state = STEP;
            buff = buff2;
            commit();
        }

        private void commit() {
            synchronized (obj) {
                obj.notifyAll();
            }
        }

        /**
         * Finishing is deferred: a write already in progress completes first.
         */
        public void close() {
            isWillFinish = true;
            commit();
        }

        public void run() {
            while (state != STOP) {

                if (state == NONE) {
                    if (isWillFinish) {
                        state = STOP;
                        return;
                    }
                    synchronized (obj) {
                        try {
                            // The state is re-checked while holding obj, and commit needs obj to
                            // notify, so a writeBuffer or close that lands after the outer check
                            // still wakes this wait.
                            if (state == NONE && !isWillFinish) {
                                obj.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (state == STEP) {
                    // 操作写入操作
                    try {
                        // An IOException is printed and the buffer is dropped; the thread carries
                        // on as if the write had succeeded.
                        mChannel.write(buff);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The buffer itself stays with WriteFrame, which compacts and refills it once
                    // this reference is cleared.
                    buff = null;

                    if (isWillFinish) {
                        state = STOP;
                        return;
                    }

                    state = NONE;
                }
            }
        }
    }
}
