/*
 * Emails one recorded session for a user in the background, using LongTask with its progress title
 * set to the processing string. The constructor fixes five files from the SessionDir. doTask
 * passes them with the user and session to MailUtils.sendSession. On success the SESSION_SENT
 * preference is set to true before an OK dialog confirms.
 */
package com.obtarex.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;

import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.db.datatypes.User;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;
import com.lanneren.qs.R;
import com.lanneren.sessiondata.SessionDir;
import com.obtarex.util.MailUtils;

import java.io.File;

public class SendSessionTask extends LongTask<Void>{

	private final Session s;
	private final User user;
	private final File[] files;
	
	public SendSessionTask(User user, Context ctx, Session s, SessionDir sdir ){
		super (ctx, new TaskSettings(ctx.getString(R.string.processing)) );
		files = new File[]{sdir.getEventsFile(), sdir.getThresholdFile(), sdir.getSettingsFile(), sdir.getMVFile(),sdir.getQAFile() };
		this.s = s;
		this.user = user;
	}
	@Override
	protected void doTask() throws Exception{
		MailUtils.sendSession(user, s, files );
	}	
	
	@Override
	protected void onSuccess(Void result)
	{
		// commit writes the flag synchronously, before the confirmation dialog appears.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SessionBuilder.SESSION_SENT, true).commit();
		Dialog finishDialog = new AlertDialog.Builder(context)
					.setCancelable(true)
					.setNeutralButton(R.string.OK, null)
					.setMessage(R.string.email_success)
					.create();
		finishDialog.show();
	}


}
