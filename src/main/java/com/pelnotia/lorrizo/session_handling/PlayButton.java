/*
 * Button whose look follows the session state reported through SessionBuilder.StateListener: green
 * with continue or start text while idle, and red with stop text while recording.
 */
package com.pelnotia.lorrizo.session_handling;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanneren.qs.R;

public class PlayButton extends Button implements SessionBuilder.StateListener {

	
	public PlayButton(Context context) {
		super(context);
	}

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onStateUpdated(final SessionBuilder.State s) {
		// The update is posted to the view's UI thread, so onStateUpdated can be called from any
		// thread. States other than the three listed leave the button unchanged.
		post(new Runnable() {
			@Override
			public void run() {
				switch (s) {
					case IDLE_IN_SESSION:
						setBackgroundResource(R.drawable.btn_green);
						setText(R.string.cont);
						break;
					case RECORDING:
						setBackgroundResource(R.drawable.btn_red);
						setText(R.string.stop);
						break;
					case IDLE_START_NEW:
						setBackgroundResource(R.drawable.btn_green);
						setText(R.string.start);
						break;
					default:
						break;
				}
			}
		});
	}
}
