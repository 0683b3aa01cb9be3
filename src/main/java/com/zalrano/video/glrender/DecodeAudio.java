/*
 * Decodes the first audio track of a media file to 16-bit PCM through a PCMWriter, keeping only
 * the span between a head cut and a tail cut given in milliseconds. Callers set the cuts and then
 * call decode. decode reads the track format to size the writer, runs a
 * MediaExtractor-to-MediaCodec loop, and writes each decoded buffer whose timestamp falls inside
 * the cut window. While decoding it compares buffer sizes with the byte count that the declared
 * sample rate and channel count predict, and raises the writer's rate or channel count when they
 * differ by a factor of two or four.
 */
package com.zalrano.video.glrender;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class DecodeAudio {
	private static final String TAG = "DecoderTest";
	String mSrcMpegFile = null;
	String mDstPcmFile = null;
	/**
	 * Cut positions in milliseconds; a tail of 0 becomes the track duration once the format is
	 * read.
	 */
	private int mCutHead = 0;
	private int mCutTail = 0;
	private int mSizeInOneSecond = 0;
	private long mCutHeadSize = 0;
	private long mCutTailSize = 0;
	private boolean bCutHeadBegin = false;
	private boolean bCutTailEnd = false; 
	private int mChannelCount = 2;//默认立体声
	private int mSampleRate = 44100;
	private boolean bFirst = true;
	private long lastPresentation;
	private long realAudioPresenTime = 0;
	private PCMWriter mPcmWriter;
	/**
	 * bPrepared is set once prepareInfo has measured a buffer; sizeDouble and sizeFourTimes record
	 * whether that buffer was about two or four times the expected byte count.
	 */
	private boolean bPrepared = false;
	private boolean sizeDouble = false;
	private boolean sizeFourTimes = false;
	/**
	 * 
	 * @param SrcMpegFile
	 * @param DstPcmFile
	 */
	public DecodeAudio(String SrcMpegFile, String DstPcmFile) {
		mSrcMpegFile = SrcMpegFile;
		mDstPcmFile = DstPcmFile;
	}
	
	
	/**
	 *  外部设置被裁减掉的头时间,
	 * @param time ms typically
	 */
	public void setHeadCut(int time) {
		mCutHead = time;
	}
	
	public long getRealAudioPresentTime() {
		return realAudioPresenTime;
	}
	
	/**
	 * 外部设置被裁减掉的尾时间,
	 * @param time ms typically
	 */
	public void setTailCut(int time) {
		mCutTail = time;
	}
	
	/**
	 * Reads channel count, sample rate and duration in microseconds, clamps the tail cut to the
	 * duration, and opens the writer with a whole-second length: a 9500000 µs track with no cuts
	 * gets a tail of 9500 ms and len 9. A failure creating the writer is only printed, which
	 * leaves mPcmWriter null.
	 */
	private void getMediaFormat2CreatWriter(MediaFormat format) {
		mChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		long duration = format.getLong(MediaFormat.KEY_DURATION);
		
		mSizeInOneSecond = mSampleRate * mChannelCount * 16 /8;
		if (mCutTail*1000L > duration || mCutTail==0) {
			mCutTail = (int)(duration/1000);
		}
		int len = (int)(duration/1000000);
		if (mCutTail - mCutHead > 0) {
			len = (mCutTail - mCutHead)/1000;
		}
		try {
			mPcmWriter = new PCMWriter(mDstPcmFile, 16, mSampleRate, mChannelCount, len);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	/**
	 * Treats each 4-byte frame as two 16-bit samples and compares the two halves; buffers of 100
	 * bytes or less give false. A mismatch returns false at once, otherwise the last frame
	 * examined decides (all zeros gives false, equal halves gives true), and the buffer's final
	 * frame is not examined.
	 */
	private boolean isChannelStereo(byte[] buf) {
		boolean ret = false;
		if (buf != null && buf.length > 100) {
			for (int i=0; i<(buf.length/4)-1; i++) {
				byte b0 = buf[i*4+0];
				byte b1 = buf[i*4+1];
				byte b2 = buf[i*4+2];
				byte b3 = buf[i*4+3];
				if (b0 == 0 && b1 == 0 && b2 ==0 && b3 ==0) {
					ret = false;
				} else {
					if ( b0 == b2 &&
							b1 == b3) {
						ret = true;
					} else {
						ret = false;
						break;
					}
				}
			}
		}
		return ret;
	}
	/**
	 * Expected bytes are rate * interval µs * channels * 2 / 1e6; at 44100 Hz stereo with a 23220
	 * µs gap that is about 4096, so an 8192-byte buffer (within 2 bytes of double) sets
	 * sizeDouble. It needs a non-empty buffer and two non-zero timestamps, and returns false until
	 * then.
	 */
	private boolean prepareInfo(MediaCodec.BufferInfo info, int samplerate, int channelcount) {
		
		if (info.size != 0 && info.presentationTimeUs != 0
				&& lastPresentation!=0 ) {
			long interval = info.presentationTimeUs - lastPresentation;
			double size = (samplerate*interval*channelcount*2L)/1E06;
			
			if (Math.abs(info.size - (2.0 * size)) < 2.0) {
				sizeDouble = true;//两倍之差
			} else if (Math.abs(info.size - (4.0 * size)) < 2.0) {
				sizeDouble = false;
				sizeFourTimes = true;//4倍之差
			} else {
				sizeDouble = false;
				sizeFourTimes = false;
			}
			bPrepared = true;
		}
		return bPrepared;
	}
	/**
	 * 当两包数据中间的间隔（presentation times）不符合设置的采样率和通道数，则判断采样率和通道数不匹配，
	 * 该包的时间长度是上个点的两倍
	 * @param info
	 * @param samplerate
	 * @param channelcount
	 * @return
	 */
	private boolean isSizeTwoTimesBigger(MediaCodec.BufferInfo info,int samplerate,int channelcount) {
		boolean ret = false;
		long interval = info.presentationTimeUs - lastPresentation;
		double size = (samplerate*interval*channelcount*2L)/1E06;
		// If both timestamps are equal the expected size is 0.0, so a non-empty buffer divides to
		// infinity and counts as bigger.
		if (info.size/size >= 2.0) {
			ret = true;
		}
		return ret;
	}
	
	public void decode() throws IOException {
		bCutHeadBegin = false;
		bCutTailEnd = false;
		File inputFile = new File(mSrcMpegFile);   // must be an absolute path
		if (!inputFile.canRead()) {
			throw new FileNotFoundException("Unable to read " + inputFile);
        }
		MediaExtractor extractor = new MediaExtractor();
		extractor.setDataSource(inputFile.toString());
		int trackIndex = -1;
		String mine = "";
		int numTracks = extractor.getTrackCount();
		// find and select the first audio track present in the file.
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            Log.i(TAG, "TRACK #" + i + ": " + format);
            mine = format.getString(MediaFormat.KEY_MIME);
            if (mine.startsWith("audio/")) {
            	trackIndex = i;
            	break;
            }
        }
        
        if (trackIndex < 0) {
            extractor.release();
            throw new IOException("No audio track in " + inputFile);
        }
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        
        mine = format.getString(MediaFormat.KEY_MIME);
        // This must come before the loop because it clamps mCutTail and creates mPcmWriter.
        getMediaFormat2CreatWriter(format);
        
        
        extractor.selectTrack(trackIndex);
        MediaCodec codec = MediaCodec.createDecoderByType(mine);
        codec.configure(format, null, null, 0);

        codec.start();
        ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        
        int numBytesDecoded = 0;
        int numBytesWritten = 0;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        bPrepared = false;
        sizeDouble = false;
        lastPresentation = 0;
        bFirst = true;
        // start decode loop
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;
        // Each pass feeds at most one sample and drains at most one output buffer, and each step
        // waits up to 5 ms.
        while (!sawOutputEOS) {
            if (!sawInputEOS) {
            	int inputBufIndex = codec.dequeueInputBuffer(5000);
            	if (inputBufIndex >= 0) {
            		ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
            		int sampleSize = extractor.readSampleData(dstBuf, 0);
            		long presentationTimeUs = 0;
            		if (sampleSize < 0) {
            			Log.d(TAG, "saw input EOS.");
            			sawInputEOS = true;
            			sampleSize = 0;
            		} else {
            			presentationTimeUs = extractor.getSampleTime();
            		}
            		// At input end an empty buffer carrying the end-of-stream flag is queued, so
            		// the decoder flushes what it still holds.
            		codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            		if (!sawInputEOS) extractor.advance();
            	}
            
            }
        	
        	int res = codec.dequeueOutputBuffer(info, 5000);
            // A bCutTailEnd set on an earlier pass ends the loop here; the test reads info even
            // when no buffer came back.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || bCutTailEnd) {
            	Log.d(TAG, "saw output EOS.");
                sawOutputEOS = true;
            }
            if (res >= 0) {
            	
            	if (!bPrepared) {
                	boolean ret = prepareInfo(info,mSampleRate,mChannelCount);
                	// Twice the expected size on a stereo writer is taken to mean the real rate is
                	// double; four times on a mono writer means double rate and stereo.
                	if (ret && sizeDouble &&mPcmWriter.getChannelCount()==2) {
                		mSampleRate = mSampleRate*2;
                		mPcmWriter.setSampleRate(mSampleRate);
                	}
                	
                	if (ret && sizeFourTimes &&mPcmWriter.getChannelCount()==1) {
                		mSampleRate = mSampleRate*2;
                		mPcmWriter.setSampleRate(mSampleRate);
                		mChannelCount = 2;
                		mPcmWriter.setChannelCount(2);
                	}
                }
            	
                int outputBufIndex = res;
                ByteBuffer buf = codecOutputBuffers[outputBufIndex];
                
                // The first buffer that reaches the head cut starts writing, and its timestamp is
                // kept for getRealAudioPresentTime.
                if (!bCutHeadBegin && (info.presentationTimeUs >= mCutHead*1000L)) {
                	bCutHeadBegin = true;
                	realAudioPresenTime = info.presentationTimeUs;
               }
                
                // Writing stops 200 ms past the tail cut: a 10000 ms tail ends at the first buffer
                // at or after 10200000 µs.
                if (!bCutTailEnd && mCutTail!=0 && (info.presentationTimeUs >= (mCutTail+200)*1000L)) {
                	bCutTailEnd = true;
                }
                
                if (bCutHeadBegin && !bCutTailEnd) {
                	byte[] chunk = new byte[info.size];
                	buf.get(chunk); // Read the buffer all at once
                	// A mono writer fed buffers that look like duplicated stereo and are at least
                	// twice the expected size switches to two channels, and clearing bPrepared
                	// makes the next buffer recalibrate.
                	if (bPrepared && mPcmWriter.getChannelCount()==1 && isChannelStereo(chunk)
                			&& isSizeTwoTimesBigger(info, mSampleRate, mChannelCount)) {
                		mChannelCount = 2;
                		mPcmWriter.setChannelCount(mChannelCount);
                		bPrepared = false;
                	}
                	if (chunk.length > 0) {
                		mPcmWriter.writeWave(chunk);
                	} 
                	numBytesWritten += info.size;
                }
                
                buf.clear(); // ** MUST DO!!! OTHERWISE THE NEXT TIME YOU GET THIS SAME BUFFER BAD THINGS WILL HAPPEN
                
                // Saved for every output buffer, inside the cut window or not, so each interval is
                // measured between consecutive buffers.
                lastPresentation = info.presentationTimeUs;
                numBytesDecoded += info.size;
                Log.d(TAG, "numBytesDecoded size = "+numBytesDecoded);
                codec.releaseOutputBuffer(outputBufIndex, false);
            } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();
                Log.d(TAG, "output buffers have changed.");
            } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat oformat = codec.getOutputFormat();
                Log.d(TAG, "output format has changed to " + oformat);
            }
        }
        
        codec.stop();
        codec.release();
        extractor.release();
        mPcmWriter.close();
	}
}
