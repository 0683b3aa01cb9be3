/*
 * Application subclass that publishes itself and its application context through statics, keeps a
 * list of live activities, and catches uncaught exceptions on the thread that runs onCreate. The
 * constructor sets the instance and the list before onCreate, so both exist before any activity
 * registers; the first addComponent call then starts the logger and the main model. On a crash,
 * handlerException shows a toast, writes the log and releases many shared managers, after which a
 * delayed thread finishes every tracked activity and kills the process. It also holds a few
 * temporary values handed between screens, which clearSystemStatus resets together.
 */
package com.zalrano.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.stetho.Stetho;
import com.zalrano.activity.R;
import com.zalrano.activity.TudingActivity;
import com.zalrano.camera.MyCameraHolder;
import com.zalrano.data.sql.DatabaseHelper;
import com.zalrano.emotion.input.SmileyParser;
import com.zalrano.lcs.LcsManager;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.PeopleAreaModel;
import com.zalrano.oldmodel.SendSmsModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.service.DBService;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.util.download.MediaDownloadManager;
import com.zalrano.voice.AudioController;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 应用程序容器
 */
public final class Program extends Application implements Thread.UncaughtExceptionHandler
{
	// Log tag
	private static final String TAG = "G Program";
	
	/**
	 * Set in the constructor rather than in onCreate, so getInstance is non-null as soon as the
	 * application object exists.
	 */
	private static Program _instance = null;

	/**
	 * Null until onCreate runs; GetAppContext and both showToast overloads read it.
	 */
	private static Context _context = null;

	/**
	 * Registered activities in registration order; duplicates are kept, and an empty list marks
	 * the next registration as the first.
	 */
	private static ArrayList<Activity> _runningComponents = null;
	

	public Program()
	{
		super();

		_instance = this;
		_runningComponents = new ArrayList<Activity>();
	}

	public static Program getInstance()
	{
		return _instance;
	}
	
    /* (non-Javadoc)
     * @see android.app.Application#onCreate()
     * */
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        Stetho.initialize(
        		Stetho.newInitializerBuilder(this)
        		.enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
        		.enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
        		.build());
        
        // The VM policy detects every violation type but only logs it, so a violation never stops
        // the app.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        builder.detectAll();
        builder.penaltyLog();
        StrictMode.VmPolicy vmp = builder.build();
        StrictMode.setVmPolicy(vmp);

        // Only the thread running onCreate gets this handler; other threads keep whatever handler
        // they already had.
        Thread.currentThread().setUncaughtExceptionHandler(this);
        
        _context = getApplicationContext();
        
        // Any failure to configure logging is printed and ignored, so startup carries on without
        // it.
        try
        {
        	Log4jConfiguare.configure();
        }catch(FileNotFoundException e)
        {
        	e.printStackTrace();
        }catch(RuntimeException re)
        {
        	re.printStackTrace();
        }catch(Exception ex)
		{
        	ex.printStackTrace();
		}
    }
    
    public static Context GetAppContext()
    {
    	return _context;
    }

    public void initModel()
    {
    	MainModel.initMainModel();
    }

    /* (non-Javadoc)
     * @see android.content.ComponentCallbacks2#onLowMemory()
     * */
    @Override
    public void onLowMemory()
    {
    	if( Logger.isLoggingEnabled() )
    	{
    		Logger.info( TAG, "Low Memory" );
    	}
    	// Collects, runs pending finalizers, then collects again so objects released by finalizers
    	// are freed in the same pass.
    	System.gc();
    	System.runFinalization();
        System.gc();
        
    	super.onLowMemory();
    }
    
    /* (non-Javadoc)
     * @see android.app.Application#onTerminate()
     * */
    @Override
    public void onTerminate()
    {
    	if( Logger.isLoggingEnabled() )
    	{
    		Logger.info( TAG, "Terminated" );
    	}
    	
    	super.onTerminate();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
    	// handlerException returns false only for a null throwable, and only then is the default
    	// handler given the exception.
    	if(!handlerException(ex))
    	{
    		Thread.UncaughtExceptionHandler ueHandler = Thread.getDefaultUncaughtExceptionHandler();
    		if(ueHandler != null)
    		{
    			ueHandler.uncaughtException(thread, ex);
    		}
    	}

    	// The 2000 ms sleep gives the toast thread time to show before activities are finished and
    	// the process is killed with status 1.
    	Thread t = new Thread()
    	{
    		@Override
    		public void run()
    		{
    			try
    			{
    				SystemClock.sleep(2000);
    			}catch(Throwable e)
    			{

    			}
    			destryComponents();
    			// component must be closed
    			appExit(1);

    		}

    	};

    	t.start();
    }
	/**
	 * 自定义异常处理：显示提示、记录错误日志并释放资源
	 * @param ex 异常信息
	 * @return true 已处理异常；ex 为 null 时返回 false
	 * */
	private boolean handlerException(Throwable ex)
	{
		if(ex == null)
			return false;
		
		// 使用Toast来显示异常信息
		new Thread()
		{
			@Override
			public void run()
			{
				// Toast 显示需要出现在一个线程的消息队列中
				Looper.prepare();
				Toast.makeText(getApplicationContext(), R.string.TKN_exception_exit, Toast.LENGTH_LONG).show();
				// loop() keeps this thread processing messages so the toast can display; nothing
				// here quits it, so it lasts until the process dies.
				Looper.loop();
			}
		}.start();

		// 保存错误日志文件
		Logger.writeLogToFile(TAG, "Uncaught exception", ex);

		// Cancels running models and releases shared managers so their work stops before the
		// process is killed.
		SendSmsModel.cancelModel();
		AddPlaceModel.cancelModel();
		PeopleAreaModel.cancelModel();
		SnsBindModel.cancelModel();
		ImageManager.getInstance().release();
		ImageMerger.getInstance().release();
		LcsManager.getInstance().cancel();
		MyCameraHolder.cancelModel();
		LocationManager.cancel();
		AsynTaskManagerController.destoryed();
		ServiceModel.stopApp();
		
		// The database service is stopped before the shared database connection is closed below.
		stopService(new Intent(this, DBService.class));

		//release database connection
		DatabaseHelper.instance().close();
		AudioController.getInstance().releasePlayer();
		AudioController.getInstance().releaseRecorder();
		MediaDownloadManager.released();
		FilterDataDownloadManager.releaseSelf();
		SmileyParser.releaseSelf();
		// The temporary screen values are cleared as part of the same shutdown.
		clearSystemStatus();
		return true;
	}    
    
    /**
     *将当前程序关闭
     */
    public void appExit( int nExitID )
    {
		exit( nExitID );
    }


	/**
	 * Kills this process by its own pid; System.exit follows with the caller's id as the exit
	 * status.
	 */
	private void exit(int id)
	{
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.exit(id);
	}

    @TargetApi(8)
    public void killProcess()
    {
        // Below API 8 the whole package is restarted through restartPackage; from API 8 on, only
        // this package's background processes are killed.
        if (android.os.Build.VERSION.SDK_INT < 8) {
        	ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            manager.restartPackage(getPackageName());
        } else {
            ActivityManager am = (ActivityManager)getSystemService (Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(getPackageName());
        }
    }
    /**
     * 通过启动入口重新启动程序
     **/
    public void restartApp()
    {
		try
		{
    		// The launcher intent comes from the package manager; if the package has none it is
    		// null, and the resulting exception is caught and printed below.
    		Intent restart = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
    		restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(restart);
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
    }

	void relaunchProgram()
	{
		try
		{
			Intent intent = new Intent().setClass(this, TudingActivity.class);
			// NEW_TASK is needed because the start goes through the application context rather
			// than an activity; the current pid travels along as PARENT_PID.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("PARENT_PID", android.os.Process.myPid());
			getApplicationContext().startActivity(intent);

		}catch(Throwable t)
		{
			t.printStackTrace();
		}

		// After 2000 ms this process exits with status 1, whether or not the launch above
		// succeeded.
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					SystemClock.sleep(2000);
				}catch(Throwable e)
				{

				}

				exit(1);
			}

		};

		t.start();
	}
    
    /**
     * Add Component
     * @param component
     * 
     */
    public void addComponent( final Activity component )
    {
		// Runs whenever the list is empty, so for the first activity and again after all were
		// removed; a failure is printed and the activity is still registered.
		if(_runningComponents.size() == 0)
		{
			try
			{
				Logger.init();

				// This is the first app entry component...
				if(Logger.isLoggingEnabled())
				{
					Logger.info( TAG, "First app entry component" );
				}
				initModel();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	    _runningComponents.add(component);
	}
	
	/**
	 * Delete Component
	 * @param component 
	 */
	public void deleteComponent(final Context component )
	{
	    // Removes the first matching entry; when the list becomes empty this only logs, and
	    // nothing exits here.
	    _runningComponents.remove(component);
	    if( _runningComponents.size() == 0 )
	    {
			if( Logger.isLoggingEnabled() )
			{
			    // This is the last app entry component...
			    Logger.info( TAG, "Last app entry component, exit" );
			}
	    }
	}

	public void destryComponents()
	{
		// Finishes each registered activity, printing and skipping any that throws; the list
		// itself is not cleared.
		for(Activity act:_runningComponents)
		{
			if(act != null)
			{
				try
				{
					act.finish();
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}


	/**
	 * 是否有指定的组件在运行
	 * @param name
	 * @return boolean 
	 */
	public boolean hasComponent( String name )
	{
	    boolean ret = false;
	    for( int i = 0; i < _runningComponents.size(); i++ )
	    {
	    	Context ctx = _runningComponents.get(i);
			if( Logger.isLoggingEnabled() )
			{
				Logger.info( TAG, "component name=" + ctx.toString() );
			}
	    	// Matches any substring of toString, so a partial name matches; the first hit ends the
	    	// scan and an empty list returns false.
	    	if( ctx.toString().contains( name ) )
	    	{
	    	    ret = true;
	    	    break;
	    	}
	    }
	    return ret;
	}

	public static final void showToast(int id)
	{
		// Relies on the static context, so a call before onCreate passes null to Toast.makeText.
		Toast.makeText(GetAppContext(), id, Toast.LENGTH_SHORT).show();
	}

	public static final void showToast(String msg)
	{
		Toast.makeText(GetAppContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Temporary values passed between screens; the int starts at 0, while its getter and setter
	 * use -1 for none.
	 */
	private int tValueForCameraEffect;
	private String tValueForCameraTag = null;
	private String tValueForLeftAdv = null;
	private String mSystemCameraUri = null;
	
	/**
	 * 获取临时保存的滤镜效果值，bRemove 为 true 时获取后清空为 -1
	 * @param bRemove
	 * @return
	 */
	public int getTempValueForCameraEffect( final boolean bRemove )
	{
		// Returns the stored effect; with bRemove true it also resets it to -1, so a second read
		// sees -1.
		int n = -1;
		if( bRemove )
		{
			n = tValueForCameraEffect;
			tValueForCameraEffect = -1;
		}
		else
		{
			n = tValueForCameraEffect;
		}
		return n;
	}

	//value index
	public void setTempValueForCameraEffect( String value )
	{
		// Any text that fails Integer.parseInt, including empty or null, ends as -1; for example
		// "3" stores 3 and "x" stores -1.
		if( TextUtils.isEmpty( value ) )
		{
			tValueForCameraEffect = -1;
		}
		try
		{
			tValueForCameraEffect = Integer.parseInt( value );
		}
		catch (Exception e)
		{
			tValueForCameraEffect = -1;
		}
	}

	/**
	 * 获取临时保存的标签值，bRemove 为 true 时获取后清空
	 * @param bRemove
	 * @return
	 */
	public String getTempValueForCameraTag( final boolean bRemove )
	{
		// Read-once when bRemove is true: the tag is returned and the field cleared to null.
		String s = null;
		if( bRemove )
		{
			s = tValueForCameraTag;
			tValueForCameraTag = null;
		}
		else
		{
			s = tValueForCameraTag;
		}
		return s;
	}

	/**
	 * 临时保存标签值
	 * @param value
	 */
	public void setTempValueForCameraTag( String value )
	{
		tValueForCameraTag = value;
	}

	/**
	 * 获取临时保存的广告值，bRemove 为 true 时获取后清空
	 * @param bRemove
	 * @return
	 */
	public String getTempValueForLeftAdv( final boolean bRemove )
	{
		// Same read-once rule as the tag: with bRemove true the value is returned and cleared to
		// null.
		String s = null;
		if( bRemove )
		{
			s = tValueForLeftAdv;
			tValueForLeftAdv = null;
		}
		else
		{
			s = tValueForLeftAdv;
		}
		return s;
	}

	/**
	 * 临时保存广告值
	 * @param value
	 */
	public void setTempValueForLeftAdv( String value )
	{
		tValueForLeftAdv = value;
	}

	public boolean hasSystemCameraUri()
	{
		// True only for a non-null, non-empty URI.
		return !TextUtils.isEmpty( mSystemCameraUri );
	}
	public String getSystemCameraUri()
	{
		return mSystemCameraUri;
	}
	public void setSystemCameraUri( String uri )
	{
		mSystemCameraUri = uri;
	}

	public void clearSystemStatus()
	{
		// Resets every temporary value; the effect goes to 0 here rather than -1.
		mSystemCameraUri = null;
		tValueForLeftAdv = null;
		tValueForCameraTag = null;
		tValueForCameraEffect = 0;
	}
}
