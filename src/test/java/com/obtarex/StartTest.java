/*
 * Robolectric tests of the start flow. Each test brings the app to its MainSession screen and
 * picks an option in the start dialog. It then checks that the application's SessionBuilder ends
 * in INVALID_LICENSE with the licence dialog showing, that a refused delayed start leaves no
 * alarm, and that Back on the splash screen stops the SessionBuilder service. startToMain must run
 * before startFromDialog, because the second clicks the play button on the screen the first
 * returns.
 */
package com.obtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.lanneren.qs.R;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private MainSession startToMain() throws Exception {
		MainSession main = (MainSession) AppHost.startApp();
		AppHost.run(500);
		// The play button reading the start text is what shows that the main screen has finished
		// loading.
		assertEquals(main.getString(R.string.start), ((Button) main.findViewById(R.id.play)).getText().toString());
		return main;
	}

	private SessionBuilder.State startFromDialog(MainSession main, int choice) throws Exception {
		main.findViewById(R.id.play).performClick();
		// getLatestDialog returns whichever dialog was shown last, so this relies on the play
		// click having just opened the start dialog.
		Dialog start = ShadowDialog.getLatestDialog();
		start.findViewById(choice).performClick();
		start.findViewById(R.id.next_button).performClick();
		AppHost.run(500);
		// The state comes from the application's SessionBuilder, which outlives the activity, not
		// from MainSession itself.
		return ((ObtaRexApplication) main.getApplication()).sessionBuilder.getState();
	}

	private AlertDialog assertLicenceDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unlicensed_dialog_title),
				shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void everyRefusedStartEndsInTheLicenceDialog() throws Exception {
		MainSession main = startToMain();
		assertEquals(SessionBuilder.State.INVALID_LICENSE, startFromDialog(main, R.id.right));
		AlertDialog first = assertLicenceDialog();
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Retry
		AppHost.run(500);
		assertEquals(SessionBuilder.State.INVALID_LICENSE, startFromDialog(main, R.id.right));
		// The identity check shows that Retry and a second start led to a fresh dialog, rather
		// than the first one simply staying on screen.
		assertTrue(first != assertLicenceDialog());
	}

	@Test
	public void delayedStartIsRefusedToo() throws Exception {
		MainSession main = startToMain();
		assertEquals(SessionBuilder.State.INVALID_LICENSE, startFromDialog(main, R.id.m5));
		assertLicenceDialog();
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// A refused start with R.id.m5 chosen leaves no pending alarm in AlarmManager.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void backOnSplashStopsTheService() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.onBackPressed();
		// Back on the splash screen must stop the SessionBuilder service and also finish the
		// activity.
		Intent stopped = shadowOf(splash.getApplication()).getNextStoppedService();
		assertEquals(SessionBuilder.class.getName(), stopped.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
