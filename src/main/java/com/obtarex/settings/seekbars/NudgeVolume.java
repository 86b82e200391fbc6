/*
 * Maps a float volume from 1.0 to 10.0 onto bar positions 0 to 90, one position per tenth, through
 * the onInit and onUpdate hooks of SeekBarPreference.
 */
package com.obtarex.settings.seekbars;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtarex.settings.SeekBarPreference;

public class NudgeVolume extends SeekBarPreference
{    
    public static final int DEFAULT_MAX_VALUE = 100;
    public static final int DEFAULT_MIN_VALUE = 10;
    public static final int DEFAULT_VALUE = 3;

    
    public NudgeVolume(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    
    public NudgeVolume(Context context)
    {
        super(context);
    }

    
    public NudgeVolume(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    protected void onInit(SeekBar sb, TextView tv)
    {    
        // The position is tenths minus 10. A stored 1.0 is position 0 and 10.0 is position 90;
        // with nothing stored, the default 3 is position 20.
        sb.setProgress((int)(this.getPersistedFloat(DEFAULT_VALUE) * 10 - 10));
        sb.setMax(90);
    }
    
    @Override
    protected void onUpdate(int newValue)
    {
        // Undoes the offset: position 45 becomes 55 tenths, shown as "5.5" and stored as 5.5f,
        // with the division done in double and then narrowed to float.
        newValue += 10;
        this.setValueToShow(new StringBuilder().append(newValue / 10.0).toString());
        this.persistFloat((float)(newValue / 10.0));
    }
}
