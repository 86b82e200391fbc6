/*
 * Holds a float setting in tenths on a bar of 10 positions, meaning up to 1.0, and clamps
 * positions under 2 (0.2). setProgress converts and persists the float, onBindView loads it into
 * the bar and text, and dragging shows and clamps it. The value is written back under the
 * preference key when the drag ends.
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

public class ShortestSnore extends Preference implements SeekBar.OnSeekBarChangeListener {

	public static final int DEFAULT_MAX_VALUE = 10;
	public static final int DEFAULT_MIN_VALUE = 2;
	/**
	 * Times ten this is 0.003, which truncates to position 0, so with nothing stored the text
	 * reads "0.0" until the bar is dragged.
	 */
	public static final float DEFAULT_REAL_VALUE =0.0003f;

	private SeekBar barControl = null;
	private TextView valueControl = null;
	private int progressValue = 0;

	private int min = DEFAULT_MIN_VALUE;
	private int max = DEFAULT_MAX_VALUE;


	public ShortestSnore(Context context) {
		super(context, null);
		initView();
	}

	public ShortestSnore(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private float shownValue;

	private void initView() {

		this.setLayoutResource(R.layout.custom_seek_bar);
		   // Placeholder only; onBindView replaces it with progressValue / 10.
		   shownValue = 1.0f;
		this.setMax(DEFAULT_MAX_VALUE);
		
	}


	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		// The defaultValue argument is not used; both paths start from DEFAULT_REAL_VALUE.
		float DefValue = DEFAULT_REAL_VALUE;
		  if (restorePersistedValue)
		  {
			  DefValue = this.getPersistedFloat(
					  DEFAULT_REAL_VALUE);

		  }

		this.setProgress(DefValue);
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		
           return DEFAULT_REAL_VALUE;
   }

	@Override
	protected void onBindView(View view) {

		super.onBindView(view);
		
		valueControl = (TextView) view.findViewById(R.id.Text_Box_seek);
		barControl = (SeekBar) view.findViewById(R.id.change_seekbar);

		
		
		barControl.setMax(this.max);	
		barControl.setProgress(this.progressValue);
		barControl.setOnSeekBarChangeListener(this);
		
		shownValue = this.progressValue / 10.0f;
		valueControl.setText(new StringBuilder().append(shownValue).toString());
	}
	
	@Override
	  public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch)
	  {
		int oldValue = this.barControl.getProgress();
			
		// A false return keeps the previous position and text; the listener gets the bar's int
		// progress.
		if (!this.callChangeListener(oldValue)) {
			return;
		}
		
		
		// Positions under min show as min without moving the bar, so position 1 shows 0.2.
		if(newValue >= this.min)
			this.progressValue = oldValue;
		else
			this.progressValue = this.min;
		
		shownValue = this.progressValue / 10.0f;
		valueControl.setText(new StringBuilder().append(shownValue).toString());
	  }

	  public void onStartTrackingTouch(SeekBar seek)
	  {
	  }

	  public void onStopTrackingTouch(SeekBar seek)
	  {
		  // Stores the float on display at release, committed synchronously.
		  this.updatePreference(shownValue);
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
	    // Tenths: 0.5 gives 5. The float product is exact for every tenth, so 0.7 gives 7.
	    this.progressValue = (int)(10f * v);
	    // notifyChanged asks the list to redraw this item, which rebinds the bar and text.
	    persistFloat(v);
    notifyChanged();
  }

}
