package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing library's ServerManagedPolicy (not served by any registry). The
 * stand-in checker always refuses, so the policy keeps nothing.
 */
public class ServerManagedPolicy {
	/**
	 * Ignores both arguments; the library's constructor loads saved state from preferences.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
