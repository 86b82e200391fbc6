/*
 * Stores a float in whole units from 0 to 3600, default 30, on a bar with one position per unit.
 * setProgress truncates and persists the float, and onBindView loads the bar and text.
 * onProgressChanged clamps and shows drag positions, and onStopTrackingTouch writes the shown
 * float back under the preference key.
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

public class WaitAfterNudge extends Preference implements SeekBar.OnSeekBarChangeListener {

	public static final int DEFAULT_MAX_VALUE = 3600;
	public static final int DEFAULT_MIN_VALUE = 0;
	public static final int DEFAULT_VALUE = 30;
	private SeekBar barControl = null;
	private TextView valueControl = null;
	private int progressValue = 0;

	private int min = DEFAULT_MIN_VALUE;
	private int max = DEFAULT_MAX_VALUE;

	/**
	 * Becomes position 30 through setProgress when nothing is restored.
	 */
	public static final float DEFAULT_REAL_VALUE = 30.0f;

	public WaitAfterNudge(Context context) {
		super(context, null);
		initView();
	}

	public WaitAfterNudge(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}


	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		
           return DEFAULT_REAL_VALUE;
   }

	/**
	 * Last value put in the text box; this float, not progressValue, is what releasing the bar
	 * stores.
	 */
	private float shownValue;

	private void initView() {

		this.setLayoutResource(R.layout.custom_seek_bar);

		// Sets only the max field; onBindView copies it into the bar.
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
	protected void onBindView(View view) {

		super.onBindView(view);
		
		valueControl = (TextView) view.findViewById(R.id.Text_Box_seek);
		barControl = (SeekBar) view.findViewById(R.id.change_seekbar);
		barControl.setMax(this.max);	
		barControl.setProgress(this.progressValue);
		barControl.setOnSeekBarChangeListener(this);
		

		

		// shownValue is a float, so progress 30 shows as "30.0".
		shownValue = this.progressValue;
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
		
		
		// With min 10, for instance, position 4 would show 10.0 while the bar stays at 4.
		if(newValue >= this.min)
			this.progressValue = oldValue;
		else
			this.progressValue = this.min;
			
		shownValue = this.progressValue;
		valueControl.setText(new StringBuilder().append(shownValue).toString());
	  }

	  @Override
	public void onStartTrackingTouch(SeekBar seek)
	  {
	  }

	  @Override
	public void onStopTrackingTouch(SeekBar seek)
	  {
		  // Commits the displayed float synchronously once the drag ends.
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
	    // Truncates: a stored 30.7 gives position 30 while persistFloat keeps 30.7 itself, so the
	    // text shows 30.0.
	    this.progressValue = (int)v;
	    persistFloat(v);
    notifyChanged();
  }

}
