/*
 * Callback that receives the view whose state changed, typed to that view's class.
 */
package com.obtarex.buttons;

import android.view.View;

public interface StateListener<T extends View> {
	public void onStateChanged(T v);
}
