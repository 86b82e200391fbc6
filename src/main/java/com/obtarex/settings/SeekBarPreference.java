/*
 * An abstract preference that inflates a seek bar row and hands the bar and its label to
 * subclasses through onInit once the view is created. Progress changes go through the preference's
 * change listener, and accepted values reach onUpdate. When the user lets go of the bar, the value
 * is checked again and notifyChanged refreshes the row. Subclasses decide what a progress means
 * and what setValueToShow displays.
 */
package com.obtarex.settings;

import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanneren.qs.R;

public abstract class SeekBarPreference extends Preference {
	private SeekBar mSeekBar;
	private TextView mSeekText;
	private View thisPreferenceView;

	public SeekBarPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.custom_seek_bar);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.custom_seek_bar);
	}

	public SeekBarPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.custom_seek_bar);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The fields are set again each time a view is created, so they refer to the newest row.
		thisPreferenceView = super.onCreateView(parent);

		mSeekText = (TextView) thisPreferenceView
				.findViewById(R.id.Text_Box_seek);
		mSeekBar = (SeekBar) thisPreferenceView
				.findViewById(R.id.change_seekbar);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// The Handler belongs to the thread that builds the view, so updates are posted to run
			// after the current touch event finishes.
			Handler handler = new Handler();

			@Override
			public void onProgressChanged(SeekBar seekBar, final int progress,
					boolean fromUser) {
				// fromUser is ignored, so progress set in code, for example in onInit, also
				// reaches onUpdate.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (callChangeListener(progress))
							onUpdate(progress);
					}
				});
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// The listener is asked on release and again when the posted runnable runs, so a
				// value rejected at either point is neither applied nor announced.
				if (callChangeListener(seekBar.getProgress())) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if(SeekBarPreference.this.callChangeListener(seekBar.getProgress())){
								SeekBarPreference.this.onUpdate(seekBar.getProgress());
								SeekBarPreference.this.notifyChanged();
							}
						}
					});
				}
			}
		});

		// Called after the listener is attached, so any setProgress done by the subclass here
		// triggers onUpdate as well.
		onInit(mSeekBar, mSeekText);

		return thisPreferenceView;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
	}

	protected abstract void onInit(SeekBar seek, TextView text);

	protected abstract void onUpdate(int progress);

	/**
	 * Works only after onCreateView has set mSeekText.
	 */
	public void setValueToShow(String value) {
		mSeekText.setText(value);
	}
}
