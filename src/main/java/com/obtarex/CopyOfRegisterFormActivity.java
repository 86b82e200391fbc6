/*
 * Runs the patient registration form: it loads a country list from a JSON asset, restores any
 * saved answers and unit scale, and binds to the SessionBuilder service, building the form only
 * once that binding connects. Each question is tied by field name to an object, mostly userInfo,
 * so answers land in its fields; the unit question writes into this activity's own scale field,
 * and changing it rebuilds the weight and height option lists. On submit a LongTask sends userInfo
 * to the registration web service, copies back the returned key, email and id, and stores the user
 * in the session's table. It then waits for a non-INVALID session state before opening the main
 * session activity and finishing.
 */
package com.obtarex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cydelin.applicationbase.broadcast.Delegate;
import com.cydelin.applicationbase.forms.FieldQConnector;
import com.cydelin.applicationbase.forms.FormActivity;
import com.cydelin.applicationbase.forms.QuestionViewController;
import com.cydelin.applicationbase.forms.SimpleQuestionView;
import com.cydelin.applicationbase.forms.question.OptionBoxQuestionView;
import com.cydelin.applicationbase.forms.question.QuestionOption;
import com.cydelin.applicationbase.forms.question.TimeQuestionView;
import com.pelnotia.lorrizo.db.ItemAlreadyExistsException;
import com.pelnotia.lorrizo.db.Table;
import com.pelnotia.lorrizo.db.datatypes.User;
import com.pelnotia.lorrizo.db.datatypes.UserInfo;
import com.pelnotia.lorrizo.orjsonserializer.JsonSerializer;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;
import com.lanneren.qs.R;
import com.obtarex.buttons.BackMenuLayout;
import com.obtarex.task.LongTask;
import com.obtarex.util.IOUtils;
import com.obtarex.util.Log;
import com.obtarex.util.WSUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class CopyOfRegisterFormActivity extends FormActivity {
	/**
	 * The first three ids are the values onCreateDialog switches on and that showDialog and
	 * tryDismissDialog receive.
	 */
	public static final int DIALOG_INVALID_PATIENT = 0, DIALOG_REGISTER_FAIL = 1, DIALOG_PROGRESS = 2,
			PHONE = 3, PERSON_LNAME = 4, SER = 5;

	/**
	 * These labels are both the options of the scale question and the values compared with scale
	 * to pick metric or imperial lists.
	 */
	public static final String POUNDS_INCHES = "Pounds, Inches",
			KG_CM = "Kilograms, Centimeters";

	/**
	 * Answers are written into these fields, the object is saved under KEY across recreation, and
	 * the reply fields are filled in on submit.
	 */
	protected UserInfo userInfo;

	/**
	 * Set through the "scale" connector, which targets this activity rather than userInfo; it is
	 * null until answered or restored.
	 */
	protected String scale;

	/**
	 * Obtained from the service binding, then replaced in onFormSubmitted by the instance held on
	 * the application.
	 */
	private SessionBuilder sessionBuilder;

	private static final String KEY = "RegisterFormActivity.userInfo";

	/**
	 * Index 0 is the empty answer and the countries follow in asset order.
	 */
	public QuestionOption[] countries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure prints the trace and stops loading; countries stays null if it happens
		// before the array is allocated.
		try {
			InputStream is;
			is = getAssets().open("countries.json");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			String line = IOUtils.readAll(reader);
			Collection<Country> col = new JsonSerializer().deserializeCollection(
					line, ArrayList.class, Country.class);
			// One extra slot for the leading empty answer, so three countries give length 4 with
			// them at indexes 1 to 3.
			countries = new QuestionOption[col.size() + 1];
			countries[0] = Global.EMPTY_ANSWER;
			int i = 0;
			for (Country value : col) {
				countries[++i] = value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		// Sensor landscape exists only from Gingerbread (API 9); older devices get fixed
		// landscape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_register_form);
		((BackMenuLayout) findViewById(R.id.back_menu)).init(this, true, false);
		// Restores the values written by onSaveInstanceState after the activity is recreated.
		if (savedInstanceState != null) {
			userInfo = (UserInfo) savedInstanceState.get(KEY);
			scale = (String) savedInstanceState.get("scale");
		}
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		// Flags are 0, without BIND_AUTO_CREATE, so the connection comes up only while the service
		// is already running; until then no questions exist.
		bindService(new Intent(this, SessionBuilder.class),
				new ServiceConnection() {

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}

					@Override
					public void onServiceConnected(ComponentName name,
							IBinder service) {
						SessionBuilder.SessionBuilderBinder s = (SessionBuilder.SessionBuilderBinder) service;
						sessionBuilder = s.getSessionBuilder();
						initForm();
						questions.get(0).getQuestion().requestFocusFromTouch();
					}
				}, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}	

	/**
	 * DIALOG_INVALID_PATIENT means the reply had no secretKey, and DIALOG_REGISTER_FAIL means the
	 * request threw. DIALOG_PROGRESS is the non-cancelable progress dialog; it is the id passed to
	 * LongTask and dismissed through tryDismissDialog.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_INVALID_PATIENT:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.invalid_patient)
					.setTitle(R.string.register_fail_title).create();
			break;
		case DIALOG_REGISTER_FAIL:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.register_fail)
					.setTitle(R.string.register_fail_title).create();
			break;
		case DIALOG_PROGRESS:
			ProgressDialog d = new ProgressDialog(this);
			dialog = d;
			d.setMessage(getString(R.string.please_wait));
			d.setTitle(R.string.processing);
			d.setIndeterminate(true);
			d.setCancelable(false);
			break;
		default:
			// Any other id falls through to the base class.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onFormSubmitted() {
		// The application's instance is used here, not the one from the binding.
		sessionBuilder = ((ObtaRexApplication) getApplication()).sessionBuilder;
		final Table<User> usersTable = sessionBuilder.getTable();
		new LongTask<Void>(CopyOfRegisterFormActivity.this, DIALOG_PROGRESS) {

			@Override
			protected void doTask() throws Exception {
				// Dialogs are shown through runOnUiThread because showDialog must run on the UI
				// thread.
				try {
					// Each missing key leaves its field null.
					HashMap<String, String> results = getRegResults(userInfo);
					userInfo.docSerialKey = results.get("secretKey");
					userInfo.docEmail = results.get("emailAccount");
					userInfo.wsid = results.get("id");
					Log.d(userInfo);
				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showDialog(DIALOG_REGISTER_FAIL);
							tryDismissDialog(DIALOG_PROGRESS);
						}

					});
					return;
				}
				// A reply without secretKey counts as a rejected registration and nothing is
				// stored.
				if (userInfo.docSerialKey == null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showDialog(DIALOG_INVALID_PATIENT);
							tryDismissDialog(DIALOG_PROGRESS);
						}

					});
				} else {
					try {
						// Registering again for an existing user overwrites that user with the new
						// data instead of failing.
						usersTable.add(new User(userInfo));
					} catch (ItemAlreadyExistsException e) {
						usersTable.update((User) e.getExistingItem(), new User(
								userInfo));
					}
					// The listener is registered before initState so an update fired by that call
					// still reaches it.
					sessionBuilder
							.registerStateListener(new SessionBuilder.StateListener() {

								@Override
								public void onStateUpdated(SessionBuilder.State s) {
									Log.d(s);
									// INVALID keeps the listener waiting; any other state
									// unregisters it, opens the main session and finishes this
									// activity.
									if (!s.equals(SessionBuilder.State.INVALID)) {
										sessionBuilder
												.unregisterStateListener(this);
										startActivity(new Intent(
												CopyOfRegisterFormActivity.this,
												Global.getActivityClass("MainSession")));
										finish();
									}
								}
							});
					sessionBuilder.initState();
				}
			}

			@Override
			protected void onPostExecute(Void res) {
				// The error paths may already have closed the dialog, which tryDismissDialog
				// tolerates.
				tryDismissDialog(DIALOG_PROGRESS);
			}
		}.execute();

	}
	/**
	 * Being protected, this is the point where a subclass can send the registration elsewhere.
	 */
	protected HashMap<String, String> getRegResults(UserInfo userInfo) throws Exception
	{
		return WSUtils.regPatient(userInfo);
	}

	/**
	 * dismissDialog throws IllegalArgumentException for an id that was never shown; it is
	 * swallowed so a repeated dismiss does nothing.
	 */
	protected void tryDismissDialog(int did) {
		try {
			dismissDialog(did);
		} catch (IllegalArgumentException e) {
			return;
		}

	}
	/**
	 * Back asks for confirmation; Yes stops the session service and runs the inherited back
	 * handling, No does nothing.
	 */
	@Override
	public void onBackPressed()
	{
		showAlert();
	}
	private void showAlert()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// set the title, message and icon to display
		alert.setTitle(getString(R.string.app_name));
		alert.setMessage(getString(R.string.Exit));
		alert.setIcon(R.drawable.ic_dialog);
		// add the confirm and cancel buttons to the alert box
		alert.setPositiveButton(R.string.Yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						stopService(new Intent(CopyOfRegisterFormActivity.this, SessionBuilder.class));
						superBackPressed();
					}
				});
		alert.setNegativeButton(R.string.No,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		// show alert
		alert.show();
	}
	/**
	 * Runs the inherited back handling, bypassing the confirmation in onBackPressed.
	 */
	protected void superBackPressed()
	{
		super.onBackPressed();
	}
	/**
	 * The array order is the order of the questions on screen.
	 */
	@Override
	protected ArrayList<QuestionViewController> createQuestions() {
		QuestionViewController[] questions = null;
		// Throws NullPointerException here when userInfo is null, before any question is built.
		userInfo.getClass();
		Log.d("createQuestions " + userInfo);
		try {
			final OptionBoxQuestionView scaleQuestion, weight, height, gender, country;
			final TimeQuestionView age;
			SimpleController lname, address, phone, doctorName, doctorEmailByPatient;
			scaleQuestion = new OptionBoxQuestionView(
					R.string.scale_,
					this,
					new String[] { KG_CM, POUNDS_INCHES });
			QuestionViewController scaleConnector = new FieldQConnector("scale", this, scaleQuestion);
			// Built before the array so the scale listener below can replace their options; the
			// first lists follow the current scale.
			weight = new OptionBoxQuestionView(R.string.weight_, this, weightOptions());
			height = new OptionBoxQuestionView(R.string.height_, this, heightOptions());
			questions = new QuestionViewController[] {
					new SimpleController("fname", userInfo, R.string.person_fname, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, this),
					(lname = new SimpleController("lname", userInfo, R.string.person_lname, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, this)),
					new FieldQConnector(
							"gender",
							userInfo,
							(gender = new OptionBoxQuestionView(R.string.gender_, this, new QuestionOption[] {
									Global.EMPTY_ANSWER, new OptionBoxQuestionView.SimpleQuestionOption(getString(R.string.male)),
									new OptionBoxQuestionView.SimpleQuestionOption(getString(R.string.female)) }))),
					new FieldQConnector("dob", userInfo, (age = new DOBQuestion(R.string.age, this))),
					scaleConnector,
					new FieldQConnector("weight", userInfo, weight),
					new FieldQConnector("height", userInfo, height),
					new SimpleController("email", userInfo, R.string.email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, this),
					new FieldQConnector(
							"country",
							userInfo,
							(country = new OptionBoxQuestionView(R.string.country, this, countries))),
					new SimpleController("zip", userInfo, R.string.zip_code, InputType.TYPE_CLASS_NUMBER, this),
					(address = new SimpleController("address", userInfo, R.string.address, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, this)),
					(phone = new SimpleController("phone", userInfo, R.string.phone, InputType.TYPE_CLASS_PHONE, this)),
					(doctorName = new SimpleController("doctorName", userInfo, R.string.doctor_name, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, this)),
					(doctorEmailByPatient = new SimpleController("doctorEmailByPatient", userInfo, R.string.doctor_email_, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, this)),
					new SimpleController("serialKey", userInfo, R.string.serial_key, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, this) };
			try {
				gender.setDefaultAnswer(getString(R.string.male), false);
				age.setDefaultAnswer(0L, false);
				// rebuild the weight and height options when the unit scale changes
				scaleQuestion.registerAnswerChangedListener(new Delegate<Object>() {

							@Override
							public void invoke(Object t) {
								Log.d(userInfo);
								// Defaults are answer values matching the option classes: 75000
								// grams is 75 kg, 72574.7792 is 0.45359237 × 160 × 1000 for 160
								// lb, and 172.72 is 5 × 30.48 + 8 × 2.54 for 5'8''.
								if (scale != null) {
									weight.setOptions(weightOptions());
									height.setOptions(heightOptions());
									weight.setDefaultAnswer(
											scale.equals(KG_CM) ? 75000.0d
													: 72574.7792d, false);
									height.setDefaultAnswer(
											scale.equals(KG_CM) ? 175d : 172.72,
											false);
								}
							}
						});
				((EditText) lname.getQuestion().findViewById(R.id.answer))
						.setImeOptions(EditorInfo.IME_ACTION_DONE);
				// These four fields may be left blank; every other question stays required.
				address.setRequired(false);
				phone.setRequired(false);
				doctorName.setRequired(false);
				doctorEmailByPatient.setRequired(false);
				age.setShowTime(false);
				// Given as an answer value, which Country.toAnswer returns as the country code.
				country.setDefaultAnswer("US", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<QuestionViewController>(Arrays.asList(questions));
	}
	
	/**
	 * Metric gives 20 to 199 kg, imperial 40 to 439 lb, each after the empty answer; scale must be
	 * non-null, and any value other than KG_CM gives pounds.
	 */
	protected QuestionOption[] weightOptions()
	{
		QuestionOption[] weightLst;
		if (scale.equals(KG_CM)) {
			weightLst = new QuestionOption[181];
			weightLst[0] = Global.EMPTY_ANSWER;
			for (int i = 0; i < weightLst.length - 1; i++) {
				weightLst[i + 1] = new WeightKG(i + 20);
			}
		} else {
			weightLst = new QuestionOption[401];
			weightLst[0] = Global.EMPTY_ANSWER;
			for (int i = 0; i < weightLst.length - 1; i++) {
				weightLst[i + 1] = new WeightPounds(i + 40);
			}
		}
		return weightLst;
	}
	/**
	 * Metric gives 100 to 249 cm, imperial 36 to 99 inches, shown as 3'0'' to 8'3'', each after
	 * the empty answer.
	 */
	protected QuestionOption[] heightOptions()
	{
		QuestionOption[] heightLst;
		if (scale.equals(KG_CM)) {
			heightLst = new QuestionOption[151];
			heightLst[0] = Global.EMPTY_ANSWER;
			for (int i = 0; i < heightLst.length - 1; i++) {
				heightLst[i + 1] = new HeightCM(i + 100);
			}
		} else {
			heightLst = new QuestionOption[65];
			heightLst[0] = Global.EMPTY_ANSWER;
			for (int i = 0; i < heightLst.length - 1; i++) {
				heightLst[i + 1] = new HeightInches(i + 36);
			}
		}
		return heightLst;
	}
	/**
	 * Wraps a plain text SimpleQuestionView using the given input type and writes its answer into
	 * the named field.
	 */
	public class SimpleController extends FieldQConnector
	{
		public SimpleController(String fieldName, Object whereToPutResults,
				int resId, int inputType, Context c)
				throws Exception {
			super(fieldName, whereToPutResults, new SimpleQuestionView(resId, inputType, c));
		}
	}

	/**
	 * Splits a total in inches, so 68 becomes 5 feet 8 inches, displayed 5'8'' and answered as
	 * 172.72 cm.
	 */
	public class HeightInches extends QuestionOption {

		private int feet, inches;

		public HeightInches(int totalInches) {
			feet = totalInches / 12;
			inches = totalInches % 12;
		}

		@Override
		public String toString() {
			return String.format("%d'%d''", feet, inches);
		}

		@Override
		public Object toAnswer() {
			// Answers in centimetres so both height scales store the same unit.
			return feet * 30.48 + inches * 2.54;
		}

	}

	public class HeightCM extends QuestionOption {

		private int cm;

		public HeightCM(int _cm) {
			cm = _cm;
		}

		@Override
		public String toString() {
			return cm + " cm";
		}

		@Override
		public Object toAnswer() {
			return (double) cm;
		}

	}

	public class WeightKG extends QuestionOption {

		private int kg;

		public WeightKG(int _kg) {
			kg = _kg;
		}

		@Override
		public String toString() {
			return kg + " kg";
		}

		public Object toAnswer() {
			// Stores grams, so 75 kg answers 75000.0.
			return (double) kg * 1000;
		}
	}

	public class WeightPounds extends QuestionOption {

		private int pounds;

		public WeightPounds(int _pounds) {
			pounds = _pounds;
		}

		@Override
		public String toString() {
			return pounds + " lb";
		}

		public Object toAnswer() {
			// Also grams, so 160 lb answers 72574.7792.
			return 0.45359237 * pounds * 1000;
		}
	}

	/**
	 * Both values go in through putSerializable and are read back in onCreate under the same keys.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY, userInfo);
		outState.putSerializable("scale", scale);
	}

}
