package com.zalrano.model;

/**
 * to determine which the status of the data
 */
public enum DataStatus {
	/**
	 * Load states first, then a separate pair describing whether cached data is complete.
	 */
	EMPTY,
	NEW,
	OLD,
	OPERATING_FIRSTTIME,
	OPERATING,
	PARCING_DATA,
	PARCE_DATA_FINISHED,
	
	CACHE_DATA_NOT_COMPLETE,
	CACHE_DATA_COMPLETE;
}
