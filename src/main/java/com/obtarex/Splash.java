/*
 * Landscape launch screen that starts and binds the SessionBuilder service, shows its
 * initialization progress and then opens either registration or the main session screen. Several
 * events try to launch: the service connection, onDone, a valid state, a touch and a three-second
 * timer. Each of them goes through launchMainActivity, which posts a check to the main handler and
 * continues only when every condition holds. It also moves the stored last-known date forward.
 */
package com.obtarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.pelnotia.progress.ProgressListener;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;
import com.pelnotia.lorrizo.util.configuration.Configuration;
import com.pelnotia.lorrizo.util.configuration.ConfigurationUtils;
import com.lanneren.qs.R;
import com.obtarex.util.Log;

import java.util.Calendar;

public class Splash extends Activity implements ProgressListener,
		SessionBuilder.StateListener {
	
	/**
	 * Minimum time the splash stays up unless the screen is touched.
	 */
	private static final int THREE_SECONDS = 3000;
	private boolean done;
	private ObtaRexApplication application;
	private int progress;
	private int max;
	private ProgressBar progressBar;
	private Handler mHandler;
	/**
	 * Guards against starting the next screen twice, since several callbacks can pass the check.
	 */
	private boolean launched;
	private long timeStarted;
	private boolean touch;
	/**
	 * Set once any state other than INVALID is reported; the main session screen waits for it.
	 */
	private boolean stateValid;

	protected SessionBuilder sessionBuilder;
	
	private final Runnable launchMainActivity = new Runnable() {
		public void run() {
			launchMainActivity();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		Configuration config = ConfigurationUtils.read();
		// lastKnownDate only ever moves forward, so setting the clock back does not lower it;
		// isExpired compares this stored value.
		if (config.lastKnownDate<System.currentTimeMillis()) {
			config.lastKnownDate = System.currentTimeMillis();
			ConfigurationUtils.write();
		}
		
		mHandler = new Handler();
		
		// This only posts the usual check, so the launch still waits for the service, onDone and
		// the time or touch conditions.
		if (getIntent().getBooleanExtra("ShouldSkip", false)) {
			launchMainActivity();
		}
		
		setContentView(R.layout.splash);
		
		application = (ObtaRexApplication) getApplication();

		Log.d("onCreate", "Splash " + Thread.currentThread());
		
		timeStarted = System.currentTimeMillis();
		
		progressBar = (ProgressBar) findViewById(R.id.user_read_progress);
		
		// Starting the service before binding keeps it running after this activity unbinds in
		// onDestroy, until stopService is called.
		startService(new Intent(this, SessionBuilder.class));
		
		bindService(new Intent(this, SessionBuilder.class), mConnection, BIND_AUTO_CREATE | BIND_NOT_FOREGROUND);

		// Retries the launch once the minimum display time has passed, in case every other trigger
		// came earlier.
		mHandler.postDelayed(launchMainActivity, THREE_SECONDS);
		
	}

	protected void onSessionBuilderAttached(SessionBuilder sessionBuilder) {

	}

	public void onUpdateProgress(long delta) {
		// Deltas add up in progress, which is narrowed to int for the bar.
		progressBar.setProgress((int) (progress += delta));
	}

	public void onTitleUpdate(String whatchaDoin) {
		
		
	}

	public void onProgressEndComputed(long total) {
		// max is kept so that onDone can fill the bar completely.
		progressBar.setMax(max = (int) total);

	}

	public void onDone() {
		Log.d("onDone");
		progressBar.setProgress(max);
		done = true;
		launchMainActivity();

	}
	
	/**
	 * When the stored last-known date lies after Global.expirationDate, it shows a dialog whose OK
	 * button finishes the activity, and it returns true.
	 */
	private boolean isExpired() {
		
		Calendar expirationCalendar = Calendar.getInstance();
		expirationCalendar.setTimeInMillis(ConfigurationUtils.read().lastKnownDate);
		if (expirationCalendar.compareTo(Global.expirationDate)>0) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("This Beta version expired.  Please contact support@app.example");
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					
				}
			}).show();
			return true;
		}
		return false;
	}
	
	private final ServiceConnection mConnection= new ServiceConnection() 
	{
		
		public void onServiceDisconnected(ComponentName name) 
		{
		}
		
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			// The builder is stored both here and on the application, where other screens read it.
			sessionBuilder = ((ObtaRexApplication) getApplication()).sessionBuilder = ((SessionBuilder.SessionBuilderBinder)service).getSessionBuilder();
			
			onSessionBuilderAttached(sessionBuilder);
			
			// This is set before the listeners are registered, so any launch attempt they trigger
			// already sees the builder as attached.
			sessionBuilderInited = true;
			sessionBuilder.listenToInit(Splash.this);
			sessionBuilder.registerStateListener(Splash.this);
			
			launchMainActivity();

		}
	};
	
	public boolean sessionBuilderInited;

	protected boolean checkIfServicesReady() {
		return sessionBuilderInited;
	}

	protected void launchMainActivity() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Start only if not launched yet, the session builder is
				// attached, onDone was called and three seconds passed
				// (less 10 milliseconds for safety) or the screen was touched
				if (!launched
						&& (sessionBuilderInited)
						&& done
						&& ((timeStarted + THREE_SECONDS - 10) <= System
								.currentTimeMillis() || touch)) {

					// Called on every attempt that passes the checks; if the intent then comes out
					// null, the attempt ends and a later state update retries it.
					sessionBuilder.initState();

					Intent intent = prepareIntent();

					/*
					 * We have to wait for a valid state before we do anything
					 */
					if (intent == null) {
						return;
					}

					// Unregistering stops further state updates from calling back into this
					// finishing activity.
					sessionBuilder.unregisterStateListener(Splash.this);
					
					launched = true;
					startActivity(intent);
					finish();
				}

			}
		});

	}

	protected Intent prepareIntent() {
		Intent ret;
		// With no default user, registration opens whatever the state is; otherwise the main
		// session opens only after a valid state, and null tells the caller to wait.
		if (sessionBuilder.getDefaultUser()==null) {
			ret = new Intent(this, Global.getActivityClass("RegisterFormActivity"));
		} else if(stateValid){
				ret = new Intent(this, Global.getActivityClass("MainSession"));
			
		} else {
			return null;
		}
		ret.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return ret;
	}

	public void onError(Exception mssg) {
		
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touch = true;
		launchMainActivity();
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Removes the pending timer so it cannot fire after leaving, then stops the service that
		// was started in onCreate.
		mHandler.removeCallbacks(launchMainActivity);
		stopService(new Intent(this, SessionBuilder.class));
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Releases the binding made in onCreate.
		 unbindService(mConnection);
	}

	@Override
	public void onStateUpdated(SessionBuilder.State state) {
		// INVALID leaves stateValid false, so launching keeps waiting for a later update.
		if(state.equals(SessionBuilder.State.INVALID))
		{
			
		}
		else
		{
			stateValid = true;
			launchMainActivity();
		}
		
	}
}
