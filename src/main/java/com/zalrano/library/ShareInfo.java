/*
 * Carries a request to share to one third-party social network: a command, the source of the share
 * and the target network. The doConfigShare overloads act only when the command is YES and all
 * three fields are set. They either hand the JSON from toJsonString to a JsonRpcModel's listeners
 * or call CommonUseModel.shareSysn with the network name and source value. The String overload
 * reads that same JSON back and makes the same call. newInstance maps an integer network code to a
 * ThirdSNS constant, and the Parcelable members let the object pass between Android components.
 */
package com.zalrano.library;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.oldmodel.CommonUseModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.Logger;

import org.json.JSONObject;

/**
 * Share configuration for a third-party SNS.
 * 
 */
public class ShareInfo implements Parcelable {

	public static final String LAST_ACTIVITY_CMD_SHARE_WITH_FRIENDS = "SHARE_WITH_FRIENDS";

	private static final String TAG = ShareInfo.class.getSimpleName();
	/**
	 * It means whether to start share for current platform.
	 */
	public static enum ShareCmd {
		/**
		 * Only YES leads to any action in doConfigShare; NO and NONE fall through, and newInstance
		 * uses NONE for codes it does not know.
		 */
		NONE, YES, NO
	}


	/**
	 * These keys are written by toJsonString and read by doConfigShare(String), so both sides must
	 * keep the same names.
	 */
	public static final String KEY_SNS = "sns";
	public static final String KEY_SOURCE = "source";

	public ShareInfo(ShareCmd cmd, ShareSource source, ThirdSNS sns) {
		mCmd = cmd;
		mSource = source;
		mSns = sns;
	}

	public ShareCmd mCmd;

	/**
	 * Reads the three fields in the same order writeToParcel writes them; changing one order
	 * without the other makes the casts fail.
	 */
	public ShareInfo(Parcel source) {
		mCmd = (ShareCmd) source.readSerializable();
		mSource = (ShareSource) source.readSerializable();
		mSns = (ThirdSNS) source.readSerializable();

	}


	public ShareSource  mSource;

	public ThirdSNS mSns;

	/**
	 * Check to see whether the "Share With Friends" is valid.
	 */
	public boolean isDataValid() {
		// A NONE command still counts as valid; doConfigShare then simply does nothing.
		return mCmd != null && mSns != null&&mSource!=null;
	}

	/**
	 * If share with friends config should be shown.
	 * 
	 * 
	 * @param shareInfo
	 * @param model
	 */
	public static void doConfigShare(final JsonRpcModel model,
			final ShareInfo shareInfo) {
		Logger.info(TAG, "doConfigShare notify --> " + shareInfo + " model --> "
				+ model);

		if (shareInfo != null && shareInfo.isDataValid()) {
			switch (shareInfo.mCmd) {
			case YES:
				Logger.error(TAG, "\t notify observers ");
				// model is dereferenced only on this path, so a null model is tolerated unless the
				// command is YES and the data is valid.
				model.notifyListeners(shareInfo.toJsonString());
				break;
			case NO:
				break;
			default:
				break;
			}
		}
	}
	
	public static void doConfigShare(final ShareInfo shareInfo) {
		Logger.info(TAG, "doConfigShare do");

		if (shareInfo != null && shareInfo.isDataValid()) {
			switch (shareInfo.mCmd) {
			case YES:
				Logger.error(TAG, "\t ok ,send share request ...");
				CommonUseModel.getInstance().shareSysn(shareInfo.mSns.getNameEN(),shareInfo.mSource.getValue());
				break;
			case NO:
				break;
			default:
				break;
			}
		}
	}

	public static void doConfigShare(final String shareInfoJson) {
		Logger.info(TAG, "doConfigShare do");
		if (!TextUtils.isEmpty(shareInfoJson)) {
			try {
				JSONObject jsonObject = new JSONObject(shareInfoJson);
				String sns = jsonObject.optString(KEY_SNS);
				if (!TextUtils.isEmpty(sns)) {
					// optInt gives 0 when "source" is missing or not a number, so the share still
					// goes out with source 0.
					int shareSource = jsonObject.optInt(KEY_SOURCE);
					CommonUseModel.getInstance().shareSysn(sns, shareSource);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "[" + "mCmd:" + mCmd + ", mSns:" + mSns + ",mSource:"
				+ mSource +"]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(mCmd);
		dest.writeSerializable(mSource);
		dest.writeSerializable(mSns);

	}

	public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>() {
		public ShareInfo createFromParcel(Parcel in) {
			return new ShareInfo(in);
		}

		public ShareInfo[] newArray(int size) {
			return new ShareInfo[size];
		}
	};

	public String toJsonString() {
		String str = null;
		JSONObject jsonObject = new JSONObject();
		try {
			// If mSns or mSource is null, the exception is caught and the method returns null
			// instead of JSON.
			jsonObject.put(KEY_SNS, mSns.getNameEN().toString());
			jsonObject.put(KEY_SOURCE, mSource.getValue());
			str = jsonObject.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public static enum ShareSource {
		/**
		 * The int value, not the constant name, is what reaches shareSysn and the "source" JSON
		 * key; for example ADD_FRIEND sends 3.
		 */
		LOGIN(2), ADD_FRIEND(3), SNS_SYNS(1);

		private ShareSource(int value) {
			mValue = value;
		}

		private int mValue;

		public int getValue() {
			return mValue;
		}

	}
	
	public static ShareInfo newInstance(final int sns2Value,
			final ShareCmd cmd, final ShareSource source) {
		ShareInfo shareInfo = null;
		switch (sns2Value) {
		case 7:
			shareInfo = new ShareInfo(cmd, source, ThirdSNS.facebook);
			break;
		case 8:
			shareInfo = new ShareInfo(cmd, source, ThirdSNS.twitter);
			break;
		case 1:
			shareInfo = new ShareInfo(cmd, source, ThirdSNS.sina2);
			break;
		case 4:
			shareInfo = new ShareInfo(cmd, source, ThirdSNS.kaixin2);
			break;
		case 6:
			shareInfo = new ShareInfo(cmd, source, ThirdSNS.renren2);
			break;
		case 2:
			shareInfo = new ShareInfo(cmd, source, ThirdSNS.qq2);
			break;
		case 9:
			shareInfo = new ShareInfo(cmd, source, ThirdSNS.douban);
			break;
		case 10:
		case 11:
			shareInfo = new ShareInfo(cmd, source, ThirdSNS.qqzone);
			break;

		case 3:
			shareInfo = new ShareInfo(cmd, source, ThirdSNS.sohu);

			break;
		default:
			// Any other code, such as 5, gives a NONE command with null source and network, which
			// isDataValid rejects, so the result is never null.
			shareInfo = new ShareInfo(ShareCmd.NONE, null, null);
			break;
		}
		return shareInfo;
	}

}
