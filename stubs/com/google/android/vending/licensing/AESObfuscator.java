package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's AESObfuscator (not served by any registry). The
 * stand-in checker stores no licence answers, so there is nothing to obfuscate.
 */
public class AESObfuscator {
	/**
	 * Ignores all three arguments; the library's constructor derives its AES key from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
