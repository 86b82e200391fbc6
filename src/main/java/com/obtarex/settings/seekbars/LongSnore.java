/*
 * Keeps a float setting in tenths, where positions up to 40 mean up to 4.0. Its minimum is scaled
 * from another stored float and kept in a static field that all instances share, then copied into
 * the instance's min. Values move as in the other tenths bars: setProgress converts and persists,
 * onBindView fills the bar and text, an anonymous listener clamps and shows drag positions, and
 * releasing the bar commits the shown float. The preferences listener is added on each bind and
 * removed in onPrepareForRemoval.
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

/**
 * Tenths-based seek bar whose lower bound follows the "Shortest Snore" preference. The bound is
 * read when the bar is bound and again whenever that key changes.
 */
public class LongSnore extends Preference implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final int DEFAULT_MAX_VALUE = 40;
    /**
     * Static and not final, so every constructor and every change of "Shortest Snore" overwrites
     * it for all instances, and the latest read wins.
     */
    public static int DEFAULT_MIN_VALUE;
    public static final int DEFAULT_VALUE = 30;
    public static final float DEFAULT_REAL_VALUE = 3.0f;
    private SeekBar barControl = null;
    private TextView valueControl = null;
    private int progressValue = 0;

    private int min;
    private int max = DEFAULT_MAX_VALUE;

    
    public LongSnore(Context context) {
        super(context, null);

        try
        {
        	SharedPreferences prefs = this.getSharedPreferences();
        	// A stored 0.5 gives (int)(10 * 0.5) = 5 tenths, and a missing key gives 2; any
        	// exception while reading falls back to ShortestSnore's minimum, which is also 2.
        	DEFAULT_MIN_VALUE = (int) (10*prefs.getFloat("Shortest Snore", 0.2f));
        }
        catch(Exception e)
        {
        	DEFAULT_MIN_VALUE= ShortestSnore.DEFAULT_MIN_VALUE;
        }
        
        min = DEFAULT_MIN_VALUE;
        
        initView();
    }

    public LongSnore(Context context, AttributeSet attrs) {
        super(context, attrs);
        

        try
        {
        	SharedPreferences prefs = this.getSharedPreferences();
        	// Same read and fallback as the one-argument constructor.
        	DEFAULT_MIN_VALUE = (int) (10*prefs.getFloat("Shortest Snore", 0.2f));
        }
        catch(Exception e)
        {
        	DEFAULT_MIN_VALUE= ShortestSnore.DEFAULT_MIN_VALUE;
        }
        
        min = DEFAULT_MIN_VALUE;
        
        initView();
    }

    

    private float shownValue;

    private void initView() {

        this.setLayoutResource(R.layout.custom_seek_bar);
         // Placeholder only; onBindView replaces it with progressValue / 10.
         shownValue = 4;
        this.setMax(DEFAULT_MAX_VALUE);
        
    }
    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        
           return DEFAULT_REAL_VALUE;
   }


    @Override
    protected void onSetInitialValue(boolean restorePersistedValue,
            Object defaultValue) {
        // The defaultValue argument is not used; without a restore the value is
        // DEFAULT_REAL_VALUE, 3.0, which becomes position 30.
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
        
        this.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The constructors run before the preferences are attached, so the bound is read here.
        onSharedPreferenceChanged(getSharedPreferences(), "Shortest Snore");
        
        valueControl = (TextView) view.findViewById(R.id.Text_Box_seek);
        barControl = (SeekBar) view.findViewById(R.id.change_seekbar);

        
        
        barControl.setMax(this.max);    
        barControl.setProgress(this.progressValue);
        // Each bind installs a new anonymous listener in place of the previous one; it reads min
        // and writes progressValue and shownValue on this instance.
        barControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            
            @Override
          public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch)
          {
            int oldValue = barControl.getProgress();
                
            if (!callChangeListener(oldValue)) {
                return;
            }
            
            
            // With min 5, dragging to 3 shows 0.5 while the bar itself stays at 3.
            if(newValue >= min)
                progressValue = oldValue;
            else
                progressValue = min;
            
            shownValue = progressValue / 10.0f;
            valueControl.setText(new StringBuilder().append(shownValue).toString());
          }

          public void onStartTrackingTouch(SeekBar seek)
          {
          }

          public void onStopTrackingTouch(SeekBar seek)
          {
              // Commits the displayed float synchronously once the drag ends.
              updatePreference(shownValue);
          }
            
        });
        
        shownValue = this.progressValue / 10.0f;
        valueControl.setText(new StringBuilder().append(shownValue).toString());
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
        // Tenths: 3.0 gives 30. The float product is exact for every tenth, so 0.7 gives 7.
        this.progressValue = (int)(10f * v);
        persistFloat(v);
        notifyChanged();
  }

    // The shortest snore setting sets the lower bound of this bar.
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Other keys are ignored. A new bound does not move the current value or the bar; it only
        // affects later drag events.
        if("Shortest Snore".equals(key))
    {
    // Scaling and then truncating means 0.25 gives 2, not 3.
    DEFAULT_MIN_VALUE = (int) (10*sharedPreferences.getFloat(key, 0.2f));
    min=DEFAULT_MIN_VALUE;
    }



    
    }
    
    @Override
    protected void onPrepareForRemoval()
    {
        // Removed before the base cleanup so that change events no longer reach this preference
        // once it leaves the list.
        this.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPrepareForRemoval();
    }

}
