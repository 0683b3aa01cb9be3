package com.zalrano.video.data;

import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.video.view.VideoPlayStatus;

import java.io.File;

/**
 * Playback state for one stream item, read and written by the player UI: status, length, position,
 * progress maximum, download location and play counters.
 */
public interface IVideoDataCallBack {
	
	/**
	 * 得到播放的状态
	 * @return
	 */
	public VideoPlayStatus getPlayStatus();
	
	/**
	 * 设置播放的状态
	 * @param status
	 */
	public void setPlayStatus(VideoPlayStatus status);
	
	/**
	 * 得到所属于的对象
	 * @return
	 */
	public String getVoiceBelonged();
	
	/**
	 * 设置所属于的对象
	 */
	public void setBelonged(String strBelonged);
	
	/**
	 * 得到播放长度
	 * @return
	 */
	public int getPlayLength();
	
	/**
	 * 设置播放长度
	 * @param length
	 */
	public void setPlayLength(int length);
	
	/**
	 * 得到当前播放的位置
	 * @return
	 */
	public int getPlayPosition();
	
	/**
	 * 设置当前播放的位置
	 */
	public void setPlayPosition(int position);
	
	/**
	 * 得到播放的最大进度条值
	 * @return
	 */
	public int getPlayProgressBarMax();
	
	/**
	 * 设置播放的最大进度条值
	 * @param nMax
	 */
	public void setPlayProgressBarMax(int nMax);
	
	/**
	 * Remote source of the media; getDownloadFilePath gives where it is stored locally.
	 */
	public String getDownloadUrl();
	
	public void setDownloadUrl(String downloadUrl);
	
	public String getDownloadFilePath();
	
	/**
	 * The path is set from a File but read back as a String; implementations decide the
	 * conversion.
	 */
	public void setDownloadFilePath(File file);
	
	public int getPositionInArray();//得到序号
	
	public void setPositionInArray(int n);//设置在数据当中的位置，为了处理对应UI所走的流程
	
	/**
	 * 判断数据是否有效
	 * @return
	 */
	public boolean isDataInvalid();
	
	/**
	 * 返回是否需要保存播放状态
	 * @return
	 */
	public boolean isSavePlayStatus();
	
	/**
	 * 设置是否需要保存播放状态
	 * @param isSave
	 */
	public void setIsSavePlayStatus(boolean isSave);
	
	/**
	 * 返回是否需要统计播放次数
	 * @return
	 */
	public boolean isNeedSendPlayStatistic();
	
	/**
	 * 设置是否需要统计播放次数
	 * @param isNeed
	 */
	public void setIsNeedSendPlayStatistic(boolean isNeed);
	
	/**
	 * 返回是否是自己
	 * @return
	 */
	public boolean isMyself();
	
	/**
	 * 得到数据
	 * @return
	 */
	public V2StreamItemDS getStreamData();
	
	/**
	 * 设置数据
	 */
	public void setStreamData( V2StreamItemDS data);
	
	/**
	 * 得到播放的次数
	 * @return
	 */
	public int getPlayedCount();
	
	public void setPlayedCount(int count);
	
	public boolean isPlayed();
	
	public void setIsPlayed(boolean isPlayed);
}
