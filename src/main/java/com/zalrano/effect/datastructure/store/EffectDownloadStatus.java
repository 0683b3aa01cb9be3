/*
 * Download stages that an effect item is marked with through setEffectDownloadStatus.
 */
package com.zalrano.effect.datastructure.store;

public enum EffectDownloadStatus {
	NO_DOWNLOAD, DOWNLOADING, DOWNLOADED, SYNCHRONISED,
}
