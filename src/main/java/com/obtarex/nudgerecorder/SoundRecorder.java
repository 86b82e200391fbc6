/*
 * One button toggles recording: a null recorder means idle, a non-null one means recording.
 * Starting needs a non-empty trimmed name, creates the nudges folder if needed and records the
 * microphone into a file named after it. Stopping finalises the file and hands its name back to
 * the caller, and an activity destroyed mid-recording deletes its partial file.
 */
package com.obtarex.nudgerecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanneren.qs.R;
import com.obtarex.ObtaRexApplication;
import com.obtarex.buttons.BackMenuLayout;
import com.obtarex.settings.nudgeSelect.SelectNudge;
import com.obtarex.util.Logging;

import java.io.File;

/**
 * Records a named nudge from the microphone as AMR into <name>.amr in the nudges folder that
 * SelectNudge lists. Stopping returns RESULT_OK with the file name under SelectNudge.FILE_NAME;
 * Back returns RESULT_CANCELED.
 */
public class SoundRecorder extends Activity
{
	private static final String TAG = "SoundRecorder";
	/**
	 * Non-null exactly while recording; the button and onDestroy both branch on it.
	 */
	MediaRecorder recorder;
	/**
	 * The file being written; it is kept after start so that stop can return its name and
	 * onDestroy can delete it.
	 */
	File file;
	EditText nameText;
	Button recordButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.sound_recorder);

		BackMenuLayout backmenu = (BackMenuLayout) findViewById(R.id.back_menu);
		backmenu.init(this, true, false);

		nameText = (EditText) findViewById(R.id.nudge_name);
		recordButton = (Button) findViewById(R.id.record);
		// The first tap starts recording, the second stops it and returns.
		recordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (recorder == null)
					startRecording();
				else
					stopRecording();
			}
		});
	}

	private void startRecording()
	{
		String name = nameText.getText().toString().trim();
		// SelectNudge shows a recording by its name, so an empty one is refused.
		if (name.length() == 0)
		{
			Toast.makeText(this, R.string.Recorder_no_name, Toast.LENGTH_SHORT).show();
			return;
		}
		File dir = ObtaRexApplication.getNudgesDir();
		// mkdirs does nothing when the folder already exists, and its result is not checked.
		dir.mkdirs();
		file = new File(dir, name + ".amr");

		// The setters keep the order MediaRecorder requires: source, then format, then encoder,
		// then output file, all before prepare.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		try
		{
			recorder.prepare();
			recorder.start();
		}
		catch (Exception e)
		{
			// On failure the recorder is released and reset to null so the next tap tries again;
			// the name field and the button text stay as they were.
			Logging.e(TAG, "recording failed", e);
			recorder.release();
			recorder = null;
			return;
		}
		// The name is locked while recording so it keeps matching the file being written.
		nameText.setEnabled(false);
		recordButton.setText(R.string.Recorder_stop);
	}

	private void stopRecording()
	{
		// stop finalises the file and release frees the microphone; recorder is then null again.
		recorder.stop();
		recorder.release();
		recorder = null;
		// Only the file name, such as Wake.amr, is returned, not the path.
		setResult(RESULT_OK, new Intent().putExtra(SelectNudge.FILE_NAME, file.getName()));
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// Leaving while still recording keeps no half-recorded file.
		if (recorder != null)
		{
			recorder.release();
			recorder = null;
			file.delete();
		}
		super.onDestroy();
	}
}
