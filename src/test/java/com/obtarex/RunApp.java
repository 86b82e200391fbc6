/*
 * Starts the app through AppHost under Robolectric, calls AppHost.run(1000), then prints the class
 * of the activity that startApp returned and every text found in that activity's view tree,
 * walking it depth first.
 */
package com.obtarex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the app from its launcher with Robolectric as the
 * Android host and prints the screen it reaches and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Activity front = AppHost.startApp();
		AppHost.run(1000);
		System.out.println("Screen: " + front.getClass().getName());
		print(front.getWindow().getDecorView());
	}

	private static void print(View v) {
		// Only text views that are shown and hold at least one character are printed. isShown is
		// false under a hidden ancestor, yet the ViewGroup branch below still walks that group's
		// children.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
