package com.obtarex.kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Part of the stand-in for the android-wheel widget (not served by any registry): the numbers
 * min..max, each formatted with format (e.g. "%02d").
 */
public class NumericWheelAdapter extends WheelTextAdapter {
	private final int min;
	private final int max;
	private final String format;

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		super(context);
		this.min = min;
		this.max = max;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	/**
	 * @return a String, or null when index is out of range.
	 */
	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A null format throws here; the library's adapter then gives the plain number.
		return String.format(format, min + index);
	}
}
