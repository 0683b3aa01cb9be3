/*
 * Holds the process-wide audio recording configuration in public static fields and offers an
 * activity for changing it by hand. Encoder buttons store a base code in iEncoder, and format
 * buttons add their own offset to it, so the sum selects one preset case in setEncoderAndFormat.
 * That method rewrites the encoder, container format and output file name, and the device presets
 * also rewrite the sample rate, file extension, content-type string and cache path. Sample rate,
 * bit rate and channel count are edited directly, and each change redraws the summary text.
 * setParameters applies one device preset from the Android API level without needing the activity.
 */
package com.zalrano.voice;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.util.Program;

public class Settings extends Activity {

	private static final String TAG = "VoiceSettings";
	
	/**
	 * Codes 1 to 16 form a 4 by 4 grid: an encoder base of 1, 5, 9 or 13 plus a format offset of 0
	 * to 3, matching the button tags set in onCreate.
	 */
	private static final int TYPE_DEFAULT_DEFAULT = 1;
	private static final int TYPE_DEFAULT_3GP = 2;
	private static final int TYPE_DEFAULT_MPEG4 = 3;
	private static final int TYPE_DEFAULT_RAWARM = 4;
	
	private static final int TYPE_ARMNB_DEFAULT = 5;
	private static final int TYPE_ARMNB_3GP = 6;
	private static final int TYPE_ARMNB_MPEG4 = 7;
	private static final int TYPE_ARMNB_RAWARM = 8;
	
	private static final int TYPE_ARMWB_DEFAULT = 9;
	private static final int TYPE_ARMWB_3GP = 10;
	private static final int TYPE_ARMWB_MPEG4 = 11;
	private static final int TYPE_ARMWB_RAWARM = 12;
	
	private static final int TYPE_AACLC_DEFAULT = 13;
	private static final int TYPE_AACLC_3GP = 14;
	private static final int TYPE_AACLC_MPEG4 = 15;
	private static final int TYPE_AACLC_RAWARM = 16;

	/**
	 * Codes 17 to 21 are whole presets that also set the sample rate, extension and content type;
	 * the activity's buttons sum to at most 16, and within this class only 20 and 21 are applied,
	 * through setParameters.
	 */
	private static final int TYPE_USE_AACLC_MPEG_OGG = 17;
	private static final int TYPE_USE_AMRNB_3GP_3GP = 18;
	private static final int TYPE_USE_DEFAULT_DEFAULT_OGG = 19;
	private static final int TYPE_USE_HIGH_DEVICE = 20;
	private static final int TYPE_USE_LOW_DEVICE = 21;
	
	/**
	 * These are public statics, so every instance of this activity and setParameters write the
	 * same values, and the last writer wins.
	 */
	public static int mEncoderValue = 3;
	public static int mFormatValue = 2;
	
	public static String mFileName = Environment.getExternalStorageDirectory().toString() + "/audio_acc_default.ogg";
	/**
	 * Evaluated when the class is first loaded, so the call to Program.GetAppContext() runs at
	 * that moment; presets 17, 18, 20 and 21 later replace this path with one that carries the
	 * chosen extension.
	 */
	public static String mRecordCacheFilePath = Program.GetAppContext().getCacheDir().toString() + "/tuding_record";
	public static String mFileTail =".3gp";
	public static String mConnentType = "Content-Type: audio/aac";
	/**
	 * Set only by setParameters, which makes it false when the API level is below 10.
	 */
	public static boolean bApiLevelHigh = true;
	
	/**
	 * These are edited from the text fields and channel buttons; among them only SAMPLE_RATE is
	 * overwritten, by presets 17 to 21 and the default case.
	 */
	public static int SAMPLE_RATE = 16000;
	public static int ENCODING_BIT_RATE = 16;
	public static int CHANNEL_COUNT = 1;
	
	private Button mEncoderDefault;
	private Button mEncoderAmrNb;
	private Button mEncoderAmrWb;
	private Button mEncoderAACLC;

	private Button mFormatDefault;
	private Button mFormatThreeGp;
	private Button mFormatMpeg;
	private Button mFormatRawAmr;

	private EditText mSampleEditText;
	private Button mSampleConfirmButton;

	private EditText mBitRateEditText;
	private Button mEncodingBitRateConfirmButton;

	private Button mChannelOneButton;
	private Button mChannelTwoButton;
	
	private TextView mSettingDetail;
	
	/**
	 * Base code of the last encoder button pressed (1, 5, 9 or 13). It starts at 0, so pressing a
	 * format button first yields codes 0 to 3: 0 falls to the default case, and 1 to 3 select the
	 * DEFAULT encoder row.
	 */
	private int iEncoder;
	
	private View.OnClickListener mEncoderListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag was stored as an Integer in onCreate and is parsed back here from its string
			// form.
			iEncoder = Integer.parseInt( view.getTag().toString() );
		}
	};
	
	private View.OnClickListener mFormatListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Example: AMR-WB sets iEncoder to 9, then MPEG-4 adds 2, giving 11, which is
			// TYPE_ARMWB_MPEG4. Only the format press applies a choice, so an encoder press alone
			// changes nothing until a format button follows.
			Settings.setEncoderAndFormat(iEncoder + Integer.parseInt( view.getTag().toString() ));
			updateSettingDetail();
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_settings);

		mEncoderDefault = (Button) this.findViewById(R.id.setting_encoder_default);
		// The tags 1, 5, 9 and 13 must stay equal to each encoder row's *_DEFAULT code, because
		// format offsets are added to them.
		mEncoderDefault.setTag(Integer.valueOf(1));
		mEncoderDefault.setOnClickListener(mEncoderListener);
		
		mEncoderAmrNb = (Button) this.findViewById(R.id.setting_encoder_amr_nb);
		mEncoderAmrNb.setTag(Integer.valueOf(5));
		mEncoderAmrNb.setOnClickListener(mEncoderListener);
		
		mEncoderAmrWb = (Button) this.findViewById(R.id.setting_encoder_amr_wb);
		mEncoderAmrWb.setTag(Integer.valueOf(9));
		mEncoderAmrWb.setOnClickListener(mEncoderListener);
		
		mEncoderAACLC = (Button) this.findViewById(R.id.setting_encoder_aac_lc);
		mEncoderAACLC.setTag(Integer.valueOf(13));
		mEncoderAACLC.setOnClickListener(mEncoderListener);
		
		mFormatDefault = (Button) this.findViewById(R.id.setting_format_default);
		// Format offsets 0 to 3 pick the DEFAULT, 3GP, MPEG4 or RAWARM column within an encoder
		// row.
		mFormatDefault.setTag(Integer.valueOf(0));
		mFormatDefault.setOnClickListener(mFormatListener);
		
		mFormatThreeGp = (Button) this.findViewById(R.id.setting_format_3gp);
		mFormatThreeGp.setTag(Integer.valueOf(1));
		mFormatThreeGp.setOnClickListener(mFormatListener);
		
		mFormatMpeg = (Button) this.findViewById(R.id.setting_format_mp4);
		mFormatMpeg.setTag(Integer.valueOf(2));
		mFormatMpeg.setOnClickListener(mFormatListener);
		
		mFormatRawAmr = (Button) this.findViewById(R.id.setting_format_raw_amr);
		mFormatRawAmr.setTag(Integer.valueOf(3));
		mFormatRawAmr.setOnClickListener(mFormatListener);
		
		mSampleEditText = (EditText) this.findViewById(R.id.setting_sample_rate_edittext);
		// The fields show the current static values, which an earlier instance or setParameters
		// may already have changed.
		mSampleEditText.setText(SAMPLE_RATE + "");
		
		mBitRateEditText = (EditText) this.findViewById(R.id.setting_edcode_bit_edittext);
		mBitRateEditText.setText(ENCODING_BIT_RATE + "");
		
		mSampleConfirmButton = (Button) this.findViewById(R.id.setting_sample_rate_set);
		mSampleConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty or non-numeric text is ignored and the previous value is kept. There is
				// no range check, so 0 or a negative number is stored as entered.
				try {
					SAMPLE_RATE = Integer.parseInt( mSampleEditText.getText().toString() );
				} catch (NumberFormatException e) {
					// keep the previous value
				}
				updateSettingDetail();
				hideKeyBoard(mSampleEditText, Settings.this);
			}
		});
		
		mEncodingBitRateConfirmButton = (Button) this.findViewById(R.id.setting_edcode_bit_set);
		mEncodingBitRateConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same parseInt rule applies here: empty or non-numeric text is ignored, and any
				// integer is stored unchecked.
				try {
					ENCODING_BIT_RATE = Integer.parseInt( mBitRateEditText.getText().toString() );
				} catch (NumberFormatException e) {
					// keep the previous value
				}
				updateSettingDetail();
				hideKeyBoard(mBitRateEditText, Settings.this);
			}
		});
		
		// These buttons set the channel count to exactly 1 or 2, and no preset changes it.
		mChannelOneButton = (Button) this.findViewById(R.id.setting_channel_count_one);
		mChannelOneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CHANNEL_COUNT = 1;
				updateSettingDetail();
			}
		});
		
		mChannelTwoButton = (Button) this.findViewById(R.id.setting_channel_count_two);
		mChannelTwoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CHANNEL_COUNT = 2;
				updateSettingDetail();
			}
		});
		
		mSettingDetail = (TextView) this.findViewById(R.id.setting_detail);
		
		// Called last so the summary reflects the statics once all views exist; mSettingDetail
		// must be assigned before any call to updateSettingDetail.
		updateSettingDetail();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Applies one code by overwriting the shared statics. Codes 1 to 16 set only the encoder, the
	 * format, an empty mFileTail and the file name, so the sample rate, content type and cache
	 * path left by an earlier preset stay in force.
	 */
	private static void setEncoderAndFormat(int status) {
		switch (status) {
		case TYPE_DEFAULT_DEFAULT:
			mEncoderValue = MediaRecorder.AudioEncoder.DEFAULT;
			mFormatValue = MediaRecorder.OutputFormat.DEFAULT;
			mFileTail = "";
			setFileName("type_default_default.ogg");
			break;
		case TYPE_DEFAULT_3GP:
			mEncoderValue = MediaRecorder.AudioEncoder.DEFAULT;
			mFormatValue = MediaRecorder.OutputFormat.THREE_GPP;
			mFileTail = "";
			setFileName("type_default_3gp.3gp");
			break;
		case TYPE_DEFAULT_MPEG4:
			mEncoderValue = MediaRecorder.AudioEncoder.DEFAULT;
			mFormatValue = MediaRecorder.OutputFormat.MPEG_4;
			mFileTail = "";
			setFileName("type_default_mpeg4.mp4");
			break;
		case TYPE_DEFAULT_RAWARM:
			mEncoderValue = MediaRecorder.AudioEncoder.DEFAULT;
			mFormatValue = MediaRecorder.OutputFormat.RAW_AMR;
			mFileTail = "";
			setFileName("type_default_rawamr.amr");
			break;
		case TYPE_ARMNB_DEFAULT:
			mEncoderValue = MediaRecorder.AudioEncoder.AMR_NB;
			mFormatValue = MediaRecorder.OutputFormat.DEFAULT;
			mFileTail = "";
			setFileName("type_armnb_default.ogg");
			break;
		case TYPE_ARMNB_3GP:
			mEncoderValue = MediaRecorder.AudioEncoder.AMR_NB;
			mFormatValue = MediaRecorder.OutputFormat.THREE_GPP;
			mFileTail = "";
			setFileName("type_armnb_3gp.3gp");
			break;
		case TYPE_ARMNB_MPEG4:
			mEncoderValue = MediaRecorder.AudioEncoder.AMR_NB;
			mFormatValue = MediaRecorder.OutputFormat.MPEG_4;
			mFileTail = "";
			setFileName("type_armnb_mpeg.mp4");
			break;
		case TYPE_ARMNB_RAWARM:
			mEncoderValue = MediaRecorder.AudioEncoder.AMR_NB;
			mFormatValue = MediaRecorder.OutputFormat.RAW_AMR;
			mFileTail = "";
			setFileName("type_armnb_rawamr.amr");
			break;
		case TYPE_ARMWB_DEFAULT:
			mEncoderValue = MediaRecorder.AudioEncoder.AMR_WB;
			mFormatValue = MediaRecorder.OutputFormat.DEFAULT;
			mFileTail = "";
			setFileName("type_armwb_default.ogg");
			break;
		case TYPE_ARMWB_3GP:
			mEncoderValue = MediaRecorder.AudioEncoder.AMR_WB;
			mFormatValue = MediaRecorder.OutputFormat.THREE_GPP;
			mFileTail = "";
			setFileName("type_armwb_3gp.3gp");
			break;
		case TYPE_ARMWB_MPEG4:
			mEncoderValue = MediaRecorder.AudioEncoder.AMR_WB;
			mFormatValue = MediaRecorder.OutputFormat.MPEG_4;
			mFileTail = "";
			setFileName("type_armwb_mpeg.mp4");
			break;
		case TYPE_ARMWB_RAWARM:
			mEncoderValue = MediaRecorder.AudioEncoder.AMR_WB;
			mFormatValue = MediaRecorder.OutputFormat.RAW_AMR;
			mFileTail = "";
			setFileName("type_armwb_rawamr.amr");
			break;
		case TYPE_AACLC_DEFAULT:
			mEncoderValue = MediaRecorder.AudioEncoder.AAC;
			mFormatValue = MediaRecorder.OutputFormat.DEFAULT;
			mFileTail = "";
			setFileName("type_aaclc_default.ogg");
			break;
		case TYPE_AACLC_3GP:
			mEncoderValue = MediaRecorder.AudioEncoder.AAC;
			mFormatValue = MediaRecorder.OutputFormat.THREE_GPP;
			mFileTail = "";
			setFileName("type_aaclc_3gp.3gp");
			break;
		case TYPE_AACLC_MPEG4:
			mEncoderValue = MediaRecorder.AudioEncoder.AAC;
			mFormatValue = MediaRecorder.OutputFormat.MPEG_4;
			mFileTail = "";
			setFileName("type_aaclc_mpeg.mp4");
			break;
		case TYPE_AACLC_RAWARM:
			mEncoderValue = MediaRecorder.AudioEncoder.AAC;
			mFormatValue = MediaRecorder.OutputFormat.RAW_AMR;
			mFileTail = "";
			setFileName("type_aaclc_rawamr.amr");
			break;
			
		// From here on, presets also fix the sample rate, extension and content-type string. All
		// of them except 19 rebuild mRecordCacheFilePath from the new mFileTail; for example, .3gp
		// gives the cache directory plus /tuding_record_file.3gp.
		case TYPE_USE_AACLC_MPEG_OGG:
			mEncoderValue = MediaRecorder.AudioEncoder.AAC;
			mFormatValue = MediaRecorder.OutputFormat.MPEG_4;
			SAMPLE_RATE = 16000;
			mFileTail = ".ogg";
			mConnentType = "Content-Type: audio/amr_nb";
			mRecordCacheFilePath = Program.GetAppContext().getCacheDir().toString() + "/tuding_record_file" + mFileTail;
			setFileName("type_aaclc_mpeg.ogg");
			break;
			
		case TYPE_USE_AMRNB_3GP_3GP:
			mEncoderValue = MediaRecorder.AudioEncoder.AMR_NB;
			mFormatValue = MediaRecorder.OutputFormat.THREE_GPP;
			SAMPLE_RATE = 8000;
			mFileTail = ".3gp";
			mConnentType = "Content-Type: audio/amr_nb";
			mRecordCacheFilePath = Program.GetAppContext().getCacheDir().toString() + "/tuding_record_file" + mFileTail;
			setFileName("type_amrnb_3gp" + mFileTail);
			break;
			
		// Leaves mRecordCacheFilePath as it was.
		case TYPE_USE_DEFAULT_DEFAULT_OGG:
			mEncoderValue = MediaRecorder.AudioEncoder.DEFAULT;
			mFormatValue = MediaRecorder.OutputFormat.DEFAULT;
			SAMPLE_RATE = 8000;
			mFileTail = ".ogg";
			mConnentType = "Content-Type: audio/amr_nb";
			setFileName("type_default_default" + mFileTail);
			break;
			
		// Chosen by setParameters when SDK_INT is 10 or higher.
		case TYPE_USE_HIGH_DEVICE:
			mEncoderValue = MediaRecorder.AudioEncoder.AAC;
			mFormatValue = MediaRecorder.OutputFormat.THREE_GPP;
			SAMPLE_RATE = 16000;
			mFileTail = ".acc";
			mConnentType = "Content-Type: audio/amr_nb";
			mRecordCacheFilePath = Program.GetAppContext().getCacheDir().toString() + "/tuding_record_file" + mFileTail;
			setFileName("type_aaclc_mpeg.ogg");
			break;
		// Chosen by setParameters when SDK_INT is below 10.
		case TYPE_USE_LOW_DEVICE:
			mEncoderValue = MediaRecorder.AudioEncoder.AMR_NB;
			mFormatValue = MediaRecorder.OutputFormat.THREE_GPP;
			SAMPLE_RATE = 8000;
			mFileTail = ".3gp";
			mConnentType = "Content-Type: audio/amr_nb";
			mRecordCacheFilePath = Program.GetAppContext().getCacheDir().toString() + "/tuding_record_file" + mFileTail;
			setFileName("type_amrnb_3gp" + mFileTail);
			break;
		// Reached for code 0, which comes from pressing a format button before any encoder button,
		// and for any other unmatched code. It assigns the literal 1 to both encoder and format
		// and, like case 21, leaves a .3gp tail at 8000 Hz, but it keeps the current cache path.
		default:
				mEncoderValue = 1;
				mFormatValue = 1;
				SAMPLE_RATE = 8000;
				mFileTail = ".3gp";
				mConnentType = "Content-Type: audio/amr_nb";
				setFileName("type_armnb_3gp" + mFileTail);
		}
	}
	/**
	 * Every name lands at the external storage root behind the prefix audiotest, for example
	 * audiotesttype_armnb_3gp.3gp.
	 */
	private static void setFileName(String tail) {
		mFileName = Environment.getExternalStorageDirectory().toString() + "/audiotest" +tail;
	}
	
	/**
	 * Shows mFileName rather than the numeric encoder and format, so the chosen code is visible
	 * only through the file name.
	 */
	private void updateSettingDetail() {
		mSettingDetail.setText( "The Detail:  \n" +
				                "Type is : " + mFileName + " \n" +
				                "The SampleRate : " + SAMPLE_RATE + " \n" +
				                "The EncodeRate : " + ENCODING_BIT_RATE + " \n" +
				                "The channel : " + CHANNEL_COUNT
				                );
	}
	
	/**
	 * Requests focus first so the soft keyboard has a target; if showSoftInput reports failure,
	 * toggleSoftInput is used as a fallback to force it open.
	 */
	public static void showKeyBoard(EditText input, Context context)
	{
		InputMethodManager imm =(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);    
		input.requestFocusFromTouch();    
		if (!imm.showSoftInput(input, InputMethodManager.SHOW_FORCED))
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);    
	}
	
	/**
	 * Uses the field's window token, so the field must be attached to a window; flags of 0 hide
	 * the keyboard however it was shown.
	 */
	public static void hideKeyBoard(EditText input, Context context)
	{
		InputMethodManager imm =(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);    
		imm.hideSoftInputFromWindow(input.getWindowToken(),0);    
	}
	
	/**
	 * API level 10 is the cut-off: below it the AMR-NB/3GP preset (21) is applied and
	 * bApiLevelHigh becomes false, and otherwise the AAC/3GP preset (20) is applied.
	 */
	public static void setParameters(){
		boolean bUseLowDevice = Build.VERSION.SDK_INT < 10;
		if(bUseLowDevice) {
			bApiLevelHigh = false;
			Settings.setEncoderAndFormat(Settings.TYPE_USE_LOW_DEVICE);
		} else {
			bApiLevelHigh = true;
			Settings.setEncoderAndFormat(Settings.TYPE_USE_HIGH_DEVICE);
		}
	}
}
