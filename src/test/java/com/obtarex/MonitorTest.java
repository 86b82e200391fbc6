/*
 * Drives the app's SessionBuilder service through whole nights in Robolectric. A fake microphone
 * switches between silence and a steady level through the shared volatile flag. Each test starts
 * the app from its launcher and waits for IDLE_START_NEW. Afterwards, any recording still running
 * is stopped. App time moves only inside AppHost.run, so until polls a condition between short
 * runs, and events rereads the event log so nudges, plays and starts can be counted. Other tests
 * drive the snore algorithm directly, the alarm for a delayed start, a re-created service and two
 * UI controls.
 */
package com.obtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.preference.PreferenceManager;

import com.lanneren.qs.R;
import com.lanneren.algorithm.SnoreAlgorithm;
import com.lanneren.sessiondata.SessionDir;
import com.obtarex.dialogs.StartDialog;
import com.obtarex.sessionrecorder.AlgorithmThread;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.loggers.AmplitudeLogger;
import com.pelnotia.lorrizo.loggers.EventLogger;
import com.pelnotia.lorrizo.position_handle.Position;
import com.pelnotia.lorrizo.session_handling.Recorder;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;
import com.pelnotia.lorrizo.session_handling.SessionBuilder.State;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A night behind the licence check: the app starts as from its launcher, and the tests call its
 * SessionBuilder service the way MainSession does once a check allows it (the licensing stand-in
 * always refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

	/** The microphone gives a 20 ms frame every 20 ms: silence, or a steady tone while loud. */
	private static volatile boolean loud;
	/**
	 * Every ShadowMediaPlayer created, in creation order, filled by the create listener in
	 * startApp; its size is the number of players the app has made.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private SessionBuilder service;
	private Context app;
	private MainSession main;

	@Before
	public void startApp() throws Exception {
		// Every AudioRecord read blocks for 20 ms of real time and fills the whole requested
		// range. Returning size means a read is never short, so the recording thread gets full
		// buffers at a steady rate.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				LockSupport.parkNanos(20_000_000L);
				// Only the level depends on loud: a non-zero byte while loud, zero otherwise.
				Arrays.fill(data, offset, offset + size, loud ? (byte) 0x20 : 0);
				return size;
			}
		});
		// Registered before the app starts, so players.get(0) is the first player the app ever
		// creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		main = (MainSession) AppHost.startApp();
		app = main.getApplication();
		service = ((ObtaRexApplication) app).sessionBuilder;
		// The other requests assume the service has finished its own start-up and reached
		// IDLE_START_NEW.
		until(() -> service.getState() == State.IDLE_START_NEW);
	}

	@After
	public void stopRecording() throws Exception {
		// The wait runs only when requestStop returns true, so a test that never recorded ends
		// without polling.
		if (service.requestStop()) {
			until(() -> service.getState() == State.IDLE_IN_SESSION);
		}
	}

	/**
	 * Polls up to 300 times with 50 ms of app time between polls, about 15 s in all. The last
	 * assertTrue fails the test if the condition is still false after the final run.
	 */
	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			AppHost.run(50);
		}
		assertTrue(done.call());
	}

	private static String read(File file) throws Exception {
		// Decodes with the platform default charset.
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static String events() throws Exception {
		// The file is read afresh on each call, so a count includes everything logged up to now.
		return read(new File(Global.getWorkingFolderData(), "event.txt"));
	}

	private static int count(String text, String part) {
		// Passing -1 to split keeps trailing empty pieces, so a match at the very end still
		// counts: "a,b," split on "," gives 3 pieces, and 3 - 1 = 2. The part is treated as a
		// regular expression.
		return text.split(part, -1).length - 1;
	}

	/** A snore (a burst above the sensitivity) between quiet spells; waits for its nudge to end. */
	private void snore(boolean sound, boolean vibrate) throws Exception {
		// commit writes synchronously, so the nudge settings apply to the snore that follows.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.Settings_nudge_play_key), sound)
				.putBoolean(app.getString(R.string.Settings_vibrate_key), vibrate).commit();
		// Taking the baseline first means the wait below ignores nudges that ended earlier.
		final int ended = count(events(), "Nudge stopped");
		// 600 ms of quiet, then 450 ms loud (about 22 frames of 20 ms), then quiet until a new
		// "Nudge stopped" appears.
		AppHost.run(600);
		loud = true;
		AppHost.run(450);
		loud = false;
		until(() -> count(events(), "Nudge stopped") > ended);
	}

	@Test
	public void aNightIsRecordedNudgedStoppedAndContinued() throws Exception {
		// With both sensors present, the night logs movement samples and turns.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		// Settings: nudge after each snore, no wait after a nudge, at most two nudges
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putFloat(app.getString(R.string.AdvancedSettings_snores_wait_key), 1)
				.putFloat(app.getString(R.string.AdvancedSettings_nudge_wait_time_key), 0)
				.putFloat(app.getString(R.string.Settings_nudge_amount_key), 2).commit();
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		service.requestStart(Position.BACK, false);
		until(() -> service.getState() == State.RECORDING);
		// One notification while recording; it must be gone after the stop.
		assertEquals(1, shadowOf(notes).getAllNotifications().size());
		snore(true, false);
		String events = events();
		assertTrue(events.contains("User Play Sound,0,0.0,#Clip=tone_"));
		// MediaInfoHost gives the clip 1000 ms, so a position of 1000 means it played to its end.
		assertEquals(1000, players.get(0).getCurrentPositionRaw()); // played to its end
		snore(false, true);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// The vibrate-only nudge must run the vibrator for 1000 ms.
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		snore(true, false); // a third nudge is over the limit: nothing plays
		events = events();
		// Three NUDGE entries, but only one play and one player: the second nudge only vibrated,
		// and the third is over the limit of two.
		assertEquals(3, count(events, "=NUDGE#"));
		assertEquals(1, count(events, "Play Sound"));
		assertEquals(1, players.size());
		// The magnetometer and accelerometer must have produced a turn event and a non-empty
		// moveSamples.txt.
		until(() -> events().contains(",UserTurnTo"));
		assertTrue(read(new File(Global.getWorkingFolderData(), "moveSamples.txt")).length() > 0);

		service.requestStop();
		until(() -> service.getState() == State.IDLE_IN_SESSION);
		assertEquals(0, shadowOf(notes).getAllNotifications().size());
		Session night = service.getDefaultUser().getTable().get(0);
		assertEquals(1, service.getSessions().size());
		assertEquals(Position.BACK, night.getSummeryInfo().startPosition);
		assertTrue(night.getSummeryInfo().hasMV);
		SessionDir saved = night.getSessionDir(); // the graph cache holds every logged level
		// One threshold line per logged level, and the graph file is expected to hold 8 bytes per
		// level. For example, 120 lines must match 960 bytes.
		assertEquals(read(saved.getThresholdFile()).split("\n").length, saved.getGraphVOFileTS().length() / 8);

		// Continuing reuses the stopped night, so the nudge count carries over. It is still one
		// session, whose event file holds one app start and two StartRecording entries.
		service.requestContinue();
		until(() -> service.getState() == State.RECORDING);
		snore(true, false); // the continued night keeps its count: still over the limit
		assertEquals(1, players.size());
		service.requestStop();
		until(() -> service.getState() == State.IDLE_IN_SESSION);
		assertEquals(1, service.getSessions().size());
		events = read(service.getSessions().get(0).getSessionDir().getEventsFile());
		assertEquals(1, count(events, "SU App Started"));
		assertEquals(2, count(events, "StartRecording"));

		// Only newSession returns the service to IDLE_START_NEW after a night.
		service.newSession();
		until(() -> service.getState() == State.IDLE_START_NEW);
	}

	/**
	 * When the algorithm of a monitor thread asks for its second nudge, with a snore (0.5 s loud,
	 * 1 s quiet) every 1.5 s, a nudge after each snore and a 1 s wait after a nudge.
	 */
	private long secondNudge(float autoIncrease) throws Exception {
		// A wait of one snore, a 1 s wait after a nudge, and the given auto increase. Dynamic
		// threshold is off, so the fixed levels below decide what counts as a snore.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putFloat(app.getString(R.string.AdvancedSettings_snores_wait_key), 1)
				.putFloat(app.getString(R.string.AdvancedSettings_nudge_wait_time_key), 1)
				.putFloat(app.getString(R.string.AdvancedSettings_auto_inc_key), autoIncrease)
				.putFloat(app.getString(R.string.Settings_nudge_amount_key), 0)
				.putBoolean(app.getString(R.string.Settings_dyn_thr_key), false).commit();
		File log = File.createTempFile("monitor", ".txt");
		log.deleteOnExit();
		// The thread is constructed but not started; its algorithm is fed here step by step, and
		// both loggers write to one temp file.
		AlgorithmThread thread = new AlgorithmThread(new AmplitudeLogger(log, false), new EventLogger(log, true), new Recorder(), app);
		// Read by reflection, so this breaks if the field is renamed.
		SnoreAlgorithm algorithm = ReflectionHelpers.getField(thread, "snoreAlgorithm");
		int nudges = 0;
		// 1920 steps at 32 per second is 60 s. The time is 10^9 ms plus i*1000/32 in integer
		// milliseconds (i = 48 gives 1500). The level is 5 for the first 16 steps of every 48 and
		// 0 for the other 32. This counts steps whose state is NUDGE and returns the millisecond
		// offset of the second.
		for (int i = 0; i < 32 * 60; i++) {
			algorithm.next(1000000000L + i * 1000 / 32, i % 48 < 16 ? 5 : 0);
			if (algorithm.currentState() == SnoreAlgorithm.AlgorithmState.NUDGE && ++nudges == 2)
				return i * 1000 / 32;
		}
		throw new AssertionError("no second nudge");
	}

	@Test
	public void autoIncreaseLengthensTheWaitAfterANudge() throws Exception {
		// With an increase of 1 as the baseline, 2 must push the second nudge later.
		long unchanged = secondNudge(1);
		assertTrue(secondNudge(2) > unchanged);
	}

	@Test
	public void aDelayedStartRecordsWhenItsAlarmGoesOff() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A delayed start that is cancelled must leave no alarm scheduled.
		service.startDelayed(5 * 60000, Position.NONE, false);
		service.cancelDelayedStart();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// Lets the shadow deliver scheduled alarms once the clock passes them.
		ShadowAlarmManager.setAutoSchedule(true);
		// as MainSession's start dialog does once the check allows it
		service.startDelayed(5 * 60000, Position.NONE, false);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// Five minutes (300,000 ms) after now, on the elapsed-realtime clock.
		assertEquals(SystemClock.elapsedRealtime() + 5 * 60000, alarm.triggerAtTime);
		// showTimerDialog is private, so it is called reflectively with 5 minutes and no position.
		ReflectionHelpers.callInstanceMethod(main, "showTimerDialog", ClassParameter.from(int.class, 5),
				ClassParameter.from(Position.class, Position.NONE));
		Dialog countdown = ShadowDialog.getLatestDialog();
		assertTrue(countdown.isShowing());
		// Moving the clock past the trigger fires the alarm. The recording starts, and 100 ms more
		// lets the countdown dialog close.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		until(() -> service.getState() == State.RECORDING);
		AppHost.run(100);
		assertFalse(countdown.isShowing());
	}

	@Test
	public void aServiceCreatedAgainFindsItsState() throws Exception {
		// A second SessionBuilder must reach IDLE_START_NEW by itself; it is destroyed so it does
		// not outlive the test.
		ServiceController<SessionBuilder> again = Robolectric.buildService(SessionBuilder.class).create();
		until(() -> again.get().getState() == State.IDLE_START_NEW);
		again.destroy();
	}

	@Test
	public void aNightWithOnlyAMagnetometerLogsItsMoves() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Only a magnetometer; the saved night must still report movement data.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		service.requestStart(Position.BACK, false);
		until(() -> service.getState() == State.RECORDING);
		AppHost.run(1000);
		service.requestStop();
		until(() -> service.getState() == State.IDLE_IN_SESSION);
		assertTrue(service.getSessions().get(0).getSummeryInfo().hasMV);
	}

	@Test
	public void theStartDialogPassesOnTheChestAsFront() throws Exception {
		// The play button opens StartDialog, whose checked option must be FRONT.
		main.findViewById(R.id.play).performClick();
		// what MainSession's start dialog passes on when the chest is kept
		assertEquals(Position.FRONT, ((StartDialog) ShadowDialog.getLatestDialog()).getCheckedOption());
	}

	@Test
	public void theLockHandleStopsAtItsLeftEdge() throws Exception {
		// Drags the slide handle 60 px to the left, from x=100 to x=40. Its left margin must stop
		// at 0 rather than go below.
		View handle = AppHost.start(new Intent(app, LockActivity.class)).findViewById(R.id.slide);
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 10, 0));
		assertEquals(0, ((RelativeLayout.LayoutParams) handle.getLayoutParams()).leftMargin);
	}
}
