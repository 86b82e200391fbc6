/*
 * Shows a lock screen that is dismissed by dragging a slider to the right edge of the layout. On
 * down, the touch listener records the finger's offset from the slider's left margin; on move, it
 * moves the margin with the finger and finishes the activity once the slider would pass the right
 * edge. On release, a MoveAnimation slides it back to margin 0. Back presses are ignored, so the
 * screen is left only by sliding.
 */
package com.obtarex;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.lanneren.qs.R;

public class LockActivity extends Activity
{
	private ViewGroup root;
	/**
	 * Offset between the touch point and the slider's left margin, set on ACTION_DOWN so the
	 * slider keeps the spot where it was grabbed.
	 */
	private int _xDelta;
	private View slider;
	private MoveAnimation animation;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_screen);

		slider = findViewById(R.id.slide);
		root = (ViewGroup) findViewById(R.id.lock_activity_layout);

		// Sliding the handle to the right edge unlocks; releasing it early slides it back
		slider.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN:
					// A new touch cancels any slide-back still running, so the two do not both
					// move the margin.
					if (animation != null)
					{
						animation.cancel();
					}
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) slider.getLayoutParams();
					_xDelta = X - lParams.leftMargin;
					break;
				case MotionEvent.ACTION_UP:
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider.getLayoutParams();
					// Animates from 0 to minus the current margin; for example, at margin 120 the
					// slider moves left 120 px, held at 0 or above by forceWithinBounds.
					animation = new MoveAnimation(slider, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -Math.max(X - _xDelta, 0), Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
					animation.setForceWithinBounds(true);
					animation.setDuration(500);
					animation.setInterpolator(new DecelerateInterpolator(4));
					slider.startAnimation(animation);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					RelativeLayout.LayoutParams layout_Params = (RelativeLayout.LayoutParams) slider.getLayoutParams();
					layout_Params.leftMargin = Math.max(X- _xDelta, 0);
					// Uses the unclamped position: with a 1000 px root and a 200 px slider, any
					// drag past 800 finishes.
					if (root.getWidth() - slider.getWidth() < X - _xDelta)
					{
						finish();
					}
					// Clamps to the right edge so the slider stays inside the layout.
					layout_Params.leftMargin = Math.min(layout_Params.leftMargin, root.getWidth() - slider.getWidth());
					slider.setLayoutParams(layout_Params);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Empty override, so the back button does nothing here.
	 */
	public void onBackPressed() 
	{ 
	}
}
