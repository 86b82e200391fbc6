/*
 * Full-screen dialog, shown from its constructor, that wraps a CountDownView. setCountDownTo
 * passes the target to the view and keeps it, so onSaveInstanceState stores it and
 * onRestoreInstanceState puts it back in the view. Next, prev and back go to the subclass's onNext
 * and onPrev.
 */
package com.obtarex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.pelnotia.lorrizo.views.CountDownView;
import com.lanneren.qs.R;

public abstract class TimerDialog extends Dialog {
	
	private static final String COUNT_DOWN = "COUNT_DOWN";
	/**
	 * Stays 0 until setCountDownTo or a restore sets it.
	 */
	private long countDownTo;

	public TimerDialog(Context ctx) {
		super(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.dialog_monitor_timer);

		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

		ImageButton next = (ImageButton) findViewById(R.id.next_button);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onNext();
			}
		});

		ImageButton prev = (ImageButton) findViewById(R.id.prev_button);
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPrev();
			}
		});

		show();
	}
	
	public void setCountDownTo( long time ) {
		countDownTo = time;
		CountDownView countDown = (CountDownView) findViewById(R.id.count_down);
		countDown.setCountDownTo(countDownTo);
	}
	
	@Override
	public void onBackPressed() {
		// Back behaves the same as the prev button.
		onPrev();
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle b = super.onSaveInstanceState();
		// Stored in the dialog's state bundle so the target survives a save and restore.
		b.putLong(TimerDialog.COUNT_DOWN, countDownTo);
		return b;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getLong returns 0 when the key is missing, so a bundle without it sets the view's
        // target to 0.
        countDownTo = savedInstanceState.getLong(TimerDialog.COUNT_DOWN);
        CountDownView countDown = (CountDownView) findViewById(R.id.count_down);
        countDown.setCountDownTo(countDownTo);
	}

	public abstract void onNext(); 
	
	public abstract void onPrev();
	
}
