/*
 * Hosts the settings screen in landscape, builds its rows from the preference XML and opens the
 * advanced and sensitivity screens when their rows are clicked. Each of the three handled menu
 * choices starts another screen and finishes this one. The nudge chooser is opened through
 * changeNudge, and when it is cancelled the list rows are redrawn.
 */
package com.obtarex.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lanneren.qs.R;
import com.obtarex.Global;
import com.obtarex.Help;
import com.obtarex.HistoryActivity;
import com.obtarex.ObtaRexApplication;
import com.obtarex.buttons.BackMenuLayout;
import com.obtarex.settings.nudgeSelect.SelectNudge;
import com.obtarex.util.Logging;

public class SettingsActivity extends PreferenceActivity
{
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Sensor landscape, which allows either landscape direction, needs Gingerbread or later,
		// so older devices get plain landscape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		this.setContentView(R.layout.activity_settings);
		
		// The layout must contain this view, or the cast or the init call fails before any
		// preferences load.
		BackMenuLayout backmenu = (BackMenuLayout) findViewById(R.id.back_menu);
		backmenu.init(this);
		
		// This runs after setContentView, so the preferences fill the list inside the custom
		// layout.
		addPreferencesFromResource(R.xml.preference);
		
		// If a key is missing, findPreference returns null and the call throws; the catch prints
		// it, and the screen still shows without the later setup.
		try
		{
			
			getPreferenceScreen().findPreference(getString(R.string.AdvancedSettings)).setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener()
					{
						
						@Override
						public boolean onPreferenceClick(Preference preference)
						{
							// Returning true tells the framework the click was handled here.
							startActivity(new Intent(SettingsActivity.this,AdvancedSettingsActivity.class));
							return true;
						}
					});
			
			getPreferenceScreen().findPreference(getString(R.string.Settings_sensitivity_key)).setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener()
					{

						@Override
						public boolean onPreferenceClick(Preference preference)
						{
							startActivity(new Intent(SettingsActivity.this, SetSensitivityActivity.class));
						
							return true;
						}
					});
			
			
			// A stored "-1" is replaced by "0", which SelectNudge reads as the first predefined
			// nudge; "0" is also the default that getString falls back to.
			final String SoundKey = getString(R.string.Settings_selected_sound_key);
			
			if(getPreferenceManager().getSharedPreferences().getString(SoundKey,"0").equals("-1")){
				getPreferenceManager().getSharedPreferences().edit().remove(SoundKey).commit();
				getPreferenceManager().getSharedPreferences().edit().putString(SoundKey,"0").commit();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
	    // Each time the screen comes back from the stopped state it is replaced by a new instance,
	    // so the rows are rebuilt from the values stored now.
	    finish();
	    startActivity(new Intent(this,SettingsActivity.class));

	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		// SINGLE_TOP reuses the target if it is already on top; after the start this screen
		// finishes, so it leaves the back stack.
		switch(item.getItemId()){
		case R.id.History:
			Intent startHistory = new Intent(this,HistoryActivity.class);
			startHistory.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(startHistory);
			finish();
			break;
			
		case R.id.Help:
			Intent startHelp = new Intent(this,Help.class);
			startHelp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(startHelp);
			finish();
			break;
			
		case R.id.Monitor:
			// The session class comes from Global by the key "MainSession"; REORDER_TO_FRONT
			// brings an existing instance forward instead of stacking a new one.
			Intent startSession = new Intent(this, Global.getActivityClass("MainSession"));
			startSession.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startSession.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(startSession);
			finish();
			break;
			
		default:
			// Other ids get the default handling, and its result is returned.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * The View parameter lets a layout onClick attribute call this; the request code is checked
	 * again in onActivityResult.
	 */
	public void changeNudge(View v){
		startActivityForResult(new Intent(this, SelectNudge.class),ObtaRexApplication.NudgeRec_res);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
	    // Only a cancelled return from the nudge chooser redraws the rows; other results go
	    // straight to the default handling.
	    if(resultCode==RESULT_CANCELED&&requestCode==ObtaRexApplication.NudgeRec_res){
	    	getListView().invalidateViews();
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onContentChanged()
	{
		// Logs each content change before the default handling runs.
		Logging.v("onContentChanged", "onContentChanged");
		super.onContentChanged();
	}
}
