/*
 * Stands in for Android when the tests or the start command run the app under Robolectric. It
 * finds the launcher activity through the package manager, builds activities through setup, and
 * moves the main looper and the real clock forward together in 10 ms steps. follow polls the
 * shadow of the activity in front for a started intent and brings that screen up in its turn.
 */
package com.obtarex;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does for the tests and the start command what Android does for the app: starts the launcher
 * from the manifest, runs the loopers, and brings up each screen that the one in front starts.
 */
public class AppHost {

	public static Activity startApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's launcher activity; it is null when the manifest declares none.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return follow(start(launch));
	}

	public static Activity start(Intent intent) throws Exception {
		// asSubclass throws if the intent's component is not an Activity.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives the activity through create, start and resume until it is visible.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		run(100);
		return activity;
	}

	/** Runs the loopers until the activity starts another screen, and brings that one up. */
	public static Activity follow(Activity from) throws Exception {
		// Up to 100 rounds of 100 ms gives the activity about 10 s to start another screen.
		for (int i = 0; i < 100; i++) {
			run(100);
			// Taking the intent removes it from the shadow's queue, so the same start is not
			// followed twice.
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return start(next);
			}
		}
		throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
	}

	/**
	 * Runs the main looper for about that long, in real time too: the app's own code reads the
	 * real clock, and its background threads need time to work.
	 */
	public static void run(long millis) throws InterruptedException {
		// For example run(100) makes ten passes, each sleeping 10 ms and idling the looper 10 ms,
		// so both clocks move about 100 ms.
		for (long done = 0; done < millis; done += 10) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
