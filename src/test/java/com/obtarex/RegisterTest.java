/*
 * Runs the registration form against a local registration service on a free port, storing its data
 * in a temporary folder. A system property read by WSUtils points the app at the service; it is
 * set before each test and cleared after, so one test's URL never reaches another. Tests fill the
 * form answer by answer, submit, and then check the toast or alert dialog, the next activity, the
 * stored user and the service's folder.
 */
package com.obtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.lanneren.qs.R;
import com.obtarex.util.WSUtils;
import com.pelnotia.lorrizo.db.datatypes.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import regservice.RegistrationService;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer service;
	private RegisterFormActivity activity;
	private RegisterFormActivity.RegisterFragment form;

	@Before
	public void startForm() throws Exception {
		// Port 0 lets the system choose a free port, read back through getAddress.
		service = RegistrationService.start(0, tmp.getRoot());
		System.setProperty(WSUtils.REG_URL_PROPERTY, "http://127.0.0.1:" + service.getAddress().getPort() + "/regPatient");
		activity = (RegisterFormActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RegisterFormActivity.class));
		// The form fragment sits in R.id.fragment; its questions list is indexed by position.
		form = (RegisterFormActivity.RegisterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	@After
	public void stopService() {
		service.stop(0);
		System.clearProperty(WSUtils.REG_URL_PROPERTY);
	}

	/** Answers every question but the date of birth, which is picked as a user does. */
	private void fill(String serialKey) throws Exception {
		// Indexed like form.questions: index 3 (date of birth) is skipped and set through the
		// picker, 4 is the unit, 5 and 6 are weight and height, and 14 is the serial key.
		Object[] answers = { "Ann", "Lee", "Female", null, RegisterFormActivity.KG_CM, 75000.0, 175.0,
				"ann@example.com", "US", "12345", null, null, "Dr Bell", "bell@example.com", serialKey };
		for (int i = 0; i < answers.length; i++) {
			if (i != 3)
				form.questions.get(i).getQuestion().setAnswer(answers[i]);
			// 20 ms after each answer lets the form handle it before the next one arrives.
			AppHost.run(20);
		}
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP on the date display opens the picker. Month 4 is May because Calendar
		// months start at 0.
		form.questions.get(3).getQuestion().findViewById(R.id.dateDisplay)
				.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1960, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(20);
	}

	private String submit() throws Exception {
		activity.findViewById(R.id.submit).performClick();
		AppHost.run(1000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog exists or the latest one is no longer showing; otherwise its
		// message text.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void missingFieldIsReportedAndNothingIsSent() throws Exception {
		// An empty serial key leaves a required field missing.
		fill("");
		assertNull(submit());
		assertEquals(activity.getString(R.string.form_error_fields_missing), ShadowToast.getTextOfLatestToast());
		// An empty service folder shows no request was stored.
		assertEquals(0, tmp.getRoot().list().length);
	}

	@Test
	public void completeFormRegistersAndOpensTheMainScreen() throws Exception {
		fill("SN-1");
		submit();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainSession.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The registered user is stored under the email address.
		User user = ((ObtaRexApplication) activity.getApplication()).sessionBuilder.getTable().get("ann@example.com");
		assertEquals("bell@example.com", user.getDoctorEmailAccount());
		assertNotNull(user.getDoctorKey());
	}

	@Test
	public void refusalAndServiceDownShowTheirDialogs() throws Exception {
		fill("SN-1");
		// Clearing the key after filling sends a request the service refuses. Stopping the service
		// then gives the connection failure; neither case opens another activity.
		form.userInfo.serialKey = null; // a request the service refuses
		assertEquals(activity.getString(R.string.invalid_patient), submit());
		service.stop(0);
		assertEquals(activity.getString(R.string.register_fail), submit());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void answersReadBackAsSetAndWeightShowsReadOnly() throws Exception {
		com.cydelin.applicationbase.forms.QuestionView dob = form.questions.get(3).getQuestion(), weight = form.questions.get(5).getQuestion();
		// Both dates are local midnight in the default time zone, one day (86,400,000 ms) apart.
		long may17 = new java.util.GregorianCalendar(1960, 4, 17).getTimeInMillis(), may18 = may17 + 86400000L;
		dob.setAnswer(may17);
		assertEquals(may17, dob.getAnswer());
		// Passing true makes the default replace the answer already set.
		dob.setDefaultAnswer(may18, true);
		assertEquals(may18, dob.getAnswer());
		weight.setAnswer(75000.0);
		weight.setEditable(false);
		// The read-only view shows the value as Double.toString prints it.
		assertEquals("75000.0", ((android.widget.TextView) weight.findViewById(R.id.disabled)).getText().toString());
	}

	@Test
	public void theAddressFieldAsksTheKeyboardForText() {
		EditorInfo keyboard = new EditorInfo();
		// The address answer must ask the keyboard for the text input class.
		form.questions.get(10).getQuestion().findViewById(R.id.answer).onCreateInputConnection(keyboard);
		assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
	}
}
