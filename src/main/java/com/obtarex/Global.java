package com.obtarex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.cydelin.applicationbase.forms.question.QuestionOption;
import com.lanneren.qs.R;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the app's file names, preference keys and folder helpers. Most members read
 * ObtaRexApplication.instance, and EMPTY_ANSWER reads it while this class loads, so that instance
 * must already be set before Global is first touched.
 */
public class Global {
	public static final String FILE_SAMPLES = "threshold.txt";
	public static final String FILE_MOVES_SAMPLES = "moveSamples.txt";
	public static final String FILE_HR_SAMPLES = "hrSamples.txt";
	public static final String FILE_SETTINGS = "settings.txt";
	public static final String FILE_EVENTS = "event.txt";
	public static final String FILE_QA = "qa.txt";
	/**
	 * The getGraph...File methods below write these cache names out as literals, so renaming a
	 * constant here does not move those files.
	 */
	public static final String FILE_MV_CACHE_SAMPLES = "mv_cache_samples.dat";
	public static final String FILE_MV_CACHE_TS = "mv_cache_ts.dat";
	public static final String FILE_VO_CACHE_SAMPLES = "vo_cache_samples.dat";
	public static final String FILE_VO_CACHE_TS = "vo_cache_ts.dat";
	public static final String AUDIO_DIRECTORY = "audio";
	public static final String DATA_DIRECTORY = "data";
	public static final String GRAPH_DIRECTORY = "graph";
	
	public static final String KEY_WITH_SOUND = "com.lanneren.qs.KEY_WITH_SOUND"; 
	
	
	public static final String KEY_LICENSE_AGREED_TO = "com.lanneren.qs.LIC_AGREED";
		
	public static final String KEY_STARTING_POSITION = "com.lanneren.qs.KEY_STARTING_POSITION";
	
	public static final String LIC_NOT_AGREED = "NOT_AGREED";
	
	/**
	 * The system dependent sign for moving to a new line
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");
	
	/**
	 * File Filter which is used for archiving the session data
	 */
	public static final FileFilter SU_FILE_FILTER = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			// Matches by exact, case-sensitive file name only, so the .dat cache files and the
			// audio folder are left out of the archive.
			return pathname.getName().equals(FILE_EVENTS) || 
					pathname.getName().equals(FILE_SAMPLES) ||
					pathname.getName().equals(FILE_SETTINGS) ||
					pathname.getName().equals(FILE_MOVES_SAMPLES) ||
					pathname.getName().equals(FILE_HR_SAMPLES) ||
					pathname.getName().equals(FILE_QA);
		}
	};
	
	/**
	 * The constant which represents an empty answer option
	 */
	public static final QuestionOption EMPTY_ANSWER = new QuestionOption.EmptyAnswer(ObtaRexApplication.instance.getString(R.string.not_filled));
	
	public static final String CURR_LIC_VERION = "1.2";

	public static final boolean IS_BETA = false;
	public static boolean DEBUG = false;

	private static final String WORKING_FOLDER = "temp";

	private static final String CONSOLE_TXT = "console.txt";

	private static final String LOG = "Log";

	/**
	 * The date on which the application is to expire.
	 */
	public final static Calendar expirationDate = Calendar.getInstance(); 
	static {
		// set(year, month, day) leaves the time-of-day fields as they were when this class loaded.
		expirationDate.set(2015,Calendar.JANUARY,1);			
	}
	
	/**
	 * The key that is used to save the dynamic thresholds switch.
	 */
	public static final int SPREF_KEY_DYNAMIC_THRESHOLD = R.string.Settings_dyn_thr_key;
	
	/**
	 * @return the application name taken from the resources
	 */
	public static String getApplicationName(){
		String appName = ObtaRexApplication.instance.getResources().getString(R.string.app_name);
		return appName;
	}
	/**
	 * 
	 * @return a short info message about the application.
	 */
	public static String getApplicationDetails(){
		// The Graph_from_data format takes two arguments, the device name and the OS release.
		// Locale.US keeps the formatting the same on every device locale.
		String preField = String.format(Locale.US,ObtaRexApplication.instance.getString(R.string.Graph_from_data),Build.MANUFACTURER+" "+Build.MODEL,Build.VERSION.RELEASE);
		return getAppQualifier(ObtaRexApplication.instance)+" "+preField;
	}
	/**
	 * 
	 * @return a short info message about the device.
	 */
	public static String getDeviceDetails(){
		return Build.MANUFACTURER+" "+Build.MODEL+" "+Build.VERSION.RELEASE+" "+Settings.Secure.getString(ObtaRexApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	/**
	 * gets the root directory for this application, create it if not exists.
	 */
	public static File getQSFolder(){
		// The root folder is named after the app_name resource, so builds with a different
		// app_name use separate roots. The File is returned even when mkdirs fails, so it may not
		// exist.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),getApplicationName());
		// This also catches a plain file at this path; mkdirs then fails and that path is still
		// returned.
		if(!file.exists() || !file.isDirectory())
			file.mkdirs();		
		return file;
	}
	/**
	 * Gets the working folder or create it if not exists
	 */
	public static File getWorkingFolder(){
		File	parentFolder = getQSFolder(),folder = new File(parentFolder,WORKING_FOLDER);
		if(!folder.exists() || !folder.isDirectory())
			folder.mkdirs();		
		return folder;
	}
	/**
	 * Gets the audio folder or create it if not exists
	 */
	public static File getWorkingFolderAudio(){
		File folder = new File(getWorkingFolder(),AUDIO_DIRECTORY);
		// Calling mkdirs without a check is harmless here: it just returns false when the folder
		// already exists.
		folder.mkdirs();
		return folder;
	}
	/**
	 * Gets the data folder or create it if not exists
	 */
	public static File getWorkingFolderData(){
		File folder = new File(getWorkingFolder(),DATA_DIRECTORY);		
		folder.mkdirs();
		return folder;
	}
	/**
	 * returns the log file.
	 */
	public static File getLogFile(){
		// Only the log folder is created here; the file itself is left to whoever writes it.
		File log = new File(getLogDir(),CONSOLE_TXT);
		return log;
	}
	/**
	 * gets the log folder in which the log will be stored or create it if not exists
	 */
	public static File getLogDir()
	{
		File log = new File(getQSFolder(),LOG);
		if(!log.exists() || !log.isDirectory())
			log.mkdirs();
		return log;
	}
	/**
	 * Get a Class instance by it's class name
	 * @param className the name of the class
	 * @return the class instance
	 */
	public static Class<?> getActivityClass(String className){
		Class<?> c;
		try {
			// Looks under the running package first, then under com.obtarex. Returns null when
			// neither has the class.
			c = Class.forName(ObtaRexApplication.instance.getPackageName()+"."+className);
		} catch (ClassNotFoundException e) {
			try {
				c = Class.forName("com.obtarex."+className);
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
				c = null;
			}			
		}			
		return c;
	}
	/**
	 * Short cut for the package name of the application
	 */
	public static String getPackage() {
		return ObtaRexApplication.instance.getPackageName();
	}
	/**
	 * 
	 * @return the directory for the analized data
	 */
	public static File getGraphDir() {
		File f = new File(getWorkingFolder(),GRAPH_DIRECTORY);
		f.mkdirs();
		// Unlike the other folder getters, this one returns null when the folder could not be
		// made. The cache-file getters below rely on that null.
		if(!f.exists())
			f = null;
		return f;
	}
	/**
	 * 
	 * @return TimeStamp cache file for the movement analysis data
	 */
	public static File getGraphMVFileTS(){
		File graphDir = getGraphDir();
		// Gives null rather than a path inside a folder that does not exist.
		if(graphDir != null && graphDir.exists())
			return new File(graphDir,"mv_cache_ts.dat");
		return null;
	}
	/**
	 * 
	 * @return Samples cache file for the movement analysis data.
	 * Not to be confused with the event.txt files.
	 */
	public static File getGraphMVFileSamples(){
		File graphDir = getGraphDir();
		if(graphDir != null && graphDir.exists())
			return new File(graphDir,"mv_cache_samples.dat");
		return null;
	}
	/**
	 * 
	 * @return TimeStamp cache file for the sound analysis data
	 */
	public static File getGraphVOFileTS(){
		File graphDir = getGraphDir();
		if(graphDir != null && graphDir.exists())
			return new File(graphDir,"vo_cache_ts.dat");
		return null;
	}
	/**
	 * 
	 * @return Samples cache file for the sound analysis data.
	 * Not to be confused with the event.txt files.
	 */
	public static File getGraphVOFileSamples(){
		File graphDir = getGraphDir();
		if(graphDir != null && graphDir.exists())
			return new File(graphDir,"vo_cache_samples.dat");
		return null;
	}
	/**
	 * Creates all the folders needed for the program to run.
	 */
	public static void createFiles(){
		// The working, audio, data and graph folders are created lazily by their own getters.
		getQSFolder();
		getLogDir();
	}
	
	
	/**
	 * returns user's default settings value from a field in the FactorySettings class
	 * @param key the name of the field that contains the value
	 * @return the value
	 */
	public static Object getDefaultSetting(String key){
		// Returns null when neither class is found, when no public field has this name, or when
		// that field is not static, because get(null) on an instance field throws. The first
		// lookup's trace is printed even when the fallback succeeds.
		Object res = null;
		Class<?> settings ;
			try {													
				settings = Class.forName(ObtaRexApplication.instance.getPackageName()+".FactorySettings");
			} catch (Exception e1) {
				try {
					settings = Class.forName("com.obtarex.FactorySettings");
				} catch (Exception e) {
					e.printStackTrace();
					settings = null;
				}
				e1.printStackTrace();				
			}
			try {			
				Field f = settings.getField(key);
				res = f.get(null);			
			} catch (Exception e) {			
				e.printStackTrace();
			}
			
		return res;
	}

	/**
	 * 
	 * @return true iff the application should show the questionaire
	 */
	public static boolean shouldShowQuestionaire(){
		// Compares exactly, case included, against the app_name resource.
		return getApplicationName().equals("SleepAppnea") || getApplicationName().equals("SleepAppnea Free");
	}
	
	/**
	 * 
	 * @param appContext The context of the application
	 * @return The fully qualified app name
	 */
	public static String getAppQualifier(Context appContext){
		// Joined with single spaces: app name, the formatted version string, "G" plus versionName,
		// "GC" plus versionCode, then "Beta" when IS_BETA is set. If the package lookup fails,
		// only the first two parts are returned.
		String apkVersion = null;
		try{
			apkVersion = getApplicationName();
			apkVersion += " "+appContext.getString(R.string.version, appContext.getString(R.string.QS_version), appContext.getString(R.string.lib_version)); 
			apkVersion += " "+"G"+appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
			apkVersion += " "+"GC"+appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
			if (IS_BETA)
				apkVersion += " "+"Beta";
		}catch (PackageManager.NameNotFoundException e) {
			apkVersion = getApplicationName();
			apkVersion += " "+appContext.getString(R.string.version, appContext.getString(R.string.QS_version), appContext.getString(R.string.lib_version));
		}
		return apkVersion;
	}
}
