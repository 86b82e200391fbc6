/*
 * A preference row with a fully custom layout that shows its own stored float, falling back to
 * 2.4, and draws its summary in black. It registers as a shared-preference listener on every bind
 * and unregisters before removal. It refreshes the value on notifyChanged and on changes to the
 * "Sensitivity" key.
 */
package com.obtarex.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanneren.qs.R;

public class SUSensePreference extends Preference implements SharedPreferences.OnSharedPreferenceChangeListener {
	// TextView to show value
	private TextView myTextView;

	@Override
	protected void onPrepareForRemoval() {
		getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPrepareForRemoval();
	}

	public SUSensePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Replaces the whole row layout, so su_sense_pref must itself provide the summary and
		// value views looked up below.
		setLayoutResource(R.layout.su_sense_pref);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView title = (TextView) view.findViewById(android.R.id.summary);
		// Assumes the layout has a view with the platform summary id; the color is set again on
		// every bind.
		title.setTextColor(Color.BLACK);
		// Registered on each bind and removed only in onPrepareForRemoval.
		getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		myTextView = (TextView) view.findViewById(R.id.T_sense_Text);
		if (myTextView != null) {
			myTextView.setText(new StringBuilder((String.valueOf(this.getPersistedFloat(2.4f)))).toString());

		}

	}

	@Override
	protected void notifyChanged() {
		if (myTextView != null)
			myTextView.setText(new StringBuilder((String.valueOf(this.getPersistedFloat(2.4f)))).toString());
		super.notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML defaultValue is read as a float, with 0.0 when it cannot be read.
		return a.getFloat(index, 0.0f);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("Sensitivity".equals(key) && myTextView != null) {
			myTextView.setText(new StringBuilder((String.valueOf(this.getPersistedFloat(2.4f)))).toString());
		}
	}
}
