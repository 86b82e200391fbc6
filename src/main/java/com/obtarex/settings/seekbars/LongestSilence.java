/*
 * Holds a float setting in tenths on a bar of 100 positions, meaning up to 10.0, and clamps
 * positions under 30 (3.0). setProgress turns the stored float into a position and persists it,
 * and onBindView loads that position into the bar and text. onProgressChanged clamps and shows
 * drag positions, and onStopTrackingTouch writes the shown float back under the preference key.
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

public class LongestSilence extends Preference implements SeekBar.OnSeekBarChangeListener
{
    public static final int DEFAULT_MAX_VALUE = 100;
    public static final int DEFAULT_MIN_VALUE = 30;
    /**
     * Returned as the default by onGetDefaultValue, but onSetInitialValue does not read its
     * argument.
     */
    public static final int DEFAULT_VALUE = 6;
    private SeekBar barControl = null;
    private TextView valueControl = null;
    /**
     * Position in tenths; 45 stands for 4.5.
     */
    private int progressValue = 0;

    private int min = DEFAULT_MIN_VALUE;
    private int max = DEFAULT_MAX_VALUE;


    public LongestSilence(Context context)
    {
        super(context,null);
        initView();
    }

    public LongestSilence(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        
           return DEFAULT_VALUE;
   }

    private float shownValue;

    private void initView()
    {
        this.setLayoutResource(R.layout.custom_seek_bar);

           // Placeholder only; onBindView replaces it with progressValue / 10.
           shownValue = 10.0f;
        this.setMax(DEFAULT_MAX_VALUE);
        
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue,
            Object defaultValue)
    {

          // Without a restore, or with nothing stored, the value is 0, which gives position 0 and
          // the text "0.0" until the bar is dragged.
          float DefValue = 0f;
          if (restorePersistedValue)
          {
              DefValue = this.getPersistedFloat(0f);
          }

        this.setProgress(DefValue);
    }

    @Override
    protected void onBindView(View view)
    {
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
            
        // A false return from the change listener keeps the old position and text.
        if (!this.callChangeListener(oldValue))
        {
            return;
        }
        
        // Positions under min are shown as min without moving the bar, so position 12 shows 3.0.
        if(newValue >= this.min)
        {
            this.progressValue = oldValue;
        }
        else
        {
            this.progressValue = this.min;
        }
        
        shownValue = this.progressValue / 10.0f;
        valueControl.setText(new StringBuilder().append(shownValue).toString());
      }

      public void onStartTrackingTouch(SeekBar seek)
      {
      }

      public void onStopTrackingTouch(SeekBar seek)
      {
          // The float shown at release is what gets stored, with a synchronous commit.
          this.updatePreference(shownValue);
      }

    private void updatePreference(float newValue)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat(getKey(), newValue);
        editor.commit();
    }

    
    public int getMax()
    {
        return max;
    }

    public void setMax(int max)
    {
        this.max = max;
    }
    

    public int getMin()
    {
        return min;
    }

    public void setMin(int min)
    {
        this.min = min;
    }
    
    public int getProgress()
    {
        return progressValue;
    }

    public void setProgress(float v)
    {
        // 4.5 gives position 45; persistFloat then stores the exact float given.
        this.progressValue = (int)(10.0f * v);
        persistFloat(v);
        notifyChanged();
  }

}
