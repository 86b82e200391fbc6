package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's LicenseCheckerCallback (not served by any registry).
 * Receives the answer of LicenseChecker.checkAccess.
 */
public interface LicenseCheckerCallback {
	public void allow(int reason);

	public void dontAllow(int reason);

	public void applicationError(int errorCode);
}
