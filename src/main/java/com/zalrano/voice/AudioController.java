/*
 * Owns the one MediaRecorder and MediaPlayer shared through getInstance and reports their state
 * changes to the listener of whichever caller started them. Recording writes into a cache file
 * through a file descriptor. On stop, the cache is copied to the requested path before the finish
 * is reported. Playback opens the file and prepares asynchronously, and the prepared and
 * seek-complete callbacks call startPlaying again, so one method handles start, seek and resume.
 * The stored play name, listener, seek and saver are replaced only when a different name arrives,
 * and they are cleared after each stop, release or error.
 */
package com.zalrano.voice;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.voice.AudioButton.IOnActionStatusChangedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioController {
	private static final String TAG = "VoiceAudioController";
	/*
	 * recorder
	 */
	private MediaRecorder mRecorder;
	/*
	 * player
	 */
	private MediaPlayer mPlayer;
	/**
	 * Opened for each new player and handed to it by file descriptor. It is closed on stop,
	 * release and fake pause.
	 */
	private FileInputStream mFileInputStream;

	/*
	 * record
	 */
	private String mRecordFileName;
	/**
	 * Open from startRecording until a stop, release or error; the recorder writes through its
	 * descriptor.
	 */
	private FileOutputStream mRecordFileOutputStream;
	private IOnActionStatusChangedListener mRecordListener;

	/*
	 * player
	 */
	private String mPlayFileName;
	private IOnActionStatusChangedListener mPlayListener;
	/**
	 * Used when onPrepared calls startPlaying again: a value above 0 seeks, any other value starts
	 * from the beginning. clearInfomation sets it to -1.
	 */
	private int mPlaySeekTo = 0;
	private IFakePauseStatusSaver mPlayFakePauseSaver;

	/*
	 * volume
	 */
	private static int mCurrentVolume;

	private static AudioController mAudioControllerInstance;

	public AudioController() {
		Settings.setParameters();
	}

	/**
	 * 获取AudioController单例
	 * 
	 * @return AudioController单例
	 */
	public static AudioController getInstance() {
		// Created on the first call; later calls return the same instance without running the
		// constructor again.
		if (mAudioControllerInstance == null) {
			mAudioControllerInstance = new AudioController();
		}
		return mAudioControllerInstance;
	}

	/**
	 * 
	 * 录音
	 * 
	 * @param fileName 录音文件的路径
	 * @param onActionStatusChangedListener 状态改变是回调
	 * 
	 */
	public void startRecording(String fileName, IOnActionStatusChangedListener onActionStatusChangedListener) {

		// A null or empty name returns false after onError is reported, so nothing below runs.
		if (saveRecordInformation(fileName, onActionStatusChangedListener)) {
			/* first create record file */
			if (!initRecordFileOutputStream()) {
				onRecordFilePathError(false);
				return;
			}

			// MediaRecorder needs this order: source, output format, then output file and encoder,
			// then prepare, then start. A setter called after prepare throws.
			mRecorder = new MediaRecorder();

			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			mRecorder.setOutputFormat(Settings.mFormatValue);
			try {

				// A recorder exists by this point, so a failure here resets and releases it and
				// reports onError.
				mRecorder.setOutputFile(mRecordFileOutputStream.getFD());
			} catch (Exception e1) {
				e1.printStackTrace();
				onRecordFilePathError(true);
				return;
			}

			mRecorder.setAudioEncoder(Settings.mEncoderValue);

			setAdvancedAudioRecordParameter();

			try {
				mRecorder.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				resetRecorder();
			}

			try {
				mRecorder.start();
				// onRecording is reported only after start succeeds.
				onActionStatusChangedListener.onRecording();
			} catch (Exception e) {
				e.printStackTrace();
				resetRecorder();
			}
		}
	}

	@TargetApi(8)
	private void setAdvancedAudioRecordParameter() {
		try {
			// NoSuchMethodError is caught so that, on a platform without setAudioChannels, the bit
			// rate and sample rate are still set.
			mRecorder.setAudioChannels(Settings.CHANNEL_COUNT);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}

		mRecorder.setAudioEncodingBitRate(Settings.ENCODING_BIT_RATE);
		mRecorder.setAudioSamplingRate(Settings.SAMPLE_RATE);
	}

	/**
	 * 
	 * 结束录音
	 * 
	 */
	public void stopRecording() {
		if (mRecorder != null) {
			try {
				// Stopping and releasing come before the stream is closed and the cache copied, so
				// the copy sees the finished recording. A failed copy reports onError instead of
				// onRecordFished. An exception from stop goes to resetRecorder, which reports
				// onError.
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;

				/* copy cache file to target file */
				tryCloseRecordFileOutputStream();
				if (!FileUtil.copyFile(Settings.mRecordCacheFilePath, mRecordFileName, true)) {
					onRecordFilePathError(false);
					return;
				}

				mRecordListener.onRecordFished();
			} catch (Exception e) {
				e.printStackTrace();
				resetRecorder();
			}
		}
	}

	/**
	 * 
	 * 释放Recorder
	 * 
	 */
	public void releaseRecorder() {
		// Unlike stopRecording, nothing is copied and the listener gets onIdle. Does nothing when
		// no recorder exists.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
			tryCloseRecordFileOutputStream();
			mRecordListener.onIdle();
		}
	}

	private void resetRecorder() {
		if (mRecorder != null) {
			// Does nothing, and sends no callback, when no recorder exists.
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			tryCloseRecordFileOutputStream();
			mRecordListener.onError();
		}
	}

	/**
	 * Pass true when a recorder exists and must be reset and released; with false, only onError is
	 * sent.
	 */
	private void onRecordFilePathError(boolean needResetMRecorder) {
		tryCloseRecordFileOutputStream();
		if (needResetMRecorder) {
			resetRecorder();
		} else {
			mRecordListener.onError();
		}
	}

	private void tryCloseRecordFileOutputStream() {
		// The field is cleared only when close succeeds.
		if (mRecordFileOutputStream != null) {
			try {
				mRecordFileOutputStream.close();
				mRecordFileOutputStream = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void tryClosePlayFileInputStream() {
		if (mFileInputStream != null) {
			try {
				mFileInputStream.close();
				mFileInputStream = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean initRecordFileOutputStream() {
		boolean isCreateFileSuccess = false;

		String filePath = Settings.mRecordCacheFilePath;
		// A null or empty cache path returns false, and startRecording then reports onError.
		if (filePath == null || filePath.length() == 0) {
			return isCreateFileSuccess;
		}

		File tempFile = new File(filePath);
		// Any existing cache file is deleted before a new stream is opened on that path.
		if (tempFile.exists()) {
			tempFile.delete();
		}

		try {
			mRecordFileOutputStream = new FileOutputStream(tempFile);
			if (mRecordFileOutputStream != null) {
				isCreateFileSuccess = true;
			}
		} catch (Exception e) {

		}
		return isCreateFileSuccess;
	}

	private boolean saveRecordInformation(String fileName, IOnActionStatusChangedListener onActionStatusChangedListener) {
		boolean success = false;
		if (fileName != null && fileName.length() > 0) {
			// Compares by reference. A different String instance releases the current recorder and
			// sends onIdle to the old listener. The same instance stops the current recording
			// first, which copies it and reports onRecordFished. Both do nothing when no recorder
			// exists.
			if (fileName != mRecordFileName) {
				onRecordInformationChanged();
			} else {
				stopRecording();
			}
			mRecordFileName = fileName;
			mRecordListener = onActionStatusChangedListener;
			success = true;
		} else {
			onActionStatusChangedListener.onError();
		}
		return success;
	}

	private void onRecordInformationChanged() {
		releaseRecorder();
	}

	/**
	 * 
	 * 播放音频
	 * 
	 * @param fileName 音频源的路径
	 * @param onActionStatusChangedListener 状态改变是回调
	 * 
	 */
	public void startPlaying(String fileName, IOnActionStatusChangedListener onActionStatusChangedListener, int seekToTime,
			IFakePauseStatusSaver fakePauseSaver) {
		// Trace with no player: startPlaying("a", l, 5000, s) stores seek 5000 and calls
		// prepareAsync. onPrepared calls startPlaying again with 5000, which now takes the first
		// branch and calls seekTo(5000). onSeekComplete then calls it with -1, which starts
		// playback and reports onPlaying.
		if (savePlayInformation(fileName, onActionStatusChangedListener, seekToTime, fakePauseSaver)) {
			if (mPlayer != null) {
				/*
				 * already created
				 */
				try {
					// With a player present, a seek of 0 or -1 starts from where the player
					// stands. pausePlaying keeps the player, so this path resumes a pause.
					if (seekToTime > 0) {
						mPlayer.seekTo(seekToTime);
					} else {
						mPlayer.start();
						mPlayListener.onPlaying();
					}
				} catch (Exception e) {
					e.printStackTrace();
					resetPlayer();
				}
			} else {
				/*
				 * create new player
				 */
				try {
					/*
					 * init player
					 */
					mPlayer = new MediaPlayer();

					mFileInputStream = new FileInputStream(new File(mPlayFileName));
					mPlayer.setDataSource(mFileInputStream.getFD());

					/*
					 * set listener
					 */
					mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Returning true marks the error as handled, so MediaPlayer does not
							// also call the completion listener.
							resetPlayer();
							return true;
						}
					});
					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							startPlaying(mPlayFileName, mPlayListener, mPlaySeekTo, mPlayFakePauseSaver);
						}
					});
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Reaching the end is handled as a stop: progress is saved as 0 and
							// onPlayStoped is sent.
							stopPlaying();
						}
					});
					mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

						@Override
						public void onSeekComplete(MediaPlayer mp) {
							startPlaying(mPlayFileName, mPlayListener, -1, mPlayFakePauseSaver);
						}
					});

					/*
					 * prepareAsync
					 */
					mPlayer.prepareAsync();
				} catch (Exception e1) {
					resetPlayer();
				}
			}
		}
	}

	public void replaying(String fileName, IOnActionStatusChangedListener onActionStatusChangedListener,
			IFakePauseStatusSaver fakePauseSaver) {
		// The seek of 0 is stored only if the name differs. An existing player seeks to 0, and
		// onSeekComplete restarts it.
		if (!savePlayInformation(fileName, onActionStatusChangedListener, 0, fakePauseSaver)) {
			startPlaying(mPlayFileName, mPlayListener, 0, fakePauseSaver);
		} else {
			if (mPlayer != null) {
				try {
					mPlayer.seekTo(0);
				} catch (Exception e) {
					e.printStackTrace();
					resetPlayer();
				}
			} else {
				startPlaying(mPlayFileName, mPlayListener, 0, fakePauseSaver);
			}
		}
	}

	public void replay() {
		/*
		 * fake stop first
		 */
		if (mPlayer != null) {
			// The player is released but the stored name, listener and saver are kept, so the
			// replaying call below can start a new player.
			savePlayingStatus(0);
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;

			mPlayListener.onPlayStoped();
		}

		/*
		 * then replay
		 */
		if (mPlayFileName != null) {
			replaying(mPlayFileName, mPlayListener, mPlayFakePauseSaver);
		}
	}

	/**
	 * 
	 * 暂停播放
	 * 
	 */
	public void pausePlaying() {
		if (mPlayer != null) {
			// The position is saved before pause, and it is -1 if reading it throws. The player is
			// kept, so a later startPlaying with the same name resumes it.
			savePlayingStatus(getCurrentPosition());

			mPlayer.pause();
			mPlayListener.onPlayPaused();
		}
	}

	public void pausePlayingFake() {
		if (mPlayer != null) {
			// Unlike pausePlaying, this releases the player and clears the stored info. The
			// position goes to the saver first, so a later startPlaying with that position
			// prepares a new player and seeks back.
			savePlayingStatus(getCurrentPosition());

			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;

			tryClosePlayFileInputStream();

			mPlayListener.onPlayPaused();

			clearInfomation();
		}
	}

	/**
	 * 
	 * 结束播放
	 * 
	 */
	public void stopPlaying() {
		if (mPlayer != null) {
			// Progress is saved and the listener notified before clearInfomation sets the saver
			// and listener to null.
			savePlayingStatus(0);

			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;

			tryClosePlayFileInputStream();

			mPlayListener.onPlayStoped();

			clearInfomation();
		}
	}

	/**
	 * Does the same as releasePlayer but also reports whether a player existed.
	 */
	public boolean releaseForVideoPlay() {
		if (mPlayer != null) {
			savePlayingStatus(0);

			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;

			tryClosePlayFileInputStream();

			mPlayListener.onIdle();

			clearInfomation();
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 释放Player
	 * 
	 */
	public void releasePlayer() {
		if (mPlayer != null) {
			savePlayingStatus(0);

			// Uses reset instead of stop, and the listener gets onIdle rather than onPlayStoped.
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;

			tryClosePlayFileInputStream();

			mPlayListener.onIdle();

			clearInfomation();
		}
	}

	private void resetPlayer() {
		if (mPlayer != null) {
			// Saving -1 makes the next start begin at the beginning.
			savePlayingStatus(-1);

			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;

			mPlayListener.onError();

			clearInfomation();
		}

	}

	private void savePlayingStatus(int currentProgress) {
		if (mPlayFakePauseSaver != null) {
			mPlayFakePauseSaver.savePlayingStatus(currentProgress);
		}
	}

	private void clearInfomation() {
		mPlayFileName = null;
		mPlayListener = null;
		mPlaySeekTo = -1;
		mPlayFakePauseSaver = null;
	}

	private boolean savePlayInformation(String fileName, IOnActionStatusChangedListener onActionStatusChangedListener,
			int seekTo, IFakePauseStatusSaver fakePauseStatusSaver) {
		boolean success = false;
		if (fileName != null && fileName.length() > 0) {
			// Compares with equals. When the name matches, the new listener, seek and saver are
			// ignored and the stored ones stay. A different name first ends the previous playback:
			// with a saver, it fake-pauses, which saves the position and sends onPlayPaused to the
			// old listener; without one, it releases the player and sends onIdle.
			if (!fileName.equals(mPlayFileName)) {
				onPlayInformationChanged();
				mPlayFileName = fileName;
				mPlayListener = onActionStatusChangedListener;
				mPlaySeekTo = seekTo;
				mPlayFakePauseSaver = fakePauseStatusSaver;
			}
			success = true;
		} else {
			onActionStatusChangedListener.onError();
		}
		return success;
	}

	private void onPlayInformationChanged() {
		if (mPlayFakePauseSaver != null) {
			pausePlayingFake();
		} else {
			releasePlayer();
		}
	}

	/**
	 * 
	 * 设置音量
	 * 
	 * @param leftVolume 左声道音量
	 * @param rightVolume 右声道音量
	 * 
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		// Has no effect until a player exists.
		if (mPlayer != null) {
			mPlayer.setVolume(leftVolume, rightVolume);
		}

	}

	/**
	 * 
	 * 获取媒体文件长度
	 * 
	 * @return 媒体文件长度
	 * 
	 */
	public int getDuration() {
		// Returns -1 when no player exists or the query throws.
		int duration = -1;
		if (mPlayer != null) {
			try {
				duration = mPlayer.getDuration();
			} catch (Exception e) {

			}
		}
		return duration;
	}

	/**
	 * 
	 * 获取当前播放位置
	 * 
	 * @return 当前播放位置
	 * 
	 */
	public int getCurrentPosition() {
		int currentPosition = -1;
		if (mPlayer != null) {
			try {
				currentPosition = mPlayer.getCurrentPosition();
			} catch (Exception e) {

			}
		}
		return currentPosition;
	}

	/**
	 * 
	 * 获取当前录音振幅
	 * 
	 * @return 当前录音振幅大小,0~otherMaxValue.
	 * 
	 */
	public int getMaxAmplitude(int otherMaxValue) {
		int currentAmplitude = 0;
		if (mRecorder != null) {
			if (otherMaxValue > 0) {
				// Scales the 16-bit amplitude to the range 0 to otherMaxValue. Example: a max of
				// 100 and a raw value of 16384 give 100*16384/32768 = 50. A max of 0 or below
				// returns the raw value. MediaRecorder reports the peak since the previous call.
				currentAmplitude = otherMaxValue * mRecorder.getMaxAmplitude() / 32768;
			} else {
				currentAmplitude = mRecorder.getMaxAmplitude();
			}
		}
		return currentAmplitude;
	}

	public interface IFakePauseStatusSaver {
		/**
		 * @param playingStatus 大于等于0表示当前播放进度(毫秒)，小于0表示开始播放
		 */
		void savePlayingStatus(int playingStatus);
	}

	public static void saveCurrentVolume() {
		// Reads the voice-call stream volume through the application context and stores it in a
		// static field.
		mCurrentVolume = ((AudioManager) Program.GetAppContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	public static int getCurrentVolume() {
		return mCurrentVolume;
	}

	/**
	 * True whenever a player exists, including while it is preparing or paused.
	 */
	public boolean getIsPlaying() {
		return (mPlayer != null);
	}
}
