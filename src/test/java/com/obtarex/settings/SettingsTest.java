/*
 * Robolectric tests that drive the settings screens as a user would. They check what ends up in
 * the default shared preferences, in the running monitor read from SessionBuilder, and in the
 * event log written while it records. The helpers find a preference's row in a PreferenceActivity
 * list by identity, build that row's view, and click it through the list. startMonitor and
 * stopMonitor bracket a recording through the application's SessionBuilder. The predefined nudges
 * and the stored sessions outlive a single test, so the tests reset them before relying on them.
 */
package com.obtarex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanneren.qs.R;
import com.obtarex.AppHost;
import com.obtarex.Global;
import com.obtarex.ObtaRexApplication;
import com.obtarex.entities.Nudges;
import com.obtarex.nudgerecorder.SoundRecorder;
import com.obtarex.settings.nudgeSelect.DefaultNudges;
import com.obtarex.settings.nudgeSelect.SelectNudge;
import com.obtarex.settings.seekbars.ShortestSnore;
import com.pelnotia.lorrizo.position_handle.Position;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Both fields are set when JUnit creates the test instance, which happens once per test, after
	 * Robolectric has set up that test's application.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private Activity open(Class<? extends Activity> screen) throws Exception {
		return AppHost.start(new Intent(app, screen));
	}

	/** The row of a preference as its list shows it, and its position there. */
	private int position(PreferenceActivity screen, int key) {
		ListView list = screen.getListView();
		Preference pref = screen.findPreference(app.getString(key));
		// Items are matched by identity with the Preference object the screen holds. A key that is
		// not on this screen throws AssertionError rather than returning -1.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == pref)
				return i;
		throw new AssertionError("no row " + app.getString(key));
	}

	private View row(PreferenceActivity screen, int key) {
		ListView list = screen.getListView();
		// A fresh row view is built from the adapter rather than taken from the laid-out children,
		// so rows scrolled out of sight work too. The view is not attached to the list.
		return list.getAdapter().getView(position(screen, key), null, list);
	}

	private void click(PreferenceActivity screen, int key) {
		ListView list = screen.getListView();
		int i = position(screen, key);
		// The click goes through the list's item-click path, with the row's position passed as
		// both position and id, which is the same path a tap takes.
		list.performItemClick(row(screen, key), i, i);
	}

	private SeekBar bar(View row) {
		return (SeekBar) row.findViewById(R.id.change_seekbar);
	}

	/** Starts monitoring the way MainSession does once the licence check allows it. */
	private Object startMonitor() throws Exception {
		SessionBuilder sb = ((ObtaRexApplication) app).sessionBuilder;
		sb.requestStart(Position.NONE, false);
		// The loop gives AppHost up to 50 runs of 100 ms for the builder to reach RECORDING. The
		// assertion after it fails if it never does.
		for (int i = 0; i < 50 && sb.getState() != SessionBuilder.State.RECORDING; i++)
			AppHost.run(100);
		assertEquals(SessionBuilder.State.RECORDING, sb.getState());
		// The builder's private algorithm field is read by reflection so the tests can inspect the
		// running monitor.
		return ReflectionHelpers.getField(sb, "algorithm");
	}

	/** Stops monitoring, and drops the saved night from the store, which outlives the test. */
	private void stopMonitor() throws Exception {
		SessionBuilder sb = ((ObtaRexApplication) app).sessionBuilder;
		sb.requestStop();
		// The wait for IDLE_IN_SESSION is not asserted, so the sessions are cleared below even if
		// the stop is slow.
		for (int i = 0; i < 50 && sb.getState() != SessionBuilder.State.IDLE_IN_SESSION; i++)
			AppHost.run(100);
		sb.getSessions().clear();
	}

	private String events() throws Exception {
		// Reads the whole event log as text in the platform charset. Files.readAllBytes throws if
		// monitoring has not created the file.
		return new String(Files.readAllBytes(new File(Global.getWorkingFolderData(), "event.txt").toPath()));
	}

	@Test
	public void changedSettingsAreWhatTheMonitorReadsWhenItStarts() throws Exception {
		PreferenceActivity settings = (PreferenceActivity) open(SettingsActivity.class);
		bar(row(settings, R.string.Settings_nudge_volume_key)).setProgress(50);
		bar(row(settings, R.string.Settings_nudge_amount_key)).setProgress(9);
		// The two clicks flip the play and vibrate settings. The event check below relies on them
		// leaving the sound off and vibration on.
		click(settings, R.string.Settings_nudge_play_key);
		click(settings, R.string.Settings_vibrate_key);
		// Lets queued work run before the monitor starts and reads the settings.
		AppHost.run(100);

		Object monitor = startMonitor();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The expected stream volume is six tenths of the maximum, rounded half up by adding 0.5
		// before truncating. With a maximum of 15 that is (int)(0.5 + 9.0) = 9.
		assertEquals((int) (0.5f + 6f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10f),
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Bar position 9 shows up in the running algorithm as a cap of 10 nudges.
		assertEquals(10, (int) (Integer) ReflectionHelpers.getField(monitor, "maxNumberOfNudges"));
		// with the sound off, only the vibration makes the night one with nudges
		assertTrue(events().contains("Nudge=ON"));
		stopMonitor();
	}

	@Test
	public void sensitivityScreenSavesTheBarAndTheMonitorThresholdFollows() throws Exception {
		PreferenceActivity settings = (PreferenceActivity) open(SettingsActivity.class);
		click(settings, R.string.Settings_sensitivity_key);
		SetSensitivityActivity screen = (SetSensitivityActivity) AppHost.follow(settings);
		SeekBar bar = (SeekBar) screen.findViewById(R.id.change_seekbar);
		bar.setProgress(37);
		// The value is saved in onStopTrackingTouch, so the test calls it by hand after setting
		// the bar, as the end of a drag would.
		screen.onStopTrackingTouch(bar);
		// Bar position 37 is stored as the float 3.7, one tenth of the progress.
		assertEquals(3.7f, prefs.getFloat(app.getString(R.string.Settings_sensitivity_key), 0), 0);
		screen.finish();
		AppHost.run(100);

		startMonitor();
		// the threshold the monitor starts with, before the dynamic threshold moves it
		String start = events().split(",StartRecording,")[1].split(",")[1];
		// start is the second comma-separated field after the first ",StartRecording," in the log.
		// In "a,StartRecording,x,3.7,y" it is "3.7".
		assertEquals(3.7f, (float) Double.parseDouble(start), 0);
		stopMonitor();
	}

	@Test
	public void advancedValueIsSavedAndFactoryResetRestoresTheDefaults() throws Exception {
		PreferenceActivity settings = (PreferenceActivity) open(SettingsActivity.class);
		click(settings, R.string.AdvancedSettings);
		PreferenceActivity advanced = (PreferenceActivity) AppHost.follow(settings);
		SeekBar bar = bar(row(advanced, R.string.AdvancedSettings_short_snore_key));
		bar.setProgress(7);
		((ShortestSnore) advanced.findPreference(app.getString(R.string.AdvancedSettings_short_snore_key))).onStopTrackingTouch(bar);
		// Bar position 7 is stored as 0.7, one tenth of the progress.
		assertEquals(0.7f, prefs.getFloat(app.getString(R.string.AdvancedSettings_short_snore_key), 0), 0);

		// a new screen shows the stored tenths as they are
		advanced = (PreferenceActivity) open(AdvancedSettingsActivity.class);
		View row = row(advanced, R.string.AdvancedSettings_short_snore_key);
		assertEquals("0.7", ((TextView) row.findViewById(R.id.Text_Box_seek)).getText().toString());
		// and holds the longest snore at or above the shortest
		row = row(advanced, R.string.AdvancedSettings_long_snore_key);
		bar(row).setProgress(2);
		// Asking the longest snore's bar for position 2 still leaves its row showing 0.7, the
		// shortest snore's value.
		assertEquals("0.7", ((TextView) row.findViewById(R.id.Text_Box_seek)).getText().toString());

		click(advanced, R.string.AdvancedSettings_fac_def);
		// The reset is confirmed through the positive button of the latest dialog. AppHost.run
		// lets it finish before the preferences are read.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AppHost.run(100);
		assertEquals(0.3f, prefs.getFloat(app.getString(R.string.AdvancedSettings_short_snore_key), 0), 0);
		// The selected nudges are stored as one comma-separated string. After the reset the first
		// three predefined nudges, 0, 1 and 2, are selected.
		assertEquals("0,1,2", prefs.getString(app.getString(R.string.Settings_selected_sound_key), ""));
	}

	private String selected() {
		// With nothing stored this returns the empty string, so callers never get null.
		return prefs.getString(app.getString(R.string.Settings_selected_sound_key), "");
	}

	private void select(String selected) {
		// Every predefined nudge's selected flag is cleared before the new selection is written. A
		// screen opened afterwards then takes its choice from the preference alone.
		for (Nudges n : DefaultNudges.getInstance(app).getPredefinedNudges())
			n.setSelected(false); // the predefined nudges live as long as the process
		// commit writes synchronously, so the value is in place before the next screen opens.
		prefs.edit().putString(app.getString(R.string.Settings_selected_sound_key), selected).commit();
	}

	private View nudgeRow(SelectNudge screen, int position) {
		ListView list = screen.getListView();
		// Like row, this builds a detached row view, but it works by list position in SelectNudge
		// rather than by preference key.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void choosingTwoNudgesSavesTheirIndicesAndPlaysThePreview() throws Exception {
		select("0");
		PreferenceActivity settings = (PreferenceActivity) open(SettingsActivity.class);
		row(settings, R.string.Settings_selected_sound_key).findViewById(R.id.Change_Nudge).performClick();
		SelectNudge screen = (SelectNudge) AppHost.follow(settings);
		// Clicking row 3 selects predefined nudge 2. With "0" stored, the saved selection becomes
		// "0,2", so row positions run one ahead of nudge indices here.
		nudgeRow(screen, 3).performClick();
		assertEquals("0,2", selected());
		// The preview player is read from the private mp field and must already be STARTED right
		// after the click.
		MediaPlayer preview = ReflectionHelpers.getField(screen, "mp");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(preview).getState());
	}

	@Test
	public void aNewRecordingAndADeletedOneKeepTheRightSelection() throws Exception {
		File dir = ObtaRexApplication.getNudgesDir();
		// Recorded nudges are .amr files in the nudges folder. b.amr and c.amr exist before the
		// screen opens, and c.amr is kept in the selection by file name, after predefined index 0.
		dir.mkdirs();
		new File(dir, "b.amr").createNewFile();
		new File(dir, "c.amr").createNewFile();
		select("0,c.amr");
		ActivityController<SelectNudge> controller = Robolectric.buildActivity(SelectNudge.class).setup();
		SelectNudge screen = controller.get();

		// the new recording sorts in before the selected one
		nudgeRow(screen, 0).findViewById(R.id.createNewNudge).performClick();
		// The first row's create button starts SoundRecorder. The test plays the recorder's part
		// by creating a.amr and handing its name back under FILE_NAME with RESULT_OK.
		Intent recorder = shadowOf(screen).getNextStartedActivity();
		assertEquals(SoundRecorder.class.getName(), recorder.getComponent().getClassName());
		new File(dir, "a.amr").createNewFile();
		shadowOf(screen).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra(SelectNudge.FILE_NAME, "a.amr"));
		assertEquals("0,c.amr,a.amr", selected());

		// deleting it moves the selected one up
		screen.findViewById(R.id.Nudge_Edit_All).performClick();
		// Edit mode is switched on before a Song_Del button is clicked. AppHost.run lets the list
		// lay out again.
		AppHost.run(100);
		ListView list = screen.getListView();
		// getChildAt counts only laid-out rows, so list position 4 becomes a child index by
		// subtracting the first visible position. With the first visible position at 0 that is
		// child 4, the a.amr row, as the file check below shows.
		list.getChildAt(4 - list.getFirstVisiblePosition()).findViewById(R.id.Song_Del).performClick();
		// AppHost.run(1500) gives the deletion time to complete before the file is checked.
		AppHost.run(1500);
		assertFalse(new File(dir, "a.amr").exists());
		// The selection is read only after the screen is paused, stopped and destroyed, and by
		// then a.amr is gone from it.
		controller.pause().stop().destroy();
		assertEquals("0,c.amr", selected());
	}

	@Test
	public void soundRecorderRefusesAnEmptyNameAndRecordsANamedNudge() {
		SoundRecorder screen = Robolectric.buildActivity(SoundRecorder.class).setup().get();
		Button record = (Button) screen.findViewById(R.id.record);
		record.performClick();
		assertEquals(app.getString(R.string.Recorder_no_name), ShadowToast.getTextOfLatestToast());
		// With an empty name, the first click shows the no-name toast and leaves the recorder
		// field null, so no recording starts.
		assertNull(ReflectionHelpers.getField(screen, "recorder"));

		((EditText) screen.findViewById(R.id.nudge_name)).setText("snort");
		record.performClick();
		// Once a name is set, the same button starts a MediaRecorder writing AMR narrow-band audio
		// to the name plus .amr in the nudges folder.
		ShadowMediaRecorder mic = shadowOf((MediaRecorder) ReflectionHelpers.getField(screen, "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, mic.getOutputFormat());
		assertEquals(new File(ObtaRexApplication.getNudgesDir(), "snort.amr").getPath(), mic.getOutputPath());
		// A second click on the same button sets RESULT_OK and returns the file name, not the full
		// path, under FILE_NAME.
		record.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("snort.amr", shadowOf(screen).getResultIntent().getStringExtra(SelectNudge.FILE_NAME));
	}
}
