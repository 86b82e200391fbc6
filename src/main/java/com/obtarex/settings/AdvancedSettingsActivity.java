/*
 * Shows the advanced settings as a landscape preference list, and removes the tolerance entry
 * unless Global.DEBUG is set. Tapping the factory-defaults entry opens a CustomizeDialog.
 * Confirming it clears the default shared preferences and sets the application's factory-settings
 * flag. It then selects every predefined nudge by index and starts a new instance of this screen
 * so the list rereads the values. onCreateOptionsMenu returns false; onOptionsItemSelected routes
 * to history, help or the main session and closes this screen.
 */
package com.obtarex.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;

import com.lanneren.qs.R;
import com.obtarex.Global;
import com.obtarex.Help;
import com.obtarex.HistoryActivity;
import com.obtarex.ObtaRexApplication;
import com.obtarex.buttons.BackMenuLayout;
import com.obtarex.entities.Nudges;
import com.obtarex.settings.nudgeSelect.DefaultNudges;
import com.obtarex.util.Logging;

import java.util.List;

public class AdvancedSettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Sensor landscape lets the device flip between both landscape directions; it exists only
		// from Gingerbread on, so older releases get fixed landscape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		addPreferencesFromResource(R.xml.pres_add);
		// With readAgain false, the XML defaults are written only if default values have never
		// been applied before, so stored user values are not overwritten on each launch.
		PreferenceManager.setDefaultValues(this, R.xml.preference, false);
		BackMenuLayout menuLayout = (BackMenuLayout) findViewById(R.id.back_menu);
		menuLayout.init(this, true, false);
		
		if(!Global.DEBUG){
			// The category is found by using the AdvancedSettings string as its key, and the entry
			// is removed from that category rather than from the screen.
			PreferenceCategory mCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.AdvancedSettings));
			Preference pref = mCategory.findPreference("useTolerance");
			mCategory.removePreference(pref);
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {// Preference Category click
		// The super result is kept unless the factory entry is handled here, in which case true
		// marks the click as consumed.
		boolean b = super.onPreferenceTreeClick(preferenceScreen, preference);
		if (preference.getKey() != null) {
			if (preference.getKey().equals(getString(R.string.AdvancedSettings_fac_def))) {
				CustomizeDialog.Builder customBuilder = new CustomizeDialog.Builder(AdvancedSettingsActivity.this);
				customBuilder
						.setTitle(getString(R.string.AdvancedSettings_fac_def))
						.setMessage(getString(R.string.AdvancedSettings_fac_def_info))
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AdvancedSettingsActivity.this);
								SharedPreferences.Editor editor = sharedPrefs.edit();
								editor.clear();
								// commit writes synchronously, so the store is empty before the
								// nudge selection is written below.
								editor.commit();
								((ObtaRexApplication) AdvancedSettingsActivity.this.getApplication()).setFactorySettings(true);
								dialog.dismiss();

								List<Nudges> pre = DefaultNudges.getInstance(AdvancedSettingsActivity.this).getPredefinedNudges();
								final String Key = getString(R.string.Settings_selected_sound_key);
								final StringBuilder fileNames = new StringBuilder();
								// Builds the indices of all predefined nudges; for example, three
								// nudges give "0,1,2", which NudgeSelectPreference shows as "3
								// sound(s)".
								for (int i = 0; i < pre.size(); i++) {
									if (fileNames.length() > 0)
										fileNames.append(",");
									fileNames.append(i);
								}
								PreferenceManager.getDefaultSharedPreferences(AdvancedSettingsActivity.this).edit()
										.putString(Key, fileNames.toString()).commit();
								// Finishing and starting a fresh instance inflates the preferences
								// again, so the rows show the cleared and default values.
								AdvancedSettingsActivity.this.finish();
								AdvancedSettingsActivity.this.startActivity(new Intent(AdvancedSettingsActivity.this,
										AdvancedSettingsActivity.class));
							}
						});

				Dialog dialog = customBuilder.create();
				dialog.show();
				b = true;
			}
		}

		return b;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this activity.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three handled items; any other item gets the super result.
		boolean ret = true;
		int id = item.getItemId();

		if (id == R.id.History) {
			Intent i = new Intent(this, HistoryActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		} else if (id == R.id.Help) {
			Intent i = new Intent(this, Help.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		} else if (id == R.id.Monitor) {
			// The class is resolved by name through Global, and REORDER_TO_FRONT brings an
			// existing instance forward instead of stacking a new one.
			Intent i = new Intent(this, Global.getActivityClass("MainSession"));
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled nudge recording redraws the list, so custom rows bind again and refresh
		// their text.
		if(resultCode == RESULT_CANCELED && requestCode == ObtaRexApplication.NudgeRec_res)
		{
			getListView().invalidateViews();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onContentChanged() {
		Logging.v("onContentChanged", "onContentChanged");
		super.onContentChanged();
	}
	
}
