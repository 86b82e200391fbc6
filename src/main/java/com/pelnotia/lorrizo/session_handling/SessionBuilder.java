/*
 * Runs a bound, sticky Android service that drives recording sessions: callers request a start or
 * stop, and the real work is posted onto one background HandlerThread so starts, stops, state
 * checks and table listeners run one at a time in post order. A State value moves through
 * PREPARING, RECORDING, PROCESSING, PAUSED and IDLE_IN_SESSION or IDLE_START_NEW, and every change
 * is pushed to registered listeners. Starting builds the event and amplitude loggers, an
 * AlgorithmThread and optionally a PositionLogger over files in the working folder; stopping tears
 * them down and saves the session into the users table. A delayed start goes through an alarm that
 * broadcasts to the service's own receiver.
 */
package com.pelnotia.lorrizo.session_handling;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.example.android.market.licensing.PTechLicenseHandler;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.pelnotia.progress.ProgressListener;
import com.pelnotia.lorrizo.db.ItemAlreadyExistsException;
import com.pelnotia.lorrizo.db.Table;
import com.pelnotia.lorrizo.db.TableDataChangeListener;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.db.datatypes.User;
import com.pelnotia.lorrizo.db.datatypes.UserInfo;
import com.pelnotia.lorrizo.db.datatypes.events.EventAppStarted;
import com.pelnotia.lorrizo.db.datatypes.events.EventStartListenning;
import com.pelnotia.lorrizo.db.datatypes.events.EventStartRecording;
import com.pelnotia.lorrizo.db.datatypes.events.EventStopListenning;
import com.pelnotia.lorrizo.db.datatypes.events.EventStopRecording;
import com.pelnotia.lorrizo.loggers.AmplitudeLogger;
import com.pelnotia.lorrizo.loggers.EventLogger;
import com.pelnotia.lorrizo.loggers.PositionLogger;
import com.pelnotia.lorrizo.position_handle.Position;
import com.pelnotia.lorrizo.session_handling.progresses.CreateSessionProgress;
import com.lanneren.qs.R;
import com.lanneren.sessiondata.SessionDir;
import com.obtarex.Global;
import com.obtarex.ObtaRexApplication;
import com.obtarex.sessionrecorder.AlgorithmThread;
import com.obtarex.settings.Settings;
import com.lanneren.sessiondata.FileUtils;
import com.obtarex.util.Log;
import com.obtarex.util.MailUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SessionBuilder extends Service{

	/**
	 * Appended to the package name in getRecordingAction, so the alarm intent, the cancel intent
	 * and the receiver filter all share one action string.
	 */
	private static final String ACTION_START_RECORDING = "StartRecording";
	private static final String SESSION_BUILDER = "SessionBuilder";

	/**Half an hour in millis*/
	private static final int HALF_AN_HOUR = 30*60*1000;
	/**
	 * Recording stops by itself this long after start, through stopRecording posted in start and
	 * removed again in stop.
	 */
	private static final int TWELVE_HOURS = 12*60*60*1000;
	/**15 minuts in milis*/
	private final static int TIMEOUT = 1000*60*15;

	/**
	 * Preference key set to false on every start and to true after sendCurrentSession mails the
	 * data; wasSent reads it with a default of true.
	 */
	public static final String SESSION_SENT = "SESSION_SENT";

	/**
	 * True while the users table loads on the handler thread; setState drops every call during
	 * that time, including the state write itself.
	 */
	protected boolean isInitRunning;
	private StartRecordBroadcastReceiver brodcastReciever;
	private Position startingPosition;


	private File threshold;
	private File move;
	private File sound;
	/**
	 * Static, so it outlives a single service instance; reset to 0 on a fresh session and
	 * incremented on every stop, so continued recordings write sound1.amr, sound2.amr and so on.
	 */
	private static int soundCount = 0;
	private File events;
	/**
	 * INVALID is also the state after any exception in start, stop or newSession, or when
	 * initState finds no recorder or user; INVALID_LICENSE comes only from checkLicense.
	 */
	public enum State{
		INVALID,
		IDLE_IN_SESSION, 
		RECORDING, 
		IDLE_START_NEW, 
		PREPARING, 
		PROCESSING, 
		PAUSED, 
		INVALID_LICENSE
	}

	public interface StateListener{
		public void onStateUpdated(State state);
	}

	/**
	 * Guarded by its own monitor in setState, registerStateListener and unregisterStateListener;
	 * callbacks run on whatever thread called setState.
	 */
	private final ArrayList<StateListener> listeners = new ArrayList<SessionBuilder.StateListener>();
	private boolean withSound;

	private State currentState = State.INVALID;

	private ObtaRexApplication appInstance;

	private EventLogger eventLogger;

	private AmplitudeLogger amplitudeLogger;

	private PositionLogger positionLogger;

	private PTechLicenseHandler pTechLicenceHandler;

	/**
	 * Last exception caught from start, stop, newSession, or set by initState's checks; nothing
	 * here ever clears it.
	 */
	private Exception error;

	/**
	 * Bound to the service's own HandlerThread looper, so everything posted here runs in order on
	 * that single thread.
	 */
	private Handler handler;
	private Recorder record;
	private AlgorithmThread algorithm;

	private Context context;
	private Session currentSession;

	private final IBinder sessionBuilderBinder = new SessionBuilderBinder();

	private Table<User> usersTable;

	/**
	 * Created only by handleSAA and cancelled in handleAppDiffrences when recording stops.
	 */
	private Timer saaTimer;

	private Looper looper;

	/**
	 * Notifies listeners in registration order while holding the listeners lock, so a listener
	 * that registers or unregisters from inside its callback runs on the same thread and re-enters
	 * that lock.
	 */
	private void setState(State state) {
		if (!isInitRunning) {
			Log.d(SESSION_BUILDER,"changing State : old=" + currentState + " new=" +state);
			synchronized (currentState) {
				currentState = state;
			}
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onStateUpdated(state);
				}
			}
		}
	}

	public State getState(){
		synchronized (currentState) {
			return currentState;
		}
	}

	/**
	 * Table loading is posted to the handler, so it runs after onCreate returns; the license
	 * handler and receiver are set up before loading finishes.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		appInstance = (ObtaRexApplication) getApplication();
		this.context = getApplicationContext();
		this.threshold = new File(Global.getWorkingFolderData(),"threshold.txt");
		this.move = new File(Global.getWorkingFolderData(),"moveSamples.txt");
		this.events = new File(Global.getWorkingFolderData(),"event.txt");

		System.out.println("SessionBuilderService onCreate()");
		HandlerThread thread = new HandlerThread(SESSION_BUILDER);
		thread.start();
		looper = thread.getLooper();
		handler = new Handler(looper);
		ObtaRexApplication.setServiceHandler(handler);
		record = new Recorder();
		// Clears a leftover recording notification, for example one left by an earlier process.
		cancelNotification();
		if (usersTable == null) {
			usersTable = new Table<User>( User.class , new File(Global.getQSFolder().getAbsolutePath() , "Users").getAbsolutePath() );
			// Loads the users table on the handler thread, so any request posted later waits until
			// loading is done.
			handler.post(new Runnable() {

				@Override
				public void run() {
					isInitRunning  = true;
					usersTable.doProgress();

					// Each user's session table gets myListener, and it is moved along as users
					// are added, replaced or removed.
					usersTable.addTableDataChangeListener(new TableDataChangeListener<User>() {

						// One listener shared by all users' session tables; it re-runs initState
						// when the current session is removed (clearing it first) or when the
						// removed session ended within TIMEOUT.
						TableDataChangeListener<Session> myListener = new TableDataChangeListener<Session>() {

							@Override
							public void onUpdate(Table<Session> table,Session oldItemData, Session newItemData) {
							}

							@Override
							public void onRemoval(Table<Session> table,Session item) {
								if (item.equals(currentSession)) {
									currentSession = null;
									initState();
								}else if (System.currentTimeMillis() - item.getEnd()  <= TIMEOUT) {
									initState();
								}
							}

							@Override
							public void onAddition(Table<Session> table,Session item) {
							}
						};

						@Override
						public void onUpdate(Table<User> table,User oldItemData, User newItemData) {
							//remove myself from the old item
							oldItemData.getTable().removeTableDataChangeListener(myListener);
							//add myself to the new item
							newItemData.getTable().addTableDataChangeListener(myListener);
						}

						@Override
						public void onRemoval(Table<User> table,User item) {
							item.getTable().removeTableDataChangeListener(myListener);
						}

						@Override
						public void onAddition(Table<User> table,User item) {
							item.getTable().addTableDataChangeListener(myListener);
						}
					});

					isInitRunning  = false;


					// For one package-name prefix a fixed default user is inserted;
					// ItemAlreadyExistsException on later launches is swallowed, leaving the
					// existing user in place.
					if (Global.getPackage().startsWith("com.lanneren.qs")) {
						UserInfo userInfo = new UserInfo();
						userInfo.email = "Quit Snoring";
						userInfo.fname = "Quit";
						userInfo.lname = "Snoring";
						try {
							usersTable.add(new User(userInfo));
						} catch (ItemAlreadyExistsException e) {
						}
					}
					// Posts initStateRunnable, so it runs after this loading runnable has
					// finished.
					initState();

				}
			});
		}

		pTechLicenceHandler = new PTechLicenseHandler(this);

		this.brodcastReciever  = new StartRecordBroadcastReceiver();
		// Only senders holding the app's signature permission (the app's own alarm) reach it.
		registerReceiver(brodcastReciever, new IntentFilter( getRecordingAction()), "com.lanneren.qs.permission.START_RECORDING", null);
	}

	/**To invoke sturff on the service's thread. this will make sure they wont be multithreading sensitive*/
	public void invoke(Runnable run){
		// Work runs after anything already queued, including a pending start or stop.
		handler.post(run);
	}

	/**
	 * The default user is always index 0 of the users table; any exception from get becomes null,
	 * which initState reports as "data is not ready".
	 */
	public User getDefaultUser(){
		try {
			return usersTable.get(0);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Session table of user 0, or null if fetching the user or its table throws.
	 */
	public Table<Session> getSessions() {
		Table<Session> ans = null;
		try {
			ans = usersTable.get(0).getTable();
		} catch (Exception e) {
			ans = null;
		}
		return ans ;
	}
	
	public Table<User> getTable() {
		return usersTable;
	}

	/**
	 * Reports progress of the users table load begun in onCreate.
	 */
	public void listenToInit(ProgressListener pl) {
		usersTable.addProgressListener(pl);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("SessionBuilderService onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("SessionBuilderService onStartCommand()");
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	private Runnable stopRecording = new Runnable() {
		@Override
		public void run() {
			requestStop();
		}
	};

	/**
	 * Runs on the handler thread. With inSession true the working folder is kept, the loggers open
	 * with the continue flag and the new AlgorithmThread continues from the previous one; with
	 * false the folder is wiped and sound numbering restarts.
	 */
	private void start(boolean isUserRequest, boolean inSession) throws Exception {
		if (isUserRequest) {
			Log.d(SESSION_BUILDER , "user request");
		}else {
			Log.d(SESSION_BUILDER , "system request");
		}
		if (inSession) {
			Log.d(SESSION_BUILDER , "continue record");
		}else {
			Log.d(SESSION_BUILDER , "starting record");
		}
		
		if (!inSession) {
			FileUtils.clearFolder(Global.getWorkingFolder());
		}
		// Marks the working data as unsent, so wasSent returns false until a send succeeds.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SESSION_SENT, false).commit();
		// Cancels the idle check posted by stop, so the timeout can't move the state to
		// IDLE_START_NEW while recording.
		handler.removeCallbacks(initStateRunnable);
		stopAudioPlayBack();
		Global.getWorkingFolderData();
		this.eventLogger = new EventLogger(events, inSession);
		this.amplitudeLogger = new AmplitudeLogger(threshold, inSession);
		// Kept so that a continued session can hand its state to the new thread.
		AlgorithmThread previous = algorithm;
		algorithm  = new AlgorithmThread(amplitudeLogger,eventLogger,record,context);
		if (inSession && previous != null) {
			algorithm.continueFrom(previous);
		}

		// With sound, each recording gets its own file: after two stops soundCount is 2, so a
		// continued recording writes sound2.amr, while a new session goes back to sound0.amr.
		if (withSound) {
			if (inSession) {
				File workingFolderAudio = Global.getWorkingFolderAudio();
				sound = new File(workingFolderAudio, "sound" + soundCount +  ".amr");
			}else {
				File workingFolderAudio = Global.getWorkingFolderAudio();
				soundCount = 0;
				sound = new File(workingFolderAudio,"sound" + soundCount +".amr");
			}

			record.start(sound.getAbsolutePath());			
		}else {
			sound = null;
			record.start();
		}

		// The app-started event is written only at the start of a session and records whether
		// either sound or vibration is enabled.
		if (!inSession) {
			boolean playSound = (Boolean)Settings.getSetting(Settings.KEY_WITH_SOUND);
			boolean vibration = (Boolean)Settings.getSetting(Settings.KEY_WITH_VIBRATION);

			eventLogger.logEvent(new EventAppStarted(context,algorithm.getThreshold(),startingPosition,vibration||playSound));	
		}
		if (isUserRequest) {
			eventLogger.logEvent(new EventStartListenning(algorithm.getThreshold()));
		}
		// Written on every start; the sound name is empty when recording without a file.
		eventLogger.logEvent(new EventStartRecording(algorithm.getThreshold(),sound == null?"":sound.getName()));


		// A position logger runs only when a real position was chosen; the null otherwise is what
		// stop checks for.
		if (!startingPosition.equals(Position.NONE)) {
			this.positionLogger = new  PositionLogger(move, inSession, eventLogger,context,algorithm,startingPosition);
			positionLogger.start(250);
		}else {
			positionLogger = null;
		}
		algorithm.start();
		showNotification();

		// RECORDING is published only after the algorithm and notification are up, and the 12-hour
		// auto stop is armed from this point.
		setState(State.RECORDING);
		handler.postDelayed(stopRecording, TWELVE_HOURS);
		handleSAA();
	}

	/**
	 * True when the flag says sent, which is also the default if it was never written, or when no
	 * session directory exists in the working folder.
	 */
	public boolean wasSent() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SESSION_SENT, true) || SessionDir.newSessionDir(Global.getWorkingFolder()) == null;
	}

	/**
	 * For one package-name prefix, mails the current session first after four hours (8 half hours)
	 * and then every hour (2 half hours), on the Timer's own thread rather than the handler.
	 */
	private void handleSAA() {
		if (Global.getPackage().startsWith("com.lanneren.saa")){
			saaTimer = new Timer();
			saaTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					sendCurrentSession();
				}
			}, 8*HALF_AN_HOUR,2*HALF_AN_HOUR);
		}
	}

	/**
	 * Builds a Session for the default user from the working folder and mails its events,
	 * threshold, settings, MV and QA files; the sent flag is set only if mailing doesn't throw,
	 * and failures are only printed.
	 */
	public void sendCurrentSession(){
		Session s = new CreateSessionProgress(getDefaultUser(), Global.getWorkingFolder()).doProgress();
		SessionDir sessionDir = s.getSessionDir();
		File[] files = new File[]{
				sessionDir.getEventsFile(),
				sessionDir.getThresholdFile(),
				sessionDir.getSettingsFile(),
				sessionDir.getMVFile(),
				sessionDir.getQAFile()
		};		
		try {
			MailUtils.sendSession(getDefaultUser(), s, files);
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SESSION_SENT, true).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopAudioPlayBack() {
		// Broadcasts a pause command on the music service command action before recording begins.
		Intent i = new Intent("com.android.music.musicservicecommand");	
		i.putExtra("command", "pause");
		context.sendBroadcast(i);
	}

	@SuppressWarnings("deprecation")
	private void showNotification() {	    
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.microphone;

		Intent intent = new Intent(context, Global.getActivityClass("MainSession"));
		intent .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notification.setLatestEventInfo(context
				, context.getString(R.string.app_name)
				, context.getString(R.string.Recording)
				, contentIntent);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, notification);
	}

	private void cancelNotification() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
	}

	/**
	 * Runs on the handler thread. The stop events are logged before the event log is closed and
	 * before the working folder is saved as a session, so they are part of what gets stored.
	 */
	private void stop() throws IOException {
		handler.removeCallbacks(stopRecording );
		cancelNotification();
		algorithm.stopAlg();
		amplitudeLogger.stop();
		if (positionLogger != null) {
			positionLogger.stop();
		}
		record.stop();
		eventLogger.logEvent(new EventStopListenning(algorithm.getThreshold()));
		eventLogger.logEvent(new EventStopRecording(algorithm.getThreshold(), sound == null ? "":sound.getName()));		 
		// The next continued recording then writes the next numbered sound file.
		soundCount++;
		eventLogger.close();
		SessionManager.getInstance().addOrUpdateSession(usersTable, getDefaultUser(),Global.getWorkingFolder(),false);
		handleAppDiffrences();
		// Listeners see PAUSED and then IDLE_IN_SESSION, in that order.
		setState(State.PAUSED);
		setState(State.IDLE_IN_SESSION);
		// After TIMEOUT, initState re-checks, and the state becomes IDLE_START_NEW unless a new
		// recording has removed this callback first.
		handler.postDelayed(initStateRunnable , TIMEOUT);
	}

	/**
	 * For two package-name prefixes, calls remove on the session table starting at index 1, so the
	 * first session is never removed; the hourly mail timer is stopped as well.
	 */
	private void handleAppDiffrences() {
		if (Global.getPackage().startsWith("com.lanneren.sleepappnea_free") || Global.getPackage().startsWith("com.lanneren.saa")) {
			Table<Session> sessions = getSessions();
			for (int i = 1; i < sessions.size(); i++) {
				sessions.remove(i);
			}
		}
		if (Global.getPackage().startsWith("com.lanneren.saa") && saaTimer != null) {
			saaTimer.cancel();
			saaTimer.purge();
			saaTimer = null;
		}
	}
	public boolean isRecording(){
		return getState() == State.RECORDING;
	}

	/**
	 * Returns false with no change when the recorder isn't recording; otherwise publishes
	 * PROCESSING at once and queues stop, where any failure stores the error and sets INVALID.
	 */
	public boolean	requestStop(){
		if (!record.isRecording()) {
			return false;
		}
		setState(State.PROCESSING);
		handler.post(new Runnable() {
			@Override
			public void run() {				
				try {
					stop();
				}catch (Exception e) {
					setError(e);
					setState(State.INVALID);
				}
			}
		});
		return true;

	}
	private void setError(Exception e) {
		e.printStackTrace();
		error = e;
	}
	public Exception getError() {
		return error;
	}

	public class SessionBuilderBinder extends Binder {
		public SessionBuilder getSessionBuilder(){
			return SessionBuilder.this;
		}
	}

	/**
	 * Ignored while already recording; a null position throws on the caller's thread. inSession is
	 * read before PREPARING overwrites the state, since afterwards the state could no longer be
	 * IDLE_IN_SESSION.
	 */
	private void requestStart(Position startingPosition , boolean withSound,final boolean isUserRequest) {
		if (record.isRecording()) {
			return;// nothing to do...
		}
		if (startingPosition == null) {
			throw new IllegalArgumentException("startingPosition cant be null");
		}

		final boolean inSession = inSession();

		setState(State.PREPARING);

		// Stored so start can read them, and so requestContinue can reuse them later without
		// looking them up again.
		this.startingPosition  = startingPosition;
		this.withSound = withSound;

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
						start(isUserRequest,inSession);
				} catch (Exception e) {
					setError(e);
					setState(State.INVALID);
				}
			}
		});
	}

	/**
	 * Every public start, including the alarm receiver's, counts as a user request, so a
	 * start-listening event is always logged.
	 */
	public void requestStart(Position startingPosition, boolean withSound) {
		requestStart(startingPosition,withSound,true);
	}

	/**
	 * Adds each listener only once and calls it at once with the current state, so it doesn't have
	 * to wait for the next change.
	 */
	public void registerStateListener(StateListener listener){
		Log.d("registerStateListener "+listener);
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
			listener.onStateUpdated(getState());
		}
	}
	public void unregisterStateListener(StateListener listener){
		Log.d("unregisterStateListener "+listener);
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Runs on the handler thread: drops the current session and publishes IDLE_START_NEW.
	 */
	public void newSession() {		
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					currentSession = null;
					setState(State.IDLE_START_NEW);
				}catch (Exception e) {
					setError(e);
					setState(State.INVALID);
				}
			}
		});
	}

	/**
	 * Only IDLE_IN_SESSION counts, so this is false while recording or preparing.
	 */
	public boolean inSession() {
		return getState() == State.IDLE_IN_SESSION;
	}

	/**
	 * Saves the state and shows PREPARING while checking; on success the saved state is written
	 * back directly, without notifying listeners, and then runOnAllow runs.
	 */
	public void checkLicense(final Runnable runOnAllow) {
		final State state = getState();
		setState(State.PREPARING);
		pTechLicenceHandler.doCheck(new LicenseCheckerCallback() {
			// One counter per callback, shared by allow and dontAllow, so at most three retries
			// happen in total.
			private int retryCount;
			// 291 is the licensing "retry" response, 561 is "not licensed"
			@Override
			public void dontAllow(int responseCode) {				
				// Any other denial code falls through to allow, which then runs runOnAllow.
				if (responseCode == 291 && retryCount < 3) {
					retryCount++;
					pTechLicenceHandler.doCheck(this);
				}else if (responseCode == 561) {
					setState(State.INVALID_LICENSE);
				}else {
					allow(responseCode);
				}

			}
			@Override
			public void applicationError(int error) {
				System.out.println("applicationError " + error);
				setState(State.INVALID_LICENSE);
			}
			@Override
			public void allow(int arg0) {
				if (arg0 == 291 && retryCount < 3) {
					retryCount++;
					pTechLicenceHandler.doCheck(this);
				}else if (arg0 == 561) {
					setState(State.INVALID_LICENSE);
				}else {
					// A direct write, so listeners last heard PREPARING.
					synchronized (currentState) {
						currentState = state;
					}
					runOnAllow.run();
				}

			}



		});

	}
	@Override
	public IBinder onBind(Intent intent) {
		return sessionBuilderBinder ;
	}

	@Override
	public void onDestroy() {
		System.out.println("SessionBuilderService onDestroy()");
		requestStop();
		unregisterReceiver(brodcastReciever);
		super.onDestroy();
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				looper.quit();
			}
		});
		
	}

	public Recorder getRecorder() {
		return record;
	}

	/**
	 * When no starting position is held, for example after the service was recreated, it is read
	 * from the DevicePosition setting of the current session's first event and the sound flag from
	 * the session summary; a missing setting throws IllegalStateException.
	 */
	public void requestContinue() {
		if (startingPosition == null) {
			Session session = getCurrentSession();
			String sp = session.getSessionData().getEventsHandler().getFirstEvent().getSettings("DevicePosition");
			if (sp == null) {
				throw new IllegalStateException();
			}else {
				startingPosition = Position.valueOf(sp);
				withSound = session.getSummeryInfo().hasSound;
			}
		}
		requestStart(startingPosition, withSound);

	}

	public void initState() {
		Log.d("initState requested");
		handler.post(initStateRunnable);
	}

	/**
	 * Continues the session only when the newest session (index 0) equals currentSession, the
	 * working folder's event file carries that session's ID, and the session ended within TIMEOUT;
	 * otherwise it starts new or reports INVALID.
	 */
	private final  Runnable initStateRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d("initState invoked");
			if (record == null) {
				setError(new Exception("recorder is not ready"));
				setState(State.INVALID);
				return;
			}
			User defaultUser = getDefaultUser();

			if (defaultUser == null ) {
				setError(new Exception("data is not ready"));
				setState(State.INVALID);
				return;
			}

			if (record.isRecording()) {
				setState(State.RECORDING);
				return;
			}

			// Adopts the newest session when none is held yet.
			if (currentSession == null) {
				Table<Session> sessions = getSessions();
				if (sessions.size() > 0) {
					currentSession = sessions.get(0);
					if (currentSession == null) {
						Log.d(SESSION_BUILDER, "session is null starting new one");
						newSession();
						return;
					}
				}else {
					Log.d(SESSION_BUILDER, "session is null starting new one");
					newSession();
					return;
				}
			}else{//session is not null;
				Table<Session> sessions = getSessions();
				if (sessions == null || sessions.size() <= 0 || !currentSession.equals(sessions.get(0))) {
					Log.d(SESSION_BUILDER, "session is not relevant anymore starting new one");
					newSession();
					return;
				}

			}
			if (events == null||!events.exists()) {//we didn't start recording yet
				Log.d(SESSION_BUILDER, "events is null or not exists starting new session");
				newSession();
			}else {
				String sessionId = Session.getSessionId(events);
				if (sessionId == null || !sessionId.equals(currentSession.getID())) {
					Log.d(SESSION_BUILDER, "seems like the first session and the session in the working folder are diffrent! or that the session in working folder is invalid.");
					newSession();
					return;
				}else {
					// A session that ended 10 minutes ago gives IDLE_IN_SESSION; one that ended 20
					// minutes ago starts a new session.
					if (System.currentTimeMillis() - currentSession.getEnd() <= TIMEOUT) {
						setState(State.IDLE_IN_SESSION);
					}else {
						Log.d(SESSION_BUILDER, "newest session has ended more then 15 mins ago");
						newSession();
					}
				}
			}
		}
	};
	public Session getCurrentSession() {
		return currentSession;
	}
	public void post(Runnable runnable) {
		handler.post(runnable);
	}
	/**
	 * Before any recording has created an AlgorithmThread, this falls back to the stored
	 * sensitivity preference, or -2 when that is not set.
	 */
	public  double getThreshold() {
		return algorithm == null ? PreferenceManager.getDefaultSharedPreferences(this).getFloat(getString(R.string.Settings_sensitivity_key), -2):algorithm.getThreshold();
	}

	/**
	 * Sets a wake-up alarm on elapsed realtime with request code 0 and FLAG_UPDATE_CURRENT, so a
	 * new call replaces the extras and the time of a pending one and at most one delayed start is
	 * queued.
	 */
	public void startDelayed(long delay, Position pos, boolean withSound) {		
		AlarmManager alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);			 
		Intent intent=new Intent(getRecordingAction());		 
		intent.putExtra("com.lanneren.qs.KEY_STARTING_POSITION",pos);
		intent.putExtra("com.lanneren.qs.KEY_WITH_SOUND",withSound);

		PendingIntent pintent=PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP , android.os.SystemClock.elapsedRealtime() + delay, pintent);

	}

	private String getRecordingAction() {
		return getPackageName()+ACTION_START_RECORDING;
	}

	/**
	 * The match is by action and request code, ignoring extras, so this cancels the alarm set by
	 * startDelayed.
	 */
	public void cancelDelayedStart() {
		AlarmManager alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);	
		Intent intent=new Intent(getRecordingAction());
		PendingIntent pintent=PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

		alarmManager.cancel(pintent);	
	}

	/**
	 * Runs on the main thread and goes through the normal public start path.
	 */
	public class StartRecordBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// A missing position extra arrives as null, which requestStart rejects with
			// IllegalArgumentException; a missing sound flag defaults to false.
			Serializable extra = intent.getSerializableExtra("com.lanneren.qs.KEY_STARTING_POSITION");
			boolean withSound = intent.getBooleanExtra("com.lanneren.qs.KEY_WITH_SOUND", false);
			requestStart((Position)extra, withSound);
		}		
	}
}
