/*
 * Shows the summary statistics of one recorded session, found by the id in the launching intent
 * through the application's SessionBuilder. getKeys supplies the label string resources and
 * getValues the matching public SummaryInfo fields by reflection; they are paired by position and
 * passed with the session to SummaryListAdapter. The menu can process the session data and open
 * the graph, send the session, show an existing questionnaire or open the upload screen. Sending
 * first asks for a questionnaire when the session ended less than fifteen minutes ago and has
 * none.
 */
package com.obtarex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelnotia.lorrizo.db.Table;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.db.datatypes.SummaryInfo;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;
import com.lanneren.qs.R;
import com.obtarex.buttons.BackMenuLayout;
import com.obtarex.entities.HistoryItem;
import com.obtarex.task.LongTask;
import com.obtarex.task.SendSessionTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class SummaryActivity extends ListActivity 
{
	private static final int DIALOG_ID_LOADING_GRAPH = 0;

	/**
	 * Identifies the questionnaire form result in onActivityResult.
	 */
	private static final int REQ_CODE_QUESTIONAIRE = 123;

	public static final String INTENT_KEY_SESSION_ID = "sessionId"; 
	
	protected ObtaRexApplication application;
	protected Menu menu;
	private static final int UPLOAD_SESSION_DIALOG_ID = 1; 

	protected ArrayList<Integer> keys;
	protected ArrayList<Field> values;
	protected Session session;

	/**
	 * 15 * 60 * 1000 = 900000 milliseconds.
	 */
	private static final long QUARTER_HOUR = 15 * 60 * 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Both lists are built before the adapter. Entry i of keys labels field i of values, so
		// their order and length must stay matched.
		keys = getKeys();
		values = getValues();

		setContentView(R.layout.activity_summary);
		
		BackMenuLayout backmenu = (BackMenuLayout) findViewById(R.id.back_menu);
		backmenu.init(this);
		
		try {
			// dismissDialog throws IllegalArgumentException when that dialog was never shown
			// through showDialog, so the exception is ignored.
			dismissDialog(DIALOG_ID_LOADING_GRAPH);
		}catch(Exception e) {
			// Dialog might not show 
		}
	
		// The activity must be started with INTENT_KEY_SESSION_ID in its extras; without any
		// extras, getExtras returns null and this line throws.
		String sessionId = getIntent().getExtras().getString(INTENT_KEY_SESSION_ID);

		application = (ObtaRexApplication)getApplication();

		// The application's service connection must already have delivered the builder, otherwise
		// this is null.
		SessionBuilder sessionBuilder = application.sessionBuilder;

		Table<Session> sessions = sessionBuilder.getSessions();
		Session session = sessions.get(sessionId);

		// The result is not kept; the adapter receives the whole session.
		session.getSummeryInfo();

		// Kept in a field for the menu handlers.
		this.session = session;

		SummaryListAdapter adapter = getSummaryAdapter(
				this, 
				R.layout.list_item_summary_line, 
				keys, 
				values, 
				session);
		
		setListAdapter(adapter);

	}

	protected SummaryListAdapter getSummaryAdapter(Context c, int res,
			ArrayList<Integer> keys, ArrayList<Field> values, Session s) {
		return new SummaryListAdapter(c, res, keys, values, s);
	}

	/**
	 * getField finds public fields only. If any name is missing, the exception is printed and the
	 * whole method returns null instead of a partial list.
	 */
	protected ArrayList<Field> getValues() {
		ArrayList<Field> ret = null;
		try {
			ret = new ArrayList<Field>(Arrays.asList(SummaryInfo.class.getField("snoreScore"),
												SummaryInfo.class.getField("start"),
												SummaryInfo.class.getField("end"),
												SummaryInfo.class.getField("length"),
												SummaryInfo.class.getField("activeTime"),
												SummaryInfo.class.getField("snoreTime"),
												SummaryInfo.class.getField("relativeSnoreTime"),
												SummaryInfo.class.getField("averageNoise"),
												SummaryInfo.class.getField("thresholdLevel"),
												SummaryInfo.class.getField("thresholdCrossing"),
												SummaryInfo.class.getField("nudgeCount"),
												SummaryInfo.class.getField("back"),
												SummaryInfo.class.getField("left"),
												SummaryInfo.class.getField("right"),
												SummaryInfo.class.getField("front"),
												SummaryInfo.class.getField("numOfChanges"),
												SummaryInfo.class.getField("size")
														));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Label resources in the same order as getValues, 17 of each; adding a row means adding to
	 * both at the same position.
	 */
	protected ArrayList<Integer> getKeys() {
		return new ArrayList<Integer>(Arrays.asList(
				R.string.snore_score_,
				R.string.Summary_start,
				R.string.Summary_end,
				R.string.Summary_legnth,
				R.string.Summary_active_time,
				R.string.Summary_snoring_time,
				R.string.Summary_relative_snoring_time,
				R.string.Summary_avg_noise,
				R.string.Summary_avg_threshold,
				R.string.Summary_threshold_crossings,
				R.string.Summary_nudges,
				R.string.Summary_back_time,
				R.string.Summary_left_time,
				R.string.Summary_right_time,
				R.string.Summary_front_time,
				R.string.Summary_num_of_pos_changes,
				R.string.Summary_size
				));
	}

	@Override
	@Deprecated 
	protected Dialog onCreateDialog(int id) {
		Dialog ret = null;

		switch (id) {
		case DIALOG_ID_LOADING_GRAPH: {
			ret = new ProgressDialog(this);
			((ProgressDialog)ret).setTitle(R.string.processing);
			((ProgressDialog)ret).setMessage(getString(R.string.please_wait));
			((ProgressDialog)ret).setCancelable(true);
			((ProgressDialog)ret).setIndeterminate(true);
			break;
		}	
		default: {			
			ret = super.onCreateDialog(id);
		}

		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.summary_menu, menu);

		// Hidden unless the session already has a questionnaire. onPrepareOptionsMenu checks again
		// each time the menu opens, so one saved later appears.
		MenuItem questMenuItem = menu.findItem(R.id.show_questionaire);
		questMenuItem.setVisible(session.hasQuestinaire());
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem questMenuItem = menu.findItem(R.id.show_questionaire);
		questMenuItem.setVisible(session.hasQuestinaire());
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handle = false;
		int itemId = item.getItemId();


		if (itemId == R.id.Summ_See_Graph) 
		{
			handle = true;
			
			// doTask processes the session data. onSuccess closes the loading dialog and opens
			// GraphActivity with the session id taken from this activity's own intent.
			new LongTask<Void>(this, DIALOG_ID_LOADING_GRAPH){

				@Override
				protected void doTask() throws Exception {
					SummaryActivity.this.session.getSessionData().processData();
					
				}

				@Override
				protected void onSuccess(Void result) {
					try
					{
						SummaryActivity.this.dismissDialog(DIALOG_ID_LOADING_GRAPH);
					}
					catch(Exception e)
					{
						
					}
					
					Intent graphActivity = new Intent(SummaryActivity.this, GraphActivity.class);
					graphActivity.putExtra(INTENT_KEY_SESSION_ID, SummaryActivity.this.getIntent().getExtras().getString(INTENT_KEY_SESSION_ID));
					SummaryActivity.this.startActivity(graphActivity);
				}
				
			}.execute();
			
		} else if (itemId == R.id.send_to_doctor) {
			handle = true;
			// Asks for the questionnaire only if the session ended less than 900000 ms ago and has
			// none. A session that ended 10 minutes ago opens the form, while one that ended 20
			// minutes ago is sent directly.
			if (
					session.getEnd() + QUARTER_HOUR>System.currentTimeMillis() &&
					!session.hasQuestinaire()) {
				
				Intent intent = new Intent(this, QuestionaireFormActivity.class);
				intent.putExtra(QuestionaireFormActivity.INTENT_KEY_SESSION_ID, session.getID());
				startActivityForResult(intent, REQ_CODE_QUESTIONAIRE);
			
			} else {
				
				// Sends with the application's default user and the session's own directory.
				new SendSessionTask(
						((ObtaRexApplication)getApplication()).
						sessionBuilder.getDefaultUser(), 
						this,
						session, 
						session.getSessionDir()).execute();
			}
		} else if (itemId == R.id.show_questionaire) {
			handle = true;
			if (session.hasQuestinaire()) {
				Intent intent = new Intent(this, QuestionaireFormActivity.class);
				intent.putExtra(QuestionaireFormActivity.INTENT_KEY_SESSION_ID,session.getID());
				intent.putExtra(QuestionaireFormActivity.INTENT_KEY_READ_ONLY, false);
				startActivity(intent);
			}
		} else if (itemId == R.id.upload_session) {
			handle = true;
			// The upload screen gets a HistoryItem that carries only the session id as its folder
			// name, under SUMMARY_KEY_INTENT.
			HistoryItem historyItem = new HistoryItem();
			historyItem.setSessionFolderName(session.getID());
			startActivity(new Intent(this, UploadSession.class).putExtra(ObtaRexApplication.SUMMARY_KEY_INTENT, historyItem));
		} else {
			handle = super.onOptionsItemSelected(item);
		}
		
		return handle;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The confirmation appears only for the questionnaire request with RESULT_OK; every result
		// still reaches the superclass.
		if ((REQ_CODE_QUESTIONAIRE == requestCode) && (resultCode==RESULT_OK)) {
			AlertDialog finishDialog = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setNeutralButton(R.string.OK, null)
			.setMessage(R.string.email_success)
			.create();
			finishDialog.show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
