/*
 * Keeps one process-wide model of app and device identity, along with the server URLs, mirroring
 * each value into SharedDatabase under "main_*" keys. initMainModel or getInstance gathers the
 * package version and Build values and passes them to the private constructor. The constructor
 * compares them with the stored version to set the upgrade and fresh-install flags, then saves
 * everything and starts the shared TaskQueue. Callers then read identity through getters, build
 * the user-agent string with getUA, and get a cached JSON-RPC client. cancelModel stops and clears
 * the queue and drops the singleton, so the next getInstance builds it again.
 */
package com.zalrano.oldmodel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.data.SharedDatabase;
import com.zalrano.jsonrpc.client.ZALRANOJsonClient;
import com.zalrano.jsonrpc.client.ILog;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.DeviceUuidFactory;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.TaskQueue;

public class MainModel
{
	private MainModel()
	{
		// Reloads every field from the same keys that saveMainModel writes, so both key lists must
		// stay in step.
		restoreMainModel();
		TaskQueue.getSharedQueue().start();
	}

	private MainModel(final String version, final String deviceManufacturer, final String deviceModel,
			final String deviceType, final String osVersion, final String platVersion, final String gid)
	{
		// A URL already stored wins over the default, so a server switched with setJsonServerUrl
		// or setImageServerUrl outlives restarts.
		_jsonServerUrl = _database.getDBString("main_jsonServerUrl", "https://m.photoapp.example/index.php");
		_imageServerUrl = _database.getDBString("main_imageServerUrl", "https://m.photoapp.example/index.php");
		_version = version;
		_deviceManufacturer = deviceManufacturer;
		_deviceModel = deviceModel;
		_deviceType = deviceType;
		_osVersion = osVersion;
		_platVersion = platVersion;
		_gid = gid;
		final String variant = "COTS";
		_variant = variant == null
				? ""
				: variant;
		final String customerId = "san_01";
		_customerId = customerId == null
				? ""
				: customerId;
		isOverrideApp = false;
		if(_database != null)
		{
			// Three outcomes: stored "1.2.10" against current "1.3.11" sets isOverrideApp; a null
			// or empty stored version sets isNewAppOrCleanCache; an equal version sets neither.
			final String ver = _database.getDBString("main_version");
			if(ver != null)
			{
				if(ver.length()>0)
				{
					//非空字符串
					if(!ver.equals(_version))
					{
						//版本不一致
						isOverrideApp = true;
					}
				}else
				{
					//空字符串
					isNewAppOrCleanCache = true;
				}
			}else
			{
				//null
				isNewAppOrCleanCache = true;
			}
		}
		// Saving after the comparison writes the current version, so the next launch with the same
		// build sees a match and raises no flag.
		saveMainModel();
		TaskQueue.getSharedQueue().start();
	}
	public static int getPriorityOpenPageFlag()
	{
		return _priorityOpenPageFlag;
	}

	public static void setPriorityOpenPageFlag(final int priorityOpenPageFlag)
	{
		_priorityOpenPageFlag = priorityOpenPageFlag;
	}

	public static int getMainState() 
	{
		return main_state;
	}

	public static void setMainState(int main_state) 
	{
		MainModel.main_state = main_state;
	}
	/**
	 * One-shot read: the first call after an upgrade returns true and clears the flag, so later
	 * calls return false.
	 */
	public boolean isOverrideApp()
	{
		if(isOverrideApp)
		{
			isOverrideApp = false;
			return true;
		}
		return false;
	}
	public boolean isNewAppOrCleanCache()
	{
		return isNewAppOrCleanCache;
	}
	private void saveMainModel()
	{
		if(_database != null)
		{
			_database.setDB("main_jsonServerUrl",_jsonServerUrl);
			_database.setDB("main_imageServerUrl",_imageServerUrl);
			_database.setDB("main_version",_version);
			_database.setDB("main_customerId",_customerId);
			_database.setDB("main_variant",_variant);
			_database.setDB("main_deviceManufacturer",_deviceManufacturer);
			_database.setDB("main_deviceModel",_deviceModel);
			_database.setDB("main_deviceType",_deviceType);
			_database.setDB("main_osVersion",_osVersion);
			_database.setDB("main_platVersion",_platVersion);
			_database.setDB("main_gid",_gid);
			_database.setDB("statusbarheight", statusbarheight);
			_database.setDB("current_index", current_index);
		}
	}
	private void restoreMainModel()
	{
		if(_database != null)
		{
			_jsonServerUrl = _database.getDBString("main_jsonServerUrl");  
			_imageServerUrl = _database.getDBString("main_imageServerUrl");
			_version = _database.getDBString("main_version");
			_customerId = _database.getDBString("main_customerId");
			_variant = _database.getDBString("main_variant");
			_deviceManufacturer = _database.getDBString("main_deviceManufacturer");
			_deviceModel = _database.getDBString("main_deviceModel");
			_deviceType = _database.getDBString("main_deviceType");
			_osVersion = _database.getDBString("main_osVersion");
			_platVersion = _database.getDBString("main_platVersion");
			_gid = _database.getDBString("main_gid");
			statusbarheight = _database.getDBInt("statusbarheight");
			current_index = _database.getDBInt("current_index");
		}
	}
	
	public int getCurrentIndex() 
	{
		return current_index;
	}

	/**
	 * Changes only the field; it reaches the database only when saveMainModel runs, which happens
	 * in the constructor.
	 */
	public void setCurrentIndex(int current_index) 
	{
		this.current_index = current_index;
	}
	/**
	 * Width is not cached in a field, so getWidth reads the database on every call.
	 */
	public void setWidth(int width)
	{
		_database.setDB("width",width);
	}
	
	/**
	 * Unlike current_index, this updates both the field and the database at once.
	 */
	public void setStatusBarHeight(int height)
	{
		statusbarheight = height;
		_database.setDB("statusbarheight",statusbarheight);
	}
	
	public int getWidth()
	{
		return _database.getDBInt("width");
	}
	
	public int getStatusBarHeight()
	{
		return statusbarheight;
	}
	/**
	 * The arguments are used only on the first call; once an instance exists, they are ignored.
	 */
	public static MainModel getInstance(String version, String deviceManufacturer, 
			String deviceModel, String deviceType, String osVersion, String platVersion, String gid)
	{
		if (_instance == null)
		{
			_instance = new MainModel(version, deviceManufacturer,
					deviceModel, deviceType, osVersion, platVersion, gid);
		}

		return _instance;
	}
	
	public static MainModel initMainModel() {
		if (_instance != null) 
		{
			return _instance;
		}
		else 
		{
			String version = "0.0.0.0";
			try 
			{
				final PackageInfo pinfo = Program.getInstance().getPackageManager().
						getPackageInfo("com.zalrano.activity", 0);
				version = pinfo.versionName + "." + pinfo.versionCode;
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			
			// Left empty, so getUA never adds a "man=" entry.
			String deviceManufacturer = "";
			String deviceModel = Build.MODEL;
			String deviceType = Build.TYPE;
			String platVersion = Integer.toString(Build.VERSION.SDK_INT);
			String osVersion = Build.VERSION.RELEASE;
			String gid = DeviceUuidFactory.id();

			return getInstance(version, deviceManufacturer,
					deviceModel, deviceType, osVersion, platVersion, gid);
		}
	}
	
	/**
	 * initMainModel assigns _instance itself through getInstance(...), so this assignment stores
	 * the same object again.
	 */
	public static MainModel getInstance() {
		if (_instance == null) {
			_instance = initMainModel();
		}

		return _instance;
	}

    /**
     * True before the first init and again after cancelModel.
     */
    public static boolean isZalraNoInvalid()
	{
    	return (_instance == null);
    }

	/**
	 * Resets the static state, stops and empties the shared queue, then drops the singleton.
	 * _priorityOpenPageFlag becomes -1, not its initial 0, and _command becomes 0, which matches
	 * none of the COMMAND codes.
	 */
	private void cancel()
	{
		System.gc();
		main_state = MAIN_NONE;
		_command = 0;
		_priorityOpenPageFlag = -1;
		TaskQueue.getSharedQueue().stop();
		TaskQueue.getSharedQueue().clear();
		_instance = null;
	}

	public static void cancelModel()
	{
		if (_instance != null)
		{
			_instance.cancel();
		}
	}

	public String getLang()
	{
		return Program.GetAppContext().getResources().getString(R.string.TKN_server_language_id);
	}

	public String getDeviceModel()
	{
		return _deviceModel;
	}

	public String getVersion()
	{
		return _version;
	}
	
	public String getOSVersion()
	{
		return _osVersion;
	}

	public String getCustomerId() 
	{
		return _customerId;
	}

	public String getVariant() 
	{
		return _variant;
	}

	public String getDeviceType()
	{
		return _deviceType;
	}

	public String getUUID()
	{
		return _gid;
	}
	
	/**
	 * Lazily builds the client once and then returns that same client until
	 * releasedNewZalranoJsonClient clears it.
	 */
	public ZALRANOJsonClient getZalraNoJsonClient()
	{
		if(_zalranoJsonClient==null)
			_zalranoJsonClient = getNewZalraNoJsonClient();
		return _zalranoJsonClient;
	}
	public ZALRANOJsonClient getNewZalraNoJsonClient()
	{
		// Re-reads both URLs from the database, falling back to the current fields, so a URL set
		// after a client was built only applies to clients built later.
		_jsonServerUrl = _database.getDBString("main_jsonServerUrl", _jsonServerUrl);
		_imageServerUrl = _database.getDBString("main_imageServerUrl", _imageServerUrl);
		_zalranoJsonClient = new ZALRANOJsonClient(_jsonServerUrl, _imageServerUrl, JsonRpcLogger.getInstance());  
		return _zalranoJsonClient; 
	}
	/**
	 * After this, the next getZalraNoJsonClient call builds a fresh client from the stored URLs.
	 */
	public void releasedNewZalranoJsonClient()
	{
		_zalranoJsonClient = null;
	}
	public String getUA()
	{
		// customerid and variant are written as literals, not from _customerId and _variant. Each
		// optional part appears only when it is non-empty and ends with a comma.
		StringBuilder ua = new StringBuilder("ANDROID_HY/");
		ua.append(_version);
		ua.append(" (");
		ua.append("customerid=");
		ua.append("san_01");
		ua.append(",");
		ua.append("variant=");
		ua.append("COTS");
		ua.append(",");
		// nettype is "wifi" when AndroidUtil reports Wi-Fi, and "2g3g" for every other case.
		boolean wifi_enable = AndroidUtil.isWifiEnable();
		ua.append("nettype=");
		if(wifi_enable)
			ua.append("wifi");
		else
			ua.append("2g3g");
		ua.append(",");
		if(!TextUtils.isEmpty(_osVersion))
		{
			ua.append("osver=");
			ua.append(_osVersion);
			ua.append(",");
		}
		if(!TextUtils.isEmpty(_platVersion))
		{
			ua.append("platver=");
			ua.append(_platVersion);
			ua.append(",");
		}
		if(!TextUtils.isEmpty(_deviceManufacturer))
		{
			ua.append("man=");
			ua.append(_deviceManufacturer);
			ua.append(",");
		}
		if(!TextUtils.isEmpty(_deviceModel))
		{
			ua.append("mod=");
			ua.append(_deviceModel);
			ua.append(",");
		}
		if(!TextUtils.isEmpty(_deviceType))
		{
			ua.append("devicetype=");
			ua.append(_deviceType);
			ua.append(",");
		}
		if(!TextUtils.isEmpty(_gid))
		{
			ua.append("GID=");
			ua.append(_gid);
			ua.append(",");
		}
		String lang = Program.GetAppContext().getResources().getString(R.string.TKN_server_language_id);
		if(!TextUtils.isEmpty(lang))
		{
			ua.append("Accept-Language=");
			ua.append(lang);
			ua.append(",");
			ua.append("lang=");
			ua.append(lang);
			ua.append(",");
		}
		// With version "2.1.35", Wi-Fi, osver "9", platver "28", mod "X1", type "user", GID "g",
		// lang "en" and width 1080, the result is ANDROID_HY/2.1.35
		// (customerid=san_01,variant=COTS,nettype=wifi,osver=9,platver=28,mod=X1,devicetype=user,GID=g,Accept-Language=en,lang=en,width=1080).
		// With width 0, the string ends in ",)".
		if(getWidth()>0)
		{
			ua.append("width=");
			ua.append(getWidth());
		}
		ua.append(")");
		return ua.toString();
	}

	public String getJsonServerUrl() 
	{
		return _jsonServerUrl;
	}

	public String getImageServerUrl() 
	{
		return _imageServerUrl;
	}
	
	/**
	 * Persists the URL and shows it in a Toast. A client that was already built keeps its old URL.
	 */
	public void setJsonServerUrl(final Context context, final String jsonServerUrl) 
	{
		_jsonServerUrl = jsonServerUrl;
		_database.setDB("main_jsonServerUrl", _jsonServerUrl);
		Toast.makeText(context, "Json server url: " + _jsonServerUrl, Toast.LENGTH_SHORT).show();
	}

	public void setImageServerUrl(final Context context, final String imageServerUrl) 
	{
		_imageServerUrl = imageServerUrl;
		_database.setDB("main_imageServerUrl", _imageServerUrl);
		Toast.makeText(context, "Image server url: " + _imageServerUrl, Toast.LENGTH_SHORT).show();
	}  
	
    /**
     * Reads through the singleton rather than this instance.
     */
    public boolean isSpecialNexus5() 
	{
		String device = MainModel.getInstance().getDeviceModel();
		String version = MainModel.getInstance().getOSVersion();
		// Starts at 5 so that any parse failure still counts as version 5 or later.
		int nVer = 5;
		if(device != null && device.compareTo("Nexus 5") == 0)
		{
			try{
				// Takes the major version before the first dot: "6.0.1" gives 6 (true) and "4.4.4"
				// gives 4 (false). "7" has no dot, so substring throws, nVer stays 5, and the
				// result is true.
				int index = version.indexOf(".");
				nVer = Integer.parseInt(version.substring(0, index));
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			return nVer >= 5;
		}
		return false;
	}

    /**
     * Values for main_state, which cancel resets to MAIN_NONE.
     */
    public static final int MAIN_NONE = 0;
	public static final int MAIN_AUTO_LOGIN = 1;
	public static final int MAIN_CHANGE_ACCOUNT = 2;

	public static final int COMMAND_LOGOUT = 9000;
	public static final int COMMAND_LFAIL_SHOWTIP = 9001;
	public static final int COMMAND_EXIT = 9002;
	public static final int COMMAND_MAIN = 9003;
	public static final int COMMAND_CHANGE = 9005;
    public static final int CMDMAND_BRING_APPLICATION_FRONT = 9006;
	public static final int CMDMAND_BRING_APPLICATION_FRONT_START_CAMERA = 9007;
    
    //对应请求StartActivityForResult的action
    public static final int REQUEST_LOGIN = 1000;
    public static final int REQUEST_MAIN = 2000;
    public static final int REQUEST_SPLASH = 3000;
    public static final int REQUEST_LEADER = 4000;
    
    public static final int RESULT_LOGOUT = 5000;
    public static final int RESULT_IDLE = 5001;
    
    /**
     * Values for _priorityOpenPageFlag. Neither the initial 0 nor the -1 set by cancel matches any
     * of them.
     */
    public final static int PRIORITY_PAGE_USER_INFORMATION = 2;
    public final static int PRIORITY_PAGE_TOPIC_FRAGMENT = 3;
    public final static int PRIORITY_PAGE_CAMERA_ADV = 4;
    public final static int PRIORITY_PAGE_EVENT_FRAGMENT = 5;
    public final static int PRIORITY_PAGE_CAMERA_ADV_VIDEO = 6;
    public final static int PRIORITY_PAGE_FIREND_CIRCLE = 7;
    
    private ZALRANOJsonClient _zalranoJsonClient;
	private String _version = "";
	private int statusbarheight = 0;
	private int current_index = 0;
	private String _jsonServerUrl;
	private String _imageServerUrl;
	private String _deviceManufacturer;
	private String _deviceModel;
	private String _deviceType;
	private String _osVersion;
	private String _platVersion;
	private String _gid;
	private String _variant;
	private String _customerId;
	private boolean isOverrideApp = false;
	private boolean isNewAppOrCleanCache = false;
	
	/**
	 * Taken once, when the instance is built. The constructors and the accessors that work on the
	 * database all go through this reference.
	 */
	private SharedDatabase _database = SharedDatabase.getInstance();
    private static MainModel _instance = null;
	public static int _command = 0;
	private static int main_state = MAIN_NONE;
	private static int _priorityOpenPageFlag = 0;  //主跳转页面
	public static boolean isCameraStart = false;
	public static String _loginVersionExpiredMsg = "";
	public static String _loginVersionExpiredUrl = "";
	
	/**
	 * Adapts the JSON-RPC client's ILog to Logger under one tag. severe messages are routed to
	 * Logger.info, and both enabled checks follow Logger.isLoggingEnabled.
	 */
	private static final class JsonRpcLogger implements ILog
	{
		private static final String TAG = "JsonRpcClient";
		private static JsonRpcLogger _instance = null;
		public static JsonRpcLogger getInstance()
		{
			if (_instance == null)
			{
				_instance = new JsonRpcLogger();
			}
			return JsonRpcLogger._instance;
		}
		@Override
		public void info(final String message)
		{
			Logger.info(TAG, message);
		}

		@Override
		public void info(final String message, Throwable t)
		{
			Logger.info(TAG, message, t);
		}

		@Override
		public boolean isInfoEnabled()
		{
			return Logger.isLoggingEnabled();
		}

		@Override
		public boolean isSevereEnabled()
		{
			return Logger.isLoggingEnabled();
		}

		@Override
		public void severe(final String message)
		{	
			Logger.info(TAG, message);
		}

		@Override
		public void severe(final String message, final Throwable t)
		{
			Logger.info(TAG, message, t);
		}
	}

}
