/*
 * Sends an EMail in the background through LongTask. doTask reads each attached file fully into
 * memory and passes the bytes and names to MailUtils.sendMail. onSuccess then shows a plain dialog
 * confirming the email. Any exception from reading or sending reaches onError, and this class's
 * override passes it straight to LongTask's alert.
 */
package com.obtarex.task;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lanneren.qs.R;
import com.obtarex.util.IOUtils;
import com.obtarex.util.MailUtils;

import java.io.File;
import java.util.ArrayList;

public class SendMailTask extends LongTask<Boolean>
{
	private EMail emailToSend;
	public SendMailTask(Context context, EMail email)
	{
		super(context);
		emailToSend = email;
	}
	@Override
	protected void doTask() throws Exception 
	{
		final ArrayList<File> attachments = emailToSend.files;
		final int nAttchmnts = attachments.size();
		final byte[][] filesData = new byte[nAttchmnts][];
		final String[] filenames = new String[nAttchmnts];
		// Index i pairs each file's bytes with its name, so both arrays keep the same length and
		// order.
		for( int i = 0 ; i < nAttchmnts ; i++ )
		{
			File atchmnt = attachments.get(i);
			filesData[i] = IOUtils.getBytes(atchmnt);
			filenames[i] = atchmnt.getName();
		}		
		
		MailUtils.sendMail(
				emailToSend.to, emailToSend.subject, null,
				filesData,filenames);
	}
	
	@Override
	protected void onError(Exception e)
	{
		super.onError(e);
	}
	
	@Override
	protected void onSuccess(Boolean result)
	{
		final Dialog finishDialog = new Dialog(context);
		final TextView textView = new TextView(context);
		textView.setText(R.string.email_success);
		finishDialog.setContentView(textView);
		finishDialog.show();
	}
}
