/*
 * Writes 4:2:0 video to a file in the Y4M layout: a space-padded text header at offset 0, then,
 * for each frame, a frame marker followed by the raw picture bytes. The constructor builds and
 * writes the header and sizes an in-memory buffer. writeFrame fills that buffer and flushes it to
 * the file channel when the next frame would not fit. Call writeLastData before close, because
 * close clears the buffer without writing it.
 */
package com.google.utils;

import com.google.libvpx.Rational;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Writes video frames to a Y4M file.
 */
public class Y4MWriter extends Y4MFormat {
	private FileOutputStream os = null;
	private RandomAccessFile randomAccessFile = null;
	private FileChannel mChannel;
	private ByteBuffer mByteBuffer;
	private int mFrameLength;
	/**
	 * Target header length: 59 bytes of fields and padding plus the newline.
	 */
	private static final int HEADER_SIZE = 60;

	public Y4MWriter(String filepath,
			int width, int height, Rational fps) throws IOException {
		createHeader(width, height, fps);
		randomAccessFile = new RandomAccessFile(filepath, "rw");
		mChannel = randomAccessFile.getChannel();	
		// Leaves the channel just past the header, where frames start.
		writeFileHeadN();
		// 4:2:0 uses 1.5 bytes per pixel over the full picture: 640x480 gives 460800. Each
		// frame passed in should be this size.
		int length = Math.min(width, height);
		int dataSize = width*height*3/2;
		mFrameLength = FRAME_HEADER.length + dataSize;
		// frames are buffered in memory, ten at a time
		int CACHE_SIZE = mFrameLength * 10;
		mByteBuffer = ByteBuffer.allocate(CACHE_SIZE);
	}

	/**
	 * Writes the file header at the start of the file.
	 * 
	 * @throws IOException
	 */
	private void writeFileHeadN() throws IOException{
		if(mChannel == null) return;
		ByteBuffer headBuffer = ByteBuffer.allocate(100);
		headBuffer.put(this.header);
		headBuffer.flip();
		mChannel.position(0);
		while(headBuffer.hasRemaining()){
			mChannel.write(headBuffer);
		}
		headBuffer.clear();
	}
	
	/**
	 * Stores the stream properties in inherited fields and rebuilds the header bytes from them,
	 * with progressive frames and a fixed 1:1 pixel aspect ratio.
	 */
	private void createHeader(int width, int height, Rational fps) throws IOException {
		// store dimensions
		this.width = width;
		this.height = height;
		this.fps = fps;

		this.par = new Rational(1L, 1L);

		// assuming 4:2:0
		this.chromaType = new ChromaType("420");

		this.interlace = new Interlaced('p');

		// generate string
		ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
		headerStream.write(YUV4MPEG);
		headerStream.write('2');
		headerStream.write(' ');
		headerStream.write('W');
		headerStream.write(Integer.toString(width).getBytes("UTF8"));
		headerStream.write(' ');
		headerStream.write('H');
		headerStream.write(Integer.toString(height).getBytes("UTF8"));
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

		// fill any additional space with spaces and ensure width of 59
		while (headerStream.size() < (HEADER_SIZE - 1)) {
			headerStream.write(' ');
		}

		// A short header comes out exactly 60 bytes. One whose fields already pass 59 bytes gets
		// no padding and keeps its full length.
		headerStream.write('\n');
		header = headerStream.toByteArray();
	}

	public void writeFrame(byte[] frame) throws IOException {
		// The room check counts one frame of the expected size, so frame should be exactly
		// width*height*3/2 bytes. With ten slots, the eleventh call flushes first.
		if(mByteBuffer.remaining() >= mFrameLength){
			mByteBuffer.put(FRAME_HEADER);
			mByteBuffer.put(frame);
		}else{
			mByteBuffer.flip();
			mChannel.write(mByteBuffer);
			// compact keeps any bytes the channel did not accept and frees room after them.
			mByteBuffer.compact();
			mByteBuffer.put(FRAME_HEADER);
			mByteBuffer.put(frame);
		}
	}

	/**
	 * Overwrites the header in place and restores the write position. Frames already written stay
	 * aligned only if the new header has the same length, which padding gives while the fields fit
	 * in 59 bytes.
	 */
	public void reWriteFileHead(Rational fps) throws IOException{
		long pos = mChannel.position();
		createHeader(width, height, fps);
		this.writeFileHeadN();
		mChannel.position(pos);
	}
	
	
	/**
	 * Writes any frames still buffered to the file.
	 * @throws IOException
	 */
	public void writeLastData() throws IOException{
		if(mChannel != null && mByteBuffer != null){
			if(mByteBuffer.position() > 0){
				mByteBuffer.flip();
				mChannel.write(mByteBuffer);
				mByteBuffer.compact();
			}
		}
	}
	
	public void close() {
		try {
			if (os != null) {
				os.flush();
				os.close();
			}
			if(mChannel != null){
				// Pushes file content and metadata to storage before the channel is closed.
				mChannel.force(true);
				mChannel.close();
			}
			if(mByteBuffer != null){
				// Clearing drops frames not yet written.
				mByteBuffer.clear();
			}
			
			if(randomAccessFile != null){
				randomAccessFile.close();
			}
		} catch (IOException e) {
			System.err.println("Error closing " + os + " : " + e);
		}
	}
	
	
}
