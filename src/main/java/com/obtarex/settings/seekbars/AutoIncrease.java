/*
 * Shows a stored float setting on a seek bar in tenths, where positions 10 to 100 stand for 1.0 to
 * 10.0, and echoes the value in a text box. onSetInitialValue reads the float once, and
 * setProgress turns it into an integer position and persists it. onBindView later pushes that
 * position into the bar and the text. While the bar is dragged, onProgressChanged clamps and
 * displays the position, and only onStopTrackingTouch writes the displayed float back under the
 * preference key.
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

public class AutoIncrease extends Preference implements SeekBar.OnSeekBarChangeListener {

	public static final int DEFAULT_MAX_VALUE = 100;
	public static final int DEFAULT_MIN_VALUE = 10;
	public static final int DEFAULT_VALUE = 10;
	public static final float DEFAULT_REAL_VALUE = 1.0f;
	private SeekBar barControl = null;
	private TextView valueControl = null;
	/**
	 * Position in tenths of the stored float, so 25 stands for 2.5.
	 */
	private int progressValue = 0;

	private int min = DEFAULT_MIN_VALUE;
	private int max = DEFAULT_MAX_VALUE;


	public AutoIncrease(Context context) {
		super(context, null);
		initView();
	}

	public AutoIncrease(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		
           return DEFAULT_REAL_VALUE;
   }

	/**
	 * Last float put in the text box; releasing the bar persists this value rather than
	 * progressValue.
	 */
	private float shownValue;

	private void initView() {

		this.setLayoutResource(R.layout.custom_seek_bar);
		   shownValue = DEFAULT_VALUE;
		// Sets only the max field, because the bar does not exist until onBindView copies the
		// field into it.
		this.setMax(DEFAULT_MAX_VALUE);
		
	}


	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		// The defaultValue argument is not used; without a restore the value is
		// DEFAULT_REAL_VALUE, and setProgress persists whichever value it gets.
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
		
		shownValue = this.progressValue / 10.0f;
		valueControl.setText(new StringBuilder().append(shownValue).toString());
	}
	
	@Override
	  public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch)
	  {
		int oldValue = this.barControl.getProgress();
			
		// A listener that returns false leaves the stored position and text as they were; it
		// receives the bar's int progress, not the float.
		if (!this.callChangeListener(oldValue)) {
			return;
		}
		
		
		// Positions below min are not pushed back on the bar; only the stored position and the
		// text use min, so position 4 shows 1.0.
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
		  // Storage is written once per drag, when it ends, using a synchronous commit.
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
	    // Tenths: 2.5 gives 25. The float product is exact for every tenth, so 0.7 gives 7.
	    this.progressValue = (int)(10f * v);
	    // notifyChanged asks the preference list to redraw this item, which rebinds the bar and
	    // text.
	    persistFloat(v);
    notifyChanged();
  }

}
