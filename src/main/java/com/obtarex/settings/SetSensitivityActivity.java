/*
 * A landscape screen for choosing sensitivity with a seek bar while a live gauge shows the audio
 * level. The stored float is read on create and multiplied by ten to give the bar's progress. Each
 * progress change swaps the gauge background and updates the label, but the value is saved only
 * when the user releases the bar. A Recorder is started in onResume and given to the gauge, and
 * stopped in onPause.
 */
package com.obtarex.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotia.lorrizo.session_handling.Recorder;
import com.lanneren.qs.R;
import com.obtarex.buttons.BackMenuLayout;
import com.obtarex.gauge.GaugeView;

import java.io.IOException;

public class SetSensitivityActivity extends Activity implements SeekBar.OnSeekBarChangeListener{

	SeekBar sensitivityBar;
	TextView valueText;
	GaugeView gauge;
	Resources res;
	/**
	 * Holds progress divided by ten; onProgressChanged sets it and updatePreference saves it.
	 */
	float seekValue;
	SharedPreferences prefs;
	private Recorder extAudioRecorder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.sensitivity_settings);
			BackMenuLayout menuLayout = (BackMenuLayout) findViewById(R.id.back_menu);
			
			menuLayout.init(this,true,false);
			
		sensitivityBar = (SeekBar) findViewById(R.id.change_seekbar);
		valueText = (TextView) findViewById(R.id.sense_Text_value);
		gauge = (GaugeView) findViewById(R.id.uvMeter);
		sensitivityBar.setOnSeekBarChangeListener(this);
		
		res = getResources(); 
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Falls back to 1.2 when the key has never been saved.
		seekValue = prefs.getFloat(res.getString(R.string.Settings_sensitivity_key), (float) 1.2);
		valueText.setText(new StringBuilder((String.valueOf(seekValue))).toString());
		// The value times ten is truncated to an int; for example, 1.2 gives progress 12.
		sensitivityBar.setProgress((((int)(seekValue*10.0f))));
		// Created once per activity; onResume starts it and onPause stops it.
		extAudioRecorder = new Recorder();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		extAudioRecorder.stop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Any start failure is only printed, and the gauge still receives the recorder.
			extAudioRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) { 
			e.printStackTrace();
		}
		gauge.setRecorder(extAudioRecorder);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		seekBar.setProgress(progress);
		
		// Adding 4 before dividing groups progress into steps of ten; for example, progress 6 to
		// 15 gives gauge_1 and 16 to 25 gives gauge_2. Values that give 0 or above 9 match no case
		// and leave the background unchanged.
		int gaugepic = (progress + 4) / 10;

		switch (gaugepic) {
		case 1:
			gauge.setBackgroundDrawable(res.getDrawable(R.drawable.gauge_1));
			break;
		case 2:
			gauge.setBackgroundDrawable(res.getDrawable(R.drawable.gauge_2));
			break;
		case 3:
			gauge.setBackgroundDrawable(res.getDrawable(R.drawable.gauge_3));
			break;
		case 4:
			gauge.setBackgroundDrawable(res.getDrawable(R.drawable.gauge_4));
			break;
		case 5:
			gauge.setBackgroundDrawable(res.getDrawable(R.drawable.gauge_5));
			break;
		case 6:
			gauge.setBackgroundDrawable(res.getDrawable(R.drawable.gauge_6));
			break;
		case 7:
			gauge.setBackgroundDrawable(res.getDrawable(R.drawable.gauge_7));
			break;
		case 8:
			gauge.setBackgroundDrawable(res.getDrawable(R.drawable.gauge_8));
			break;
		case 9: 
			gauge.setBackgroundDrawable(res.getDrawable(R.drawable.gauge_9));
			break;
		}
		
		// For example, progress 7 gives 0.7.
		seekValue = (float) (progress/10.0);
		// Below progress 2 the label shows 0.2, while seekValue keeps the lower value until it is
		// saved.
		if(progress < 2)
			valueText.setText("0.2");
		else 
			valueText.setText(new StringBuilder((String.valueOf(seekValue))).toString());
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves the current seekValue; the progress passed in is not read inside updatePreference.
		updatePreference(sensitivityBar.getProgress());
	}

	private void updatePreference(int newValue) {
		SharedPreferences.Editor editor = prefs.edit();
		// Raises the saved value to at least 0.2; for example, progress 1 gives 0.1, which is
		// stored as 0.2.
		if(seekValue<0.2)
			seekValue = (float) 0.2;
		editor.putFloat(res.getString(R.string.Settings_sensitivity_key), seekValue);
		editor.commit();
	}
}
