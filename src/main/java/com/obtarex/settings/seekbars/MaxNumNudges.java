/*
 * Maps a nudge-count setting onto a bar of 100 positions through the onInit and onUpdate hooks of
 * SeekBarPreference, where position p means p + 1 nudges.
 */
package com.obtarex.settings.seekbars;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanneren.qs.R;
import com.obtarex.settings.SeekBarPreference;

public class MaxNumNudges extends SeekBarPreference {

	public static final int DEFAULT_MAX_VALUE = 100;
	public static final int DEFAULT_MIN_VALUE = 1;
	public static final int DEFAULT_VALUE = 50;
	


	public MaxNumNudges(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MaxNumNudges(Context context) {
		super(context, null);
	}
	
  @Override
  protected void onInit(SeekBar sb, TextView tv)
  {    
    // A stored 50, which is also the fallback when nothing is stored, gives position 49.
    sb.setProgress((int)(this.getPersistedFloat(DEFAULT_VALUE) - 1));
    sb.setMax(99);
  }
  
  // The top position of the bar stands for an unlimited number of nudges.
  @Override
  protected void onUpdate(int newValue)
  {
    // Position 0 becomes 1 nudge and 49 becomes 50; within 0 to 99, only 99 reaches 100 and takes
    // the unlimited branch.
    newValue++;
    this.setValueToShow(newValue >= 100 ? this.getContext().getString(R.string.unlimited) : new StringBuilder().append(newValue).toString());
    // Unlimited is stored as Integer.MAX_VALUE converted to float.
    this.persistFloat(newValue >= 100 ? Integer.MAX_VALUE : newValue);
  }

}
