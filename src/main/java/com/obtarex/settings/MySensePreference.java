/*
 * A preference row whose widget shows its own stored float as text, falling back to 2.4 when
 * nothing is persisted. It registers itself as a shared-preference listener each time it is bound
 * and unregisters before removal. The text refreshes on notifyChanged and when the "Sensitivity"
 * key changes.
 */
package com.obtarex.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanneren.qs.R;

public class MySensePreference extends Preference implements SharedPreferences.OnSharedPreferenceChangeListener {
	// TextView to show value
	private TextView myTextView;


	@Override
	protected void onPrepareForRemoval() {
		getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPrepareForRemoval();
	}

	public MySensePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the widget area on the right of the standard row is replaced; the title and summary
		// keep the platform layout.
		setWidgetLayoutResource(R.layout.sense_text);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		myTextView = (TextView) view.findViewById(R.id.T_sense_Text);
		if (myTextView != null) {
			// getPersistedFloat reads this preference's own key, not the "Sensitivity" key checked
			// in the listener.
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
		// The XML defaultValue is read as a float, giving 0.0 when the attribute cannot be read.
		return a.getFloat(index, 0.0f);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any other key is ignored, and nothing happens before the first bind sets the text view.
		if ("Sensitivity".equals(key) && myTextView != null) {
			myTextView.setText(new StringBuilder((String.valueOf(this.getPersistedFloat(2.4f)))).toString());
		}

	}
}
