package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Play licensing library's LicenseChecker (not served by any registry), which asks
 * a licence server. There is no server here, so every check is refused: dontAllow with the
 * "not licensed" code, posted on the caller's looper as a server answer would arrive. The key is
 * not read and nothing can make it allow.
 */
public class LicenseChecker {
	private static final int NOT_LICENSED = 561;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		Looper looper = Looper.myLooper();
		// Runs dontAllow on the caller's looper, else the main one; the library calls back on a
		// background thread.
		new Handler(looper != null ? looper : Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow(NOT_LICENSED);
			}
		});
	}

	/**
	 * Nothing is bound, so there is nothing to release.
	 */
	public void onDestroy() {
	}
}
