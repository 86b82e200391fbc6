package com.obtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.lanneren.qs.R;
import com.lanneren.sessiondata.SessionDir;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.position_handle.Position;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * A night behind the licence check: the app starts as from its launcher, and the tests call its
 * SessionBuilder service the way MainSession does once a check allows it (the licensing stand-in
 * always refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

	/** The microphone gives a 20 ms frame every 20 ms: silence, or a steady tone while loud. */
	private static volatile boolean loud;
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private SessionBuilder service;
	private Context app;

	@Before
	public void startApp() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				LockSupport.parkNanos(20_000_000L);
				Arrays.fill(data, offset, offset + size, loud ? (byte) 0x20 : 0);
				return size;
			}
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainSession main = (MainSession) AppHost.startApp();
		app = main.getApplication();
		service = ((ObtaRexApplication) app).sessionBuilder;
		until(() -> service.getState() == State.IDLE_START_NEW);
	}

	@After
	public void stopRecording() throws Exception {
		if (service.requestStop()) {
			until(() -> service.getState() == State.IDLE_IN_SESSION);
		}
	}

	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			AppHost.run(50);
		}
		assertTrue(done.call());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static String events() throws Exception {
		return read(new File(Global.getWorkingFolderData(), "event.txt"));
	}

	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	/** A snore (a burst above the sensitivity) between quiet spells; waits for its nudge to end. */
	private void snore(boolean sound, boolean vibrate) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.Settings_nudge_play_key), sound)
				.putBoolean(app.getString(R.string.Settings_vibrate_key), vibrate).commit();
		final int ended = count(events(), "Nudge stopped");
		AppHost.run(600);
		loud = true;
		AppHost.run(450);
		loud = false;
		until(() -> count(events(), "Nudge stopped") > ended);
	}

	@Test
	public void aNightIsRecordedNudgedStoppedAndContinued() throws Exception {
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
		assertEquals(1, shadowOf(notes).getAllNotifications().size());
		snore(true, false);
		String events = events();
		assertTrue(events.contains("User Play Sound,0,0.0,#Clip=tone_"));
		assertEquals(1000, players.get(0).getCurrentPositionRaw()); // played to its end
		snore(false, true);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		snore(true, false); // a third nudge is over the limit: nothing plays
		events = events();
		assertEquals(3, count(events, "=NUDGE#"));
		assertEquals(1, count(events, "Play Sound"));
		assertEquals(1, players.size());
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
		assertEquals(read(saved.getThresholdFile()).split("\n").length, saved.getGraphVOFileTS().length() / 8);

		service.requestContinue();
		until(() -> service.getState() == State.RECORDING);
		service.requestStop();
		until(() -> service.getState() == State.IDLE_IN_SESSION);
		assertEquals(1, service.getSessions().size());
		events = read(service.getSessions().get(0).getSessionDir().getEventsFile());
		assertEquals(1, count(events, "SU App Started"));
		assertEquals(2, count(events, "StartRecording"));

		service.newSession();
		until(() -> service.getState() == State.IDLE_START_NEW);
	}

	@Test
	public void aDelayedStartRecordsWhenItsAlarmGoesOff() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		service.startDelayed(5 * 60000, Position.NONE, false);
		service.cancelDelayedStart();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		ShadowAlarmManager.setAutoSchedule(true);
		service.startDelayed(5 * 60000, Position.NONE, false);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(SystemClock.elapsedRealtime() + 5 * 60000, alarm.triggerAtTime);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		until(() -> service.getState() == State.RECORDING);
	}
}
