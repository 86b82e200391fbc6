/*
 * Gathers attachment files, a subject and a recipient, then hands itself to SendMailTask, which
 * reads these fields while sending in the background.
 */
package com.obtarex.task;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class EMail 
{
	public ArrayList<File> files = new ArrayList<File>();
	public String  to;
	public String subject;
	
	
	public void attach( File f )
	{
		files.add(f);
	}
	public void attach(File... attachments ) 
	{
		for( File f: attachments )
			files.add(f);
	}
	public void send( Context c, String emailTo ) throws Exception
	{
		to = emailTo;
		new SendMailTask(c,this).execute(new Void[0]);
	}

}
