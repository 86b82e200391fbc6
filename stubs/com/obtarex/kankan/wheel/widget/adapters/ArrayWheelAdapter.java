package com.obtarex.kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Part of the stand-in for the android-wheel widget (not served by any registry): the items of an
 * array, shown through toString().
 */
public class ArrayWheelAdapter<T> extends WheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		return items[index].toString();
	}
}
