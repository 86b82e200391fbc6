package com.obtarex.kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Part of the stand-in for the android-wheel widget (not served by any registry): the items a
 * WheelView shows, as text.
 */
public abstract class WheelTextAdapter {
	protected final Context context;

	protected WheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	/**
	 * @return the item's text, or null when index is out of range.
	 */
	public abstract CharSequence getItemText(int index);
}
