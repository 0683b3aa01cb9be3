/*
 * Describes one voice item's data as getter and setter pairs: its download URL, its play length,
 * whether it is downloading or has been played, its play count and position, its progress-bar
 * maximum and its AudioOperatingStatus. IVoiceUiCallBacks.updateView receives an object of this
 * type.
 */
package com.zalrano.voice.callbacks;

public interface IVoiceDataCallbacks {
	/**
	 * The integer status codes run from 100 to 107 in the same order as AudioOperatingStatus, so
	 * each equals 100 plus the ordinal of the matching enum value.
	 */
	public static final int STATUS_IDEL = 100;
	public static final int STATUS_RECORDING = 101;
	public static final int STATUS_RECORD_STOPED = 102;
	public static final int STATUS_PLAY_PREPARING = 103;
	public static final int STATUS_PLAYING = 104;
	public static final int STATUS_PLAY_STOPED = 105;
	public static final int STATUS_PLAY_PAUSED = 106;
	public static final int STATUS_ERROR = 107;
	
	public String getVoiceBelonged() ;
	public void setVoiceBelonged(String voiceUrl) ;

	public void setPositionInArray(int position) ;
	public int getPositionInArray() ;

	public String getDownloadUrl() ;

	public void setDownloadUrl(String downloadUrl) ;

	public boolean isDataInvalid() ;

	public int getPlayLength() ;

	public void setPlayLength(int playLength) ;

	public boolean isDownloading() ;

	public void setIsDownloading(boolean isDownloading) ;
	
	public boolean isPlayed() ;
	
	public void setIsPlayed(boolean isPlayed) ;
	
	public int getPlayedCount();
	public void setPlayedCount(int playedCount) ;
	
	public int getPlayPosition() ;
	
	public void setPlayPosition(int playPosition) ;
	
	public int getPlayProgressBarMax() ;
	public void setPlayProgressBarMax(int max) ;
	
	public AudioOperatingStatus getPlayStatus() ;
	public void setPlayStatus(AudioOperatingStatus status) ;
	
	public boolean isSavePlayStatus() ;
	public void setIsSavePlayStatus(boolean isSavePlayStatus) ;
	
	public boolean isNeedSendPlayStatistic() ;
	public void setIsNeedSendPlayStatistic(boolean isNeedSendPlayStatistic) ;
	
	public boolean isMyself() ;
}
