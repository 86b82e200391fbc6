/*
 * Application object that holds the shared state for the whole process: screen codes, recording
 * flags, thread handlers and the session, nudge and log directories. On creation it stores itself
 * in instance, prepares the nudge directory and decides from the physical screen diagonal whether
 * position should be shown. It writes the default settings once and binds to the SessionBuilder
 * service, so sessionBuilder is only filled in once the asynchronous connection arrives. shutdown
 * reverses that binding and stops the service.
 */
package com.obtarex;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelnotia.error_report.ErrorReport;
import com.pelnotia.new_graph_handling.GuiUtils;
import com.pelnotia.progress.ProgressListener;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;
import com.lanneren.qs.R;
import com.obtarex.dialogs.RecordingDialog;
import com.obtarex.entities.Nudges;
import com.obtarex.entities.ThresholdLine;
import com.obtarex.settings.nudgeSelect.DefaultNudges;
import com.obtarex.util.Log;
import com.lanneren.sessiondata.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObtaRexApplication extends Application
{
	private static final String TAG = "ObtaRexApplication"; 
	public  static final int HISTORY = 1;
	public  static final int SETTINGS = 2;
	public  static final int HELP = 3;
	public  static final int MONITOR = 4;
	public  static final int SUMMARY = 5; 
	public  static final int GRAPH = 6; 
	public  static final int GLOSSARY = 7;
	public  static final int NudgeRec = 8;
	
	public  static boolean recording_in_session = false; 
	public  static boolean stopped = false;
	
	public static boolean licDialogDisplayed = false; 
	
	public  static RecordingDialog.RecordingQuality recQuality  = RecordingDialog.RecordingQuality.NO_RECORDING;
	public  static final String THRESHOLD_LEVEL = "Threshold Level";
	public  static final String NUDEGE_ACTION = "nudge";
	
	public  static final String SUMMARY_KEY_INTENT = "Summray Folder"; 
	public  static final Map<Integer, Integer> rawSound = new HashMap<Integer, Integer>();
	/**
	 * Filled in through setUiHandler and setServiceHandler, so both stay null until those are
	 * called.
	 */
	public static Handler UiHander ,ServiceHandle; 
	
	private static File logDir = null;
	
	/**
	 * Written by setNoises and read by getNoises and getNoiseLength.
	 */
	private static ThresholdLine [] thresholds;
	
	public static final int SUMMARY_res = 96395; 
	public static final int GRAPH_res = 96396;
	public static final int GLOSSARY_res = 96397;
	public static final int HISTORY_res = 96391; 
	public static final int SETTINGS_res = 96392;
	public static final int HELP_res = 96393;
	public static final int MONITOR_res = 96394;
	public static final int NudgeRec_res = 96398;
	
	public static final String marketKey = null;
	
	/**
	 * Assigned at the start of onCreate, so it is null until the Application has been created.
	 */
	public static ObtaRexApplication instance;

	/**
	 * Null until onServiceConnected runs, which happens some time after bindService returns;
	 * Splash also writes this field from its own connection.
	 */
	public SessionBuilder sessionBuilder;
	private ServiceConnection serviceConnection;
	
	/**
	 * True on screens whose diagonal is under 5 inches.
	 */
	protected boolean shouldShowPosition;

	public static void setUiHandler(Handler uIHander)
	{
		UiHander = uIHander;
	}

	public static void setServiceHandler(Handler serviceHandle)
	{
		ServiceHandle = serviceHandle;
	}
	
	public static File appSessionsDir; 
	public static File appNudgesDir;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		Global.createFiles();
		// Recorded nudges: SoundRecorder writes them, SelectNudge lists them, the monitor plays them.
		appNudgesDir = new File(Environment.getExternalStorageDirectory(), ".ObtaRex/Nudges");
		
		Log.d("onCreate()");
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager w = (WindowManager)getSystemService(WINDOW_SERVICE);
		w.getDefaultDisplay().getMetrics(metrics);
		// Pixels divided by densityDpi give each side in inches, and Pythagoras gives the
		// diagonal. For example, 1080x1920 at 480 dpi gives 2.25 and 4 inches, so sqrt(5.0625 +
		// 16) ≈ 4.59, which is under 5.
		double diagonalInches = Math.sqrt(Math.pow((double)metrics.widthPixels/metrics.densityDpi, 2) + Math.pow((double)metrics.heightPixels/metrics.densityDpi, 2));
		shouldShowPosition = diagonalInches < 5d;
		Log.d("Screen Size in inches "+diagonalInches);
		// Passing false means the defaults are written only if the flag key is not yet set.
		setFactorySettings(false);
		
		// The connection is kept in a field so that shutdown can unbind the same object.
		// onServiceDisconnected does nothing, so sessionBuilder keeps its last reference.
		bindService(new Intent(this, SessionBuilder.class), serviceConnection = new ServiceConnection()
		{
			public void onServiceDisconnected(ComponentName name)
			{
			
			}

			public void onServiceConnected(ComponentName name, IBinder service)
			{
				sessionBuilder = ((SessionBuilder.SessionBuilderBinder) service).getSessionBuilder();
			}
		}, BIND_AUTO_CREATE);
		GuiUtils.setContext(this);
		ErrorReport.init(this);
		Utils.setContext(this);
	}
	
	public void setFactorySettings(boolean force) {
		// Flag key marking that the defaults have been written. It is built from the class name,
		// so renaming the class changes the key and the defaults are written again once.
		String dfSetKey = getClass().getName()+".DEFAULT_SET_VERSION1";
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
		// Unless force is set, an existing flag skips all writes, including the nudge selection
		// below.
		if (spref.getBoolean(dfSetKey, false) && !force) {
			return;
		}
		
		SharedPreferences.Editor ed = spref.edit();
		Resources res = getResources();
		// Each default is cast to Float or Boolean, so a default of another type throws
		// ClassCastException before commit. The flag is committed together with these values.
		ed.putFloat(res.getString(R.string.AdvancedSettings_short_snore_key), (Float)Global.getDefaultSetting("shortestSnore"))
		.putFloat(res.getString(R.string.AdvancedSettings_long_snore_key), (Float)Global.getDefaultSetting("longestSnore"))
		.putFloat(res.getString(R.string.AdvancedSettings_snores_wait_key), (Float)Global.getDefaultSetting("snores_to_wait"))
		.putFloat(res.getString(R.string.AdvancedSettings_nudge_wait_time_key), (Float)Global.getDefaultSetting("nudge_wait_time"))
		.putFloat(res.getString(R.string.AdvancedSettings_auto_inc_key), (Float)Global.getDefaultSetting("auto_increase"))
		.putFloat(res.getString(R.string.Settings_nudge_volume_key), (Float)Global.getDefaultSetting("nudgeVolume"))
		.putFloat(res.getString(R.string.Settings_nudge_amount_key), (Float)Global.getDefaultSetting("maxNumberOfNudges"))
		.putFloat(res.getString(R.string.AdvancedSettings_silence_term_key), (Float)Global.getDefaultSetting("longestSilence"))
		.putFloat(res.getString(R.string.Settings_sensitivity_key), (Float)Global.getDefaultSetting("sensitivity"))
		.putBoolean(res.getString(R.string.Settings_dyn_thr_key), (Boolean)Global.getDefaultSetting("dynamic_threshold"))
		.putBoolean(res.getString(R.string.Settings_vibrate_key), (Boolean)Global.getDefaultSetting("vibrate_on_nudge"))
		.putBoolean(res.getString(R.string.Settings_nudge_play_key), (Boolean)Global.getDefaultSetting("play_sound_on_nudge"))
		.putBoolean(dfSetKey, true)
		.putBoolean("useTolerance", (Boolean)Global.getDefaultSetting("useTolerance"))
		.commit();
		
		// Selects every predefined nudge by writing their indices joined with commas; for example,
		// three nudges give "0,1,2". This is a separate commit that comes after the flag has been
		// saved.
		List<Nudges> nudges = DefaultNudges.getInstance(this).getPredefinedNudges();
		String key = getString(R.string.Settings_selected_sound_key);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nudges.size(); i++) {
			if (sb.length()>0) {
				sb.append(",");
			}
			sb.append(i);
		}
		PreferenceManager.getDefaultSharedPreferences(this).
			edit()
			.putString(key, sb.toString())
			.commit();
	}
	
	public static File getSessionsDir()
	{
		return appSessionsDir;
	}
	
	public static File getNudgesDir()
	{
		return appNudgesDir;
	}
	
	public static void setLogDir(File dir)
	{
		logDir = dir;
	}
	
	public static File getLogDir()
	{
		return logDir;
	}
	
	public static void setNoises(ThresholdLine [] noises)
	{
		thresholds = noises;
	}
	
	public static ThresholdLine [] getNoises()
	{
		return thresholds;
	} 
	
	/**
	 * Requires that setNoises has already been given a non-empty array whose entries are in time
	 * order. With first and last timestamps of 1000 and 61000, it returns 60000.
	 */
	public static long getNoiseLength()
	{
		long start = thresholds[0].getTimeStamp();
		long end = thresholds[thresholds.length - 1].getTimeStamp();
		return end - start;
	}
	
	static private ProgressListener progresslistener;
	
	/**
	 * unbinds from the session builder and stops its service
	 */
	public void shutdown() 
	{
		// unbindService throws IllegalArgumentException if the connection is not bound; that
		// exception is swallowed so that stopService still runs.
		try 
		{
			unbindService(serviceConnection);
		}
		catch(Exception e)
		{
			
		}
		
		// Stops the service even if it was also started with startService, as Splash does.
		stopService(new Intent(this, SessionBuilder.class));
	}
}
