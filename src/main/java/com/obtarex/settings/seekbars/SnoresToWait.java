/*
 * Stores a whole-number count as a float on a bar of 20 positions, one per unit, and clamps
 * positions under 1. setProgress truncates and persists the stored float, and onBindView loads the
 * count into the bar and text. onProgressChanged clamps and shows the count while dragging, and
 * onStopTrackingTouch writes it back as a float.
 */
package com.obtarex.settings.seekbars;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanneren.qs.R;

public class SnoresToWait extends Preference implements SeekBar.OnSeekBarChangeListener {

	public static final int DEFAULT_MAX_VALUE = 20;
	public static final int DEFAULT_MIN_VALUE = 1;
	public static final int DEFAULT_VALUE = 4;
	/**
	 * Position 4, since positions here are whole units rather than tenths.
	 */
	public static final float DEFAULT_REAL_VALUE = 4.0f;
	private SeekBar barControl = null;
	private TextView valueControl = null;
	private int progressValue = 0;

	private int min = DEFAULT_MIN_VALUE;
	private int max = DEFAULT_MAX_VALUE;


	public SnoresToWait(Context context) {
		super(context, null);
		initView();
	}

	public SnoresToWait(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		
           return DEFAULT_REAL_VALUE;
   }

	private void initView() {

		this.setLayoutResource(R.layout.custom_seek_bar);
		
		this.setMax(DEFAULT_MAX_VALUE);
		
	}


	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		float DefValue = DEFAULT_REAL_VALUE;
		  if (restorePersistedValue)
		  {
			  DefValue = this.getPersistedFloat(
					  DEFAULT_REAL_VALUE);

		  }

		this.setProgress(DefValue);
	}


	@Override
	protected void onBindView(View view) {

		super.onBindView(view);
		
		valueControl = (TextView) view.findViewById(R.id.Text_Box_seek);
		barControl = (SeekBar) view.findViewById(R.id.change_seekbar);

		
		
		barControl.setMax(this.max);	
		barControl.setProgress(this.progressValue);
		barControl.setOnSeekBarChangeListener(this);
		


		// The text shows the bare integer, so 4 reads "4" rather than "4.0".
		valueControl.setText(new StringBuilder().append(this.progressValue).toString());
		
		this.notifyChanged();
	}
	
	@Override
	  public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch)
	  {
		// Unlike the tenths bars, both the listener and the clamp use the position the bar passes
		// in.
		if (!this.callChangeListener(newValue)) {
			return;
		}
		
		
		// Position 0 shows and stores 1 without moving the bar.
		if(newValue >= this.min)
			this.progressValue = newValue;
		else
			this.progressValue = this.min;
		
		// Prints each accepted position to standard output.
		System.out.println(this.progressValue);
		valueControl.setText(new StringBuilder().append(this.progressValue).toString());
	  }

	  public void onStartTrackingTouch(SeekBar seek)
	  {
	  }

	  public void onStopTrackingTouch(SeekBar seek)
	  {
		  // The int is widened, so 7 is stored as 7.0f.
		  this.updatePreference(this.progressValue);
	  }

	private void updatePreference(float newValue) {
		SharedPreferences.Editor editor = getEditor();
		editor.putFloat(getKey(), newValue);
		editor.commit();
	}

	
	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
	

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}
	
	public int getProgress() {
		return progressValue;
	}

	public void setProgress(float v) {
	    // Truncates toward zero: 4.9 gives position 4, while 4.9 itself is persisted.
	    this.progressValue = (int)v;
	    persistFloat(v);
    notifyChanged();
  }

}
