/*
 * Shows a fixed-landscape glossary screen with a back menu, where each ClickXxx handler fills the
 * shared Title and Msg fields from a pair of string resources and then calls showMsg to open a
 * dialog with one OK button. The handlers read res and ButtonMsg, which only onCreate sets, so
 * they work only after onCreate has run.
 */
package com.obtarex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lanneren.qs.R;
import com.obtarex.buttons.BackMenuLayout;
import com.obtarex.settings.CustomizeDialog;

public class Glossary extends Activity {
	
		/**
		 * Title and Msg are overwritten by every Click handler just before showMsg reads them, so
		 * they always hold the last topic chosen; ButtonMsg, _con and res are set once in
		 * onCreate.
		 */
		String Msg;
		String Title;
		String ButtonMsg;
		Context _con;
		Resources res;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From Gingerbread on, sensor landscape lets the screen follow either landscape direction;
		// older versions are held to the single fixed landscape orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			 this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	     else
	    	 this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.activity_glossary);
		((BackMenuLayout)findViewById(R.id.back_menu)).init(this,true,false);
		// Kept so showMsg can pass this activity as the dialog builder's context.
		_con=this;
		res = getResources();
		ButtonMsg = res.getString(R.string.OK);
	}
	/**
	 * Each Click handler takes the clicked View only to fit the click-handler signature; the view
	 * itself is never read.
	 */
	public void ClickRed(View v)
	{
		Title=res.getString(R.string.GLossary_application_events);
		Msg=res.getString(R.string.GLossary_application_events_info);
		showMsg();
	}
	public void ClickGrn(View v)
	{
		Title=res.getString(R.string.GLossary_user_events);
		Msg=res.getString(R.string.GLossary_user_events_info);
		showMsg();
	}
	public void ClickBlu(View v)
	{
		Title=res.getString(R.string.GLossary_external_events);
		Msg=res.getString(R.string.GLossary_external_events_info);
		showMsg();
	}
	public void ClickNT(View v)
	{
		Title=res.getString(R.string.GLossary_noise_threshold);
		Msg=res.getString(R.string.GLossary_noise_threshold_info);
		showMsg();
	}
	public void ClickDN(View v)
	{
		Title=res.getString(R.string.GLossary_during_nudge);
		Msg=res.getString(R.string.GLossary_during_nudge_info);
		showMsg();
	}
	public void ClickIT(View v)
	{
		Title=res.getString(R.string.GLossary_inactive_threshold);
		Msg=res.getString(R.string.GLossary_inactive_threshold_info);
		showMsg();
	}
	/**
	 * Builds a new dialog on every call from the current Title and Msg, so the caller must set
	 * both first; the OK button only dismisses it.
	 */
	public void showMsg()
	{
		CustomizeDialog.Builder customBuilder = new CustomizeDialog.Builder(_con);
        customBuilder.setTitle(Title)
        .setMessage(Msg)
        .setPositiveButton(ButtonMsg, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                   }
           });
		Dialog dialog = customBuilder.create();
		dialog.show();
	}

}
