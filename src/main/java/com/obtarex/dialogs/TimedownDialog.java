/*
 * Untitled dialog that counts down from the value given to setMinutes and shows "mm : ss" once a
 * second. When the count passes zero it stops the timer, sets ok and dismisses itself; a touch
 * dismisses it early with ok false. setMinutes must be called before the dialog starts, because
 * onStart reads minutes.
 */
package com.obtarex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanneren.qs.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimedownDialog extends Dialog {
	
	private boolean ok = false;
	private TextView textView;
	private int minutes = 0;	
	
	public TimedownDialog(Context ctx, int theme) {
		super(ctx, theme );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.timedown_dialog);
		
		RelativeLayout timerDialogRoot = (RelativeLayout) findViewById(R.id.tdDialogRoot);
		// Gives the root a partly transparent white background.
		timerDialogRoot.setBackgroundColor(0xc0ffffff);

		textView = (TextView) findViewById(R.id.tdRemainingTime);
	}
	
	Timer timer;
	Handler handler;
	int secondsLeft;
	
	@Override
	protected void onStart() {
		timer = new Timer();
		handler = new Handler();
		
		// Example: 2 minutes gives 120. The first tick shows "02 : 00", and the tick that shows
		// "00 : 00" takes the count to -1, so the dialog closes about 120 s after starting, with
		// ok true.
		secondsLeft = minutes * 60;
		
		final Runnable runnable = new Runnable() {
			public void run() {

				// Minutes are not capped, so 100 minutes or more print three digits.
				String s = String.format("%02d : %02d", secondsLeft / 60, secondsLeft % 60);
				textView.setText(s);
				--secondsLeft;
				if(secondsLeft < 0) {
					timer.cancel();
					ok = true;
					dismiss();
				}
			}
		};
		
		// ticks once per second on the timer thread, updates run on the UI thread
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				handler.post(runnable);
			}
		}, 0, 1000);
	}
	
	@Override
	protected void onStop() {
		// Closing the dialog any way ends its countdown; showing it again starts a new one.
		timer.cancel();
		super.onStop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event cancels, not only a tap.
		this.ok = false;

		timer.cancel();
		dismiss();
		
		return true;
	}
	
	public boolean isOk() {
		return this.ok;
	}

	public void setMinutes(int numMinutes ) {
		this.minutes = numMinutes;
	}

}
