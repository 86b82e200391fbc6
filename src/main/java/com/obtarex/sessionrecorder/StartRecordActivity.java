/*
 * Shows a dialog with a delay wheel from 00 to 59, where 00 is labelled "Now", beside a fixed
 * wheel holding a single unit label. Both labels are localized for Japanese. A shared listener
 * keeps the two radio buttons opposite to each other.
 */
package com.obtarex.sessionrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lanneren.qs.R;
import com.obtarex.kankan.wheel.widget.WheelView;
import com.obtarex.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import com.obtarex.kankan.wheel.widget.adapters.NumericWheelAdapter;

import java.util.Locale;

public class StartRecordActivity extends Activity implements View.OnClickListener {
	

	
	/**
	 * Listeners are detached before setChecked so the changes don't call back into this method. A
	 * change from otherButton is inverted first: checking otherButton gives false, so graphOnly is
	 * unchecked and otherButton stays checked.
	 */
	private CompoundButton.OnCheckedChangeListener radioGroupThingy = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			graphOnly.setOnCheckedChangeListener(null);
			otherButton.setOnCheckedChangeListener(null);
			if(buttonView == otherButton) {
				isChecked = ! isChecked;
			}
			graphOnly.setChecked(isChecked);
			otherButton.setChecked(! isChecked);
			graphOnly.setOnCheckedChangeListener(this);
			otherButton.setOnCheckedChangeListener(this);
		}
	};
	
	private RadioButton graphOnly;
	private RadioButton otherButton;
	private WheelView delayWheel;
	private WheelView messageWheel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_monitor_time);
		delayWheel = (WheelView)this.findViewById(R.id.delayWheel);
		// The "%02d" format yields "00" to "59", and the entry "00" is replaced with the localized
		// word for now.
		NumericWheelAdapter nwAdapter = new NumericWheelAdapter(this, 0,59, "%02d"){
			@Override
			public CharSequence getItemText(int index) {
				String s = (String)super.getItemText(index);
				if((s != null) && s.equals("00")) {
					return localizedLabel("now");
				}
				return s;
			}
		};
		delayWheel.setViewAdapter(nwAdapter);
		messageWheel = (WheelView)this.findViewById(R.id.messageWheel);
		String[] s = {"Minutes"};
		s[0] = localizedLabel("minutes");
		messageWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, s));
		// the unit wheel is fixed and ignores touches
		messageWheel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				// Consuming every touch keeps the single-entry unit wheel from scrolling.
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * With a Japanese default locale it returns Japanese labels padded with spaces; any key other
	 * than "now" returns the minutes label.
	 */
	protected String localizedLabel(String string) {
		Locale loc = Locale.getDefault();
		if(loc.getLanguage().equals("ja")){
			if(string.equals("now")){
				return "今   ";
			} else {
				return "分      ";
			}
		} else {
			if(string.equals("now")){
				return "Now";
			} else {
				return "Minutes";
			}
		}	
	}
}
