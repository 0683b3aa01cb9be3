package com.zalrano.util.download;

/**
 * 下载VOICE的各种模式
 */
public enum VoiceDownLoadType {
	/**
	 * ordinal() follows declaration order, so reordering these constants changes their ordinals.
	 */
	UNKNOW,
	STREAM, // 流
	BIG_SMALL, // 小图 大图
	STREAM_DETAIL, // 流详细里面
	COMMENT_LIST, // 评论列表
	COMMENT_LIST_REPLY, // 评论列表里面的reply
	REMIND, // REMIND
	ME_VIEW, // 我的页面上面
	CHAT_MSG; // 聊天里面
}
