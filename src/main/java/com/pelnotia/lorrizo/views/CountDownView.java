/*
 * setCountDownTo stores the target and runs the tick at once, and each tick reposts itself a
 * second later until no time is left. Detaching from the window removes the pending tick.
 */
package com.pelnotia.lorrizo.views;

import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the time left until a moment as "MM:SS" (or "H:MM:SS") and refreshes itself each second.
 */
public class CountDownView extends TextView {

	private long countDownTo;

	private final Runnable tick = new Runnable() {
		public void run() {
			long left = Math.max(0, countDownTo - System.currentTimeMillis());
			// Rounds up, so the display reaches 00:00 only at the end; for example, 1500 ms left
			// shows 00:02.
			long seconds = (left + 999) / 1000;
			if (seconds >= 3600) {
				setText(String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
			} else {
				setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
			}
			// At zero the last text is 00:00 and no more ticks are posted.
			if (left > 0) {
				postDelayed(this, 1000);
			}
		}
	};

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param time the moment counted down to, in System.currentTimeMillis() terms.
	 */
	public void setCountDownTo(long time) {
		countDownTo = time;
		// The pending tick is removed first so that only one chain runs when the target is reset.
		removeCallbacks(tick);
		tick.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
