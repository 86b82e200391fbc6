package com.obtarex.securitycheck;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Provides an id for the device, based on the local telephony number.
 */
public class DeviceUuidFactory {

	private TelephonyManager tm;
	private String id;

	public DeviceUuidFactory(Context context) {

		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// May be null or empty when the number is not available; noSim below replaces it only when
		// no SIM is present.
		id = tManager.getLine1Number();
		tm = tManager;
		// Runs after the number is read, so an absent SIM overrides it with "NOSIM".
		noSim();

	}

	public String Getid() {

		return id;

	}

	/**
	 * Sets the id to "NOSIM" if no SIM card is present.
	 */
	public void noSim() {
		if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			id = "NOSIM";
		}

	}

}
