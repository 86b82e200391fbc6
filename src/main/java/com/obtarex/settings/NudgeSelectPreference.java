/*
 * A preference row with its own layout that shows how many sounds are selected. It counts the
 * comma-separated entries of its persisted string on each bind and on notifyChanged.
 */
package com.obtarex.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanneren.qs.R;

/**
 * A Preference which shows number of selected nudges
 * 
 */
public class NudgeSelectPreference extends Preference {

	private TextView myTextView;

	@Override
	protected void onPrepareForRemoval() {
		super.onPrepareForRemoval();
	}
	public NudgeSelectPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.custom_nudge_change);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		myTextView = (TextView) view.findViewById(R.id.Change_Nudge_name);
		if (myTextView != null) {
			// The fallback "0" is a single entry, so an unset preference shows "1 sound(s)".
			myTextView.setText(soundCountText((this.getPersistedString("0"))));
		}
	}
	@Override
	protected void notifyChanged() {
		if (myTextView != null)
			myTextView.setText(soundCountText((this.getPersistedString("0"))));
		super.notifyChanged();
	}
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is turned into label text here rather than passed on as the raw index
		// list.
		return soundCountText(a.getString(index));
	}
	public String soundCountText(String val) {
		// String.split drops trailing empty entries; for example, "0,1,2" gives 3 and "0,1," gives
		// 2.
		return new StringBuilder((String.valueOf(val.split(",").length)) + " sound(s)").toString();
	}
}
