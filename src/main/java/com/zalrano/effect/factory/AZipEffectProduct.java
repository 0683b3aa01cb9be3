/*
 * Downloads one effect and brings it into a folder set: a FileRequest fetches the zip through
 * DownloadZipFileManager into the factory's effects folder, saveEffect writes the market info into
 * that folder and has the factory index it, and the parsed item goes to the listener. The executor
 * keys every request, which is what isDownloading and cancellAll search, while getEffectData
 * re-reads the whole set from the factory.
 */
package com.zalrano.effect.factory;

import com.zalrano.effect.datastructure.IEffectItem;
import com.zalrano.effect.datastructure.zip.AZipEffectListDS;
import com.zalrano.file.EasyFileManager;
import com.zalrano.file.effect.FileManager;
import com.zalrano.net.DownloadZipFileManager;
import com.zalrano.net.Executers;
import com.zalrano.net.FileRequest;
import com.zalrano.net.INetListener;
import com.zalrano.net.Request;
import com.zalrano.net.Response;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The effects of one folder set: downloads an effect zip, unzips it into a folder named by its version id, stores
 * the market's info for it in "<version id>.extra" and takes it into the set. Listener calls come on the looper
 * of the thread that built the product.
 */
public abstract class AZipEffectProduct<T extends IEffectItem, L extends AZipEffectListDS<T>> {

	public static final int ERROR_DOWNLOAD = 163;
	public static final int ERROR_INVALID_ZIP = 164;
	static final String EXTRA_FILE_TAIL = ".extra";

	protected final String TAG = getClass().getSimpleName();
	private IEffectJSONObjectFactory mFactory;
	private Executers mExecuters;

	public AZipEffectProduct(IEffectJSONObjectFactory factory) {
		mFactory = factory;
		mExecuters = new Executers();
	}

	protected abstract L parseZipEffectList(JSONObject json);

	protected abstract T parseZipEffectItem(JSONObject json);

	public L getEffectData() {
		// Parses fresh from the factory on each call; no list is kept here.
		return parseZipEffectList(mFactory.getEffects());
	}

	public void getEffect(final String versionId, String zipUrl, final String extra, final IProgressListener<T> listener) {
		Logger.verbose(TAG, "getEffect -> " + versionId + " from " + zipUrl);
		FileRequest request = new FileRequest(new DownloadZipFileManager(mFactory.getEffectsDir()), zipUrl, versionId);
		request.addNetListener(new INetListener<File>() {
			@Override
			public void onNetStarted(Request<File> request) {
				listener.onProgressUpdate(versionId, 0);
			}

			@Override
			public void onNetWaiting(Request<File> request) {
			}

			@Override
			public void onNetLoading(Request<File> request, int percentage) {
				listener.onProgressUpdate(versionId, percentage);
			}

			@Override
			public void onNetFinished(Request<File> request, Response<File> response) {
				// A finished request without a file and a folder the factory rejects both end as
				// ERROR_INVALID_ZIP; network failures end as ERROR_DOWNLOAD instead.
				JSONObject json = response.getResult() == null ? null : saveEffect(response.getResult(), versionId, extra);
				if (JsonUtils.isEmpty(json)) {
					listener.onError(ERROR_INVALID_ZIP);
				} else {
					// fromCache is false because the item comes from a fresh download.
					listener.onJsonBack(parseZipEffectItem(json), false);
				}
			}

			@Override
			public void onNetError(Request<File> request, Response<File> response) {
				listener.onError(ERROR_DOWNLOAD);
			}

			@Override
			public void onNetFinishedInternalDone(Request<File> request, Response<File> response) {
			}
		});
		mExecuters.addRequest(request);
	}

	private JSONObject saveEffect(File folder, String versionId, String extra) {
		// The market info goes into <versionId>.extra inside the downloaded folder before the
		// factory indexes that folder; for versionId "100_3" the file is "100_3.extra".
		EasyFileManager.writeString(extra, FileManager.getStorageFileManager().write(new File(folder, versionId + EXTRA_FILE_TAIL).getPath()));
		return mFactory.saveEffect(versionId);
	}

	public boolean isDownloading(String effectId, String zipUrl) {
		// Looks for an executor task whose key is the FileRequest key prefix followed by this
		// effect id with an optional _<version> suffix; for id 100, keys ending in 100 or 100_3
		// fit.
		return mExecuters.hasTaskByKeyPattern(Pattern.quote(FileRequest.getKey(FileRequest.class, "")) + EffectKey.getFindingEffectsPattern(effectId));
	}

	public boolean deleteEffect(String effectId) {
		return mFactory.deleteEffect(effectId);
	}

	public void cancellAll() {
		// ".*" matches every key, so every request of this product's executor is cancelled.
		mExecuters.cancelByKeyPattern(".*");
	}

	public static interface IProgressListener<T> {
		void onJsonBack(T data, boolean fromCache);

		void onProgressUpdate(String effectFolderName, int progress);

		void onError(Object err);
	}
}
