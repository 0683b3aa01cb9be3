package com.zalrano.queue;

/**
 * 状态
 */
public enum STATUS {

	/** 等待执行状态 */
	STANDBY,

	/** 重新开始状态 */
	RESTART,

	/** 开始状态 */
	START,

	/** 预处理状态 */
	PRETREATMENT,

	/** 执行状态 */
	RUNNING,

	/** 取消状态 */
	CANCELLED,

	/** 完成状态 */
	COMPLETE,

	/** 错误状态 */
	ERROR,

	/** 内部错误 */
	FATAL_ERROR,

	/** 超时状态 */
	TIMEOUT;
}
