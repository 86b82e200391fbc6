/*
 * Runs patient registration: the activity hosts a form fragment whose questions write straight
 * into one UserInfo and a units field, and submitting runs a LongTask that calls the registration
 * web service. On a reply with a secretKey the task stores a User in the SessionBuilder table and
 * waits for the session state to leave INVALID before opening the MainSession activity and
 * finishing. Failures show alert dialogs that onCreateDialog builds by id, and every path
 * dismisses the progress dialog through tryDismissDialog. The chosen units rebuild the weight and
 * height option lists, whose answers are always grams and centimeters.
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
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cydelin.applicationbase.broadcast.Delegate;
import com.cydelin.applicationbase.forms.FieldQConnector;
import com.cydelin.applicationbase.forms.FormFragment;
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

public class RegisterFormActivity extends FragmentActivity {
	/**
	 * These two strings are both the labels of the units question and the values compared against
	 * the fragment's scale field.
	 */
	public static final String KG_CM= "Kilograms, Centimeters", POUNDS_INCHES= "Pounds, Inches";
	/**
	 * Weight option in whole kilograms whose answer is grams, e.g. 75 gives 75000.0.
	 */
	public static class WeightKG extends QuestionOption{
		private final int kg;
		public WeightKG(int kg){
			this.kg = kg;
		}
		public String toString() {
			return kg+" kg";
		}
		public Object toAnswer(){
			return kg*1000.0;
		}
	}
	/**
	 * Weight option in pounds converted to grams, e.g. 160 gives 160*0.45359237*1000 = 72574.7792.
	 */
	public static class WeightPounds extends QuestionOption{
		private final int pounds;
		public WeightPounds(int pounds){
			this.pounds = pounds;
		}
		public String toString() {
			return pounds+" lb";
		}
		public Object toAnswer() {
			return pounds*0.45359237*1000;
		}
		
	}
	/**
	 * Returns a double so centimeter answers have the same type as those from HeightInches.
	 */
	public static class HeightCM extends QuestionOption{
		private final int cm;
		public HeightCM(int cm){
			this.cm = cm;
		}
		public String toString() {
			return cm+" cm";
		}
		public Object toAnswer() {
			return (double)cm;
		}
	}
	/**
	 * Splits total inches into feet and inches, e.g. 70 gives feet 5 and inches 10, shown as
	 * 5'10''.
	 */
	public static class HeightInches extends QuestionOption{
		private final int feet;
		private final int inches;
		public HeightInches(int inches){
			feet = inches/12;
			this.inches= inches%12;
		}
		public String toString() {
			return String.format("%d'%d''", feet, inches);
		}
		public Object toAnswer() {
			// Answer in centimeters: 5*30.48 + 10*2.54 = 177.8 for 70 inches.
			return feet*30.48 + inches*2.54;
		}
	}
	/**
	 * Binds a SimpleQuestionView built from the label id and input type to the named field of
	 * whereToPutResults.
	 */
	public static class SimpleController extends FieldQConnector{
		public SimpleController(String fieldName, Object whereToPutResults, int resId, int inputType, Context c) throws Exception{
			super(fieldName, whereToPutResults, new SimpleQuestionView(resId, inputType, c));
		}
	}
	/**
	 * Bundle key for the saved UserInfo; scale is saved under the literal key "scale".
	 */
	private static final String KEY= "RegisterFormActivity.userInfo";
	/**
	 * Static, so it is shared by every instance; set by the service connection and overwritten
	 * from the application object when the form is submitted.
	 */
	static SessionBuilder sessionBuilder;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        
		// Only on first creation; after recreation the FragmentManager restores the fragment
		// itself, so adding one here would stack a second form.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.replace(R.id.fragment, getFragment());
			fragmentTransaction.commit();
		}
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		BackMenuLayout backmenu = (BackMenuLayout)findViewById(R.id.back_menu);
		backmenu.init(this, true, false);
	}
	
	/**
	 * Factory hook so a subclass can host a different RegisterFragment subclass.
	 */
	protected RegisterFragment getFragment(){
		return new RegisterFragment();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The dialog ids: DIALOG_INVALID_PATIENT for an invalid patient, DIALOG_REGISTER_FAIL for a
	 * failed request, and DIALOG_PROGRESS for the progress dialog.
	 */
	public static final int DIALOG_INVALID_PATIENT= 0, DIALOG_REGISTER_FAIL= 1, DIALOG_PROGRESS= 2, PHONE= 3, PERSON_LNAME= 4, SER= 5;
	/**
	 * Each dialog is built the first time showDialog(id) is called for it; ids with no case, such
	 * as PHONE, PERSON_LNAME and SER, go to the default.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_INVALID_PATIENT:
			return new AlertDialog.Builder(this)
			.setMessage(R.string.invalid_patient)
			.setTitle(R.string.register_fail_title)
			.create();
		case DIALOG_REGISTER_FAIL:
			return new AlertDialog.Builder(this)
			.setMessage(R.string.register_fail)
			.setTitle(R.string.register_fail_title)
			.create();
		case DIALOG_PROGRESS:
			ProgressDialog ret= new ProgressDialog(this);
			ret.setMessage(getString(R.string.please_wait));
			ret.setTitle(R.string.processing);
			ret.setIndeterminate(true);
			// Not cancelable, so it stays up until tryDismissDialog removes it.
			ret.setCancelable(false);
			
			return ret;
		default:
			return super.onCreateDialog(id);
		}
	}
	
	/**
	 * dismissDialog throws IllegalArgumentException for an id that was never shown. Swallowing it
	 * lets both the failure paths and onPostExecute dismiss DIALOG_PROGRESS without checking.
	 */
	public void tryDismissDialog(int did){
		try{
			dismissDialog(did);
		}catch(IllegalArgumentException e){}
	}
	
	public static class RegisterFragment extends FormFragment{
		/**
		 * Index 0 holds Global.EMPTY_ANSWER and the countries from the asset follow in file order;
		 * it stays null if reading the asset fails before allocation.
		 */
		public QuestionOption[] countries;
		protected UserInfo userInfo;
		/**
		 * Written by the scale question's connector, which targets this fragment, so it holds
		 * KG_CM or POUNDS_INCHES.
		 */
		protected String scale;
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// onCreateView has already built a fresh userInfo, and the question connectors hold
			// that object, so values are copied into it with set rather than replacing it.
			if(savedInstanceState!=null){
				userInfo.set((UserInfo)savedInstanceState.get(KEY));
				scale= (String)savedInstanceState.get("scale");
			}
			// Flags 0 does not create the service, so onServiceConnected fires only if
			// SessionBuilder is already running or started elsewhere.
			getActivity().bindService(new Intent(getActivity(), SessionBuilder.class), conn= new ServiceConnection(){
				@Override
				public void onServiceDisconnected(ComponentName name) {}
				
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					SessionBuilder.SessionBuilderBinder s= (SessionBuilder.SessionBuilderBinder) service;
					sessionBuilder= s.getSessionBuilder();
					questions.get(0).getQuestion().requestFocusFromTouch();
				}
			}, 0);
			
		}
		/**
		 * Kept so onDestroy can unbind the same connection.
		 */
		private ServiceConnection conn;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup c, Bundle savedInstanceState) {
			ViewGroup v= (ViewGroup) inflater.inflate(R.layout.activity_register_form, c, false);
			// Created before the questions are built because every connector writes into this
			// instance.
			userInfo= new UserInfo();
			try {
				InputStream input = getActivity().getAssets().open("countries.json");
				BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
				String s = IOUtils.readAll(reader);
				Collection<Country> countriess= new JsonSerializer().deserializeCollection(s, ArrayList.class, Country.class);
				// One extra slot for the empty answer, e.g. 3 countries give length 4, and the
				// pre-increment below fills indices 1 to 3.
				countries = new QuestionOption[countriess.size()+1];
				countries[0] = Global.EMPTY_ANSWER;
				int i= 0;
				for (Country c1 : countriess) {
					countries[++i]=c1;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			initForm();
			((ViewGroup)v.findViewById(R.id.content)).addView(super.onCreateView(inflater, v, savedInstanceState), 2);
			return v;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Both survive recreation and are restored in onActivityCreated.
			outState.putSerializable(KEY, userInfo);
			outState.putSerializable("scale", scale);
		}

		/**
		 * Overridable hook for the web call; the caller reads only the keys secretKey,
		 * emailAccount and id from the returned map.
		 */
		protected HashMap<String, String> getRegResults(UserInfo userInfo) throws Exception {
			HashMap<String, String> res= WSUtils.regPatient(userInfo);
			return res;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// unbindService throws IllegalArgumentException when the connection was never bound,
			// which this catch absorbs.
			try {
				getActivity().unbindService(conn);
			} catch (Throwable e) {
				
			}
		}
		@Override
		public void onFormSubmitted() {
			// Uses the application's SessionBuilder, whatever the bound connection delivered
			// earlier.
			sessionBuilder= ((ObtaRexApplication)getActivity().getApplication()).sessionBuilder;
			// Dialog changes made from doTask are posted with runOnUiThread; onPostExecute handles
			// the final dismissal.
			new LongTask<Void>(getActivity(), DIALOG_PROGRESS){
				
				@Override
				protected void doTask() throws Exception {
					// Any exception from the web call shows DIALOG_REGISTER_FAIL and returns
					// before the users table is touched.
					try{
						HashMap<String, String> results= getRegResults(userInfo);
						userInfo.docSerialKey= results.get("secretKey");
						userInfo.docEmail= results.get("emailAccount");
						userInfo.wsid= results.get("id");
						Log.d(userInfo);
					}catch(Exception e){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getActivity().showDialog(DIALOG_REGISTER_FAIL);
								((RegisterFormActivity)getActivity()).tryDismissDialog(DIALOG_PROGRESS);
							}
						});
						return;
					}
					// A reply without a secretKey counts as a rejected patient and shows the
					// DIALOG_INVALID_PATIENT dialog instead of creating a user.
					if(userInfo.docSerialKey==null){
						getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								getActivity().showDialog(DIALOG_INVALID_PATIENT);
								((RegisterFormActivity)getActivity()).tryDismissDialog(DIALOG_PROGRESS);
							}
						});
					}else{
					
						// If the user already exists, the stored item is replaced with a User
						// built from the same info, so registering again overwrites it.
						Table<User> usersTable = sessionBuilder.getTable();
						try{
							usersTable.add(new User(userInfo));
						}catch(ItemAlreadyExistsException e){
							usersTable.update((User)e.getExistingItem(), new User(userInfo));
						}
						
						// Registered before initState so it sees the update that call triggers;
						// INVALID states are only logged, and the first other state removes the
						// listener and moves to MainSession.
						sessionBuilder.registerStateListener(new SessionBuilder.StateListener(){
							@Override
							public void onStateUpdated(SessionBuilder.State s) {
								Log.d(s);
								if(!s.equals(SessionBuilder.State.INVALID)){
									sessionBuilder.unregisterStateListener(this);
									startActivity(new Intent(getActivity(), Global.getActivityClass("MainSession")));
									getActivity().finish();
								}
							}
						});
						sessionBuilder.initState();
					}
				}

				// Runs after every outcome; on failure paths the dialog may already be gone, which
				// tryDismissDialog tolerates.
				@Override
				protected void onPostExecute(Void result) {
					((RegisterFormActivity)getActivity()).tryDismissDialog(DIALOG_PROGRESS);
				}
				
			}.execute();
		
		}

		/**
		 * Any scale other than KG_CM takes the pounds branch; kilograms give the empty answer plus
		 * 20 to 199 kg (181 entries), pounds the empty answer plus 40 to 439 lb (401 entries).
		 */
		protected QuestionOption[] weightOptions() {
			if(scale.equals(KG_CM)){
				QuestionOption[] res= new QuestionOption[180+1];
				res[0]= Global.EMPTY_ANSWER;
				for(int i=0; i+1<res.length; i++){
					res[i+1]= new WeightKG(i+20);
				}
				return res;
			}else{
				QuestionOption[] res= new QuestionOption[400+1];
				res[0]= Global.EMPTY_ANSWER;
				for(int i=0; i+1<res.length; i++){
					res[i+1]= new WeightPounds(i+40);
				}
				return res;
			}
		}
		
		/**
		 * Centimeters give the empty answer plus 100 to 249 cm; otherwise 36 to 99 inches, shown
		 * from 3'0'' to 8'3''.
		 */
		protected QuestionOption[] heightOptions(){
			if(scale.equals(KG_CM)){
				QuestionOption[] res= new QuestionOption[150+1];
				res[0]= Global.EMPTY_ANSWER;
				for(int i=0; i+1<res.length; i++){
					res[i+1]= new HeightCM(i+100);
				}
				return res;
			}else{
				QuestionOption[] res= new QuestionOption[64+1];
				res[0]= Global.EMPTY_ANSWER;
				for(int i=0; i+1<res.length; i++){
					res[i+1]= new HeightInches(i+36);
				}
				return res;
			}
		}
		
		/**
		 * The array order matters because later lines index it: 0 fname, 1 lname, 2 gender, 3 dob,
		 * 4 scale, 5 weight, 6 height, 7 email, 8 country, 9 zip, 10 address, 11 phone, 12
		 * doctorName, 13 doctorEmailByPatient, 14 serialKey; 10 to 13 are made optional and 8
		 * defaults to "US".
		 */
		protected ArrayList<QuestionViewController> createQuestions(){
			Log.d("createQuestions "+userInfo.toString());
			QuestionViewController[] controllers= null;
			try{
				// The local scale view shadows the field, so the field is reached as
				// RegisterFragment.this.scale.
				final OptionBoxQuestionView scale, weight, height;
				scale= new OptionBoxQuestionView(R.string.scale_, getActivity(), KG_CM, POUNDS_INCHES);
				// Targets this fragment, not userInfo, so choosing units writes the scale field
				// that weightOptions and heightOptions read.
				FieldQConnector scaleFieldQConnector= new FieldQConnector("scale", this, scale);
				weight= new OptionBoxQuestionView(R.string.weight_, getActivity(), weightOptions());
				height= new OptionBoxQuestionView(R.string.height_, getActivity(), heightOptions());
				
				controllers= new QuestionViewController[]{
					new SimpleController("fname", userInfo, R.string.person_fname, InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT, getActivity()),
					new SimpleController("lname", userInfo, R.string.person_lname, InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT, getActivity()),
					new FieldQConnector("gender", userInfo, new OptionBoxQuestionView(R.string.gender_, getActivity(),
							Global.EMPTY_ANSWER,
							new OptionBoxQuestionView.SimpleQuestionOption(getString(R.string.male)),
							new OptionBoxQuestionView.SimpleQuestionOption(getString(R.string.female))
							)
					),
					new FieldQConnector("dob", userInfo, new DOBQuestion(R.string.age, getActivity())),
					scaleFieldQConnector,
					new FieldQConnector("weight", userInfo, weight),
					new FieldQConnector("height", userInfo, height),
					new SimpleController("email", userInfo, R.string.email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT, getActivity()),
					new FieldQConnector("country", userInfo, new OptionBoxQuestionView(R.string.country, getActivity(), countries)),
					new SimpleController("zip", userInfo, R.string.zip_code, InputType.TYPE_CLASS_NUMBER, getActivity()),
					new SimpleController("address", userInfo, R.string.address, InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_CLASS_TEXT, getActivity()),
					new SimpleController("phone", userInfo, R.string.phone, InputType.TYPE_CLASS_PHONE, getActivity()),
					new SimpleController("doctorName", userInfo, R.string.doctor_name, InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT, getActivity()),
					new SimpleController("doctorEmailByPatient", userInfo, R.string.doctor_email_, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT, getActivity()),
					new SimpleController("serialKey", userInfo, R.string.serial_key, InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, getActivity())
				};
				
				((OptionBoxQuestionView)controllers[2].getQuestion()).setDefaultAnswer(getString(R.string.male), false);
				((TimeQuestionView)controllers[3].getQuestion()).setDefaultAnswer(0L, false);
				// rebuild the weight and height options in the newly chosen units
				scale.registerAnswerChangedListener(new Delegate<Object>() {
					@Override
					public void invoke(Object t) {
						Log.d(userInfo);
						// Defaults are answer values: 75000 for 75 kg or 72574.78 for 160 lb, and
						// 175 cm or 2.54*68 = 172.72, the same value HeightInches(68) gives for
						// 5'8''.
						if(RegisterFragment.this.scale!=null){
							weight.setOptions(weightOptions());
							height.setOptions(heightOptions());
							weight.setDefaultAnswer(RegisterFragment.this.scale.equals(KG_CM)? 75*1000: 0.45359237*160.0*1000, false);
							height.setDefaultAnswer(RegisterFragment.this.scale.equals(KG_CM)? 175: 2.54*68, false);
						}
					}
				});
				// Last name gets a Done action on the soft keyboard instead of moving to the next
				// field.
				EditText lname= (EditText)((FieldQConnector)controllers[1]).getQuestion().findViewById(R.id.answer);
				lname.setImeOptions(EditorInfo.IME_ACTION_DONE);
				((SimpleController)controllers[12]).setRequired(false);
				((SimpleController)controllers[10]).setRequired(false);
				((SimpleController)controllers[11]).setRequired(false);
				((SimpleController)controllers[13]).setRequired(false);
				((TimeQuestionView)controllers[3].getQuestion()).setShowTime(false);
				((OptionBoxQuestionView)controllers[8].getQuestion()).setDefaultAnswer("US", false);
			}catch(Exception e){
				// A failure here is only printed; the list is still built from whatever
				// controllers holds.
				e.printStackTrace();
			}
			// Copied into a resizable ArrayList because Arrays.asList returns a fixed-size view.
			return new ArrayList<QuestionViewController>(Arrays.asList(controllers));
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of leaving at once.
		showAlert();
	}
	
	private void showAlert() {
		AlertDialog.Builder alert= new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.app_name));
		alert.setMessage(getString(R.string.Exit));
		alert.setIcon(R.drawable.ic_dialog);
		alert.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirming stops the SessionBuilder service before the default back behavior
				// closes the screen.
				stopService(new Intent(RegisterFormActivity.this, SessionBuilder.class));
				superBackPressed();
			}
		});
		alert.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();			

	}

	/**
	 * Lets the dialog listener reach the default back behavior, skipping the confirmation in
	 * onBackPressed.
	 */
	protected void superBackPressed() {
		super.onBackPressed();
	}
}
