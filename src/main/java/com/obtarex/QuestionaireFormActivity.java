/*
 * Shows a landscape questionnaire form for one session, prefilled from answers already stored on
 * it, and on submit saves the answers to the session and runs a SendSessionTask for it. onCreate
 * picks the session, builds a map from question text to stored Question, then calls initForm. The
 * option-box controllers from createQuestions read that map for their defaults and write into it
 * whenever an answer changes. The map is the state shared between those controllers and
 * onFormSubmitted. Back press opens a confirmation dialog before leaving with a cancelled result.
 */
package com.obtarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.cydelin.applicationbase.forms.FormActivity;
import com.cydelin.applicationbase.forms.QuestionViewController;
import com.cydelin.applicationbase.forms.question.OptionBoxQuestionView;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;
import com.lanneren.qs.R;
import com.obtarex.buttons.BackMenuLayout;
import com.obtarex.task.SendSessionTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class QuestionaireFormActivity extends FormActivity {

	public static final String INTENT_KEY_READ_ONLY = "QuestionaireFormActivity.readOnly";
	public static final String INTENT_KEY_SESSION_ID = "QuestionaireFormActivity.sessionId";

	private final boolean editable = true;
	private HashMap<String, Question> answers;
	private Session session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set orientation to landscape
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_questionaire);

		BackMenuLayout backmenu = (BackMenuLayout) findViewById(R.id.back_menu);
		backmenu.init(this, true, false);

		// The session the caller names; without one, the newest session.
		String sessionId = getIntent().getStringExtra(INTENT_KEY_SESSION_ID);
		// The result must not be null, because hasQuestinaire is called on it straight away.
		session = sessionId != null ? ((ObtaRexApplication) getApplication()).sessionBuilder.getSessions().get(sessionId)
				: ((ObtaRexApplication) getApplication()).sessionBuilder.getSessions().get(0);
		// The question controllers read this map in their constructors, so it has to exist before
		// initForm builds the form.
		answers = session.hasQuestinaire() ? getQuestionaire() : new HashMap<String, Question>();

		initForm(editable);

	}

	/**
	 * Keys are the question text, so if two stored questions share a text, the later one in the
	 * list wins.
	 */
	private HashMap<String, Question> getQuestionaire() {

		ArrayList<Question> questionaire = session.getQuestionaire();

		HashMap<String, Question> hashMap = new HashMap<String, Question>();
		for (Question q : questionaire) {
			hashMap.put(q.question, q);
		}
		return hashMap;
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Id 0 is a non-cancelable progress dialog and id 1 is the leave confirmation; any other
		// id goes to the superclass.
		switch (id) {
		case 0:
			dialog = ProgressDialog.show(this, getString(R.string.processing), getString(R.string.please_wait), true,
					false);
			break;
		case 1:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name)
					.setMessage(R.string.questionaire_back_dialog)
					.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the Yes button leaves the activity; No just closes the dialog.
							superOnBackPressed();
						}
					}).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onFormSubmitted() {

		// The task gets the default user, this activity, the session and its directory; only
		// doTask and onSuccess are changed here.
		new SendSessionTask(((ObtaRexApplication) getApplication()).sessionBuilder.getDefaultUser(), this, session,
				session.getSessionDir()) {
			@Override
			protected void doTask() throws Exception {
				// The answers are stored first, so the mail carries the qa.txt just written.
				QuestionaireFormActivity.this.session.updateQuestionaire(new ArrayList<Question>(answers.values()));
				super.doTask();
			}

			@Override
			protected void onSuccess(Void result) {
				// commit writes the flag synchronously before the activity reports RESULT_OK and
				// finishes.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SessionBuilder.SESSION_SENT, true)
						.commit();
				QuestionaireFormActivity.this.setResult(Activity.RESULT_OK);
				finish();
			}

		}.execute();
	}

	protected void tryDismissDialog(int did) {
		try {
			// dismissDialog throws IllegalArgumentException for an id that was never shown, so the
			// exception is ignored.
			dismissDialog(did);
		} catch (IllegalArgumentException e) {
			// Do nothing
		}
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it opens dialog 1, whose Yes button calls
		// superOnBackPressed.
		showDialog(1);
	}

	public void superOnBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();

	}

	@Override
	protected ArrayList<QuestionViewController> createQuestions() {

		// The first option of each question is "Skip", and the rating scales run in opposite
		// directions: sleep from 10 down to 1, tiredness from 1 up to 10.
		@SuppressWarnings("unchecked")
		QuestionViewController[] views = new QuestionViewController[] {
				new QOptionBoxQuestionViewController(R.string.question_how_well_did_you_sleep, this, "Skip",
						"10 (best)", "9", "8", "7", "6", "5", "4", "3", "2", "1 (worst)"),
				new QOptionBoxQuestionViewController(R.string.question_how_tired, this, "Skip", "1 (not at all)", "2",
						"3", "4", "5", "6", "7", "8", "9", "10 (extremely)"),
				new QOptionBoxQuestionViewController(R.string.question_did_you, this, "Skip", "Yes", "No") };
		return new ArrayList<QuestionViewController>(Arrays.asList(views));
	}

	private class QOptionBoxQuestionViewController extends QuestionViewController {

		private final int res;

		public QOptionBoxQuestionViewController(int res, Context c, String... options) {
			super(new OptionBoxQuestionView(res, c, options));

			this.res = res;

			// editable is a constant true, so every question can be answered.
			getQuestion().setEditable(editable);

			// The stored answer, or null when the question has none.
			Question stored = answers.get(getString(res));
			setDefaultAnswer(stored != null ? stored.answer : null);
		}

		@Override
		protected void onAnswerChanged(Object t) {
			OptionBoxQuestionView q = ((OptionBoxQuestionView) getQuestion());
			// The entry is keyed by the same getString(res) text that the constructor looks up. A
			// saved answer therefore comes back as the default the next time the form opens.
			Question question = new Question(QuestionaireFormActivity.this, res, q.getOptions());
			question.answer = getQuestion().getAnswer().toString();
			answers.put(getString(res), question);
		}
	}

}
