/*
 * Answers whether telephony is usable: true only when the telephony service exists and the SIM is
 * ready.
 */
package com.evravio.common;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Device {

	public static boolean isTelephonyEnabled(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return true;
		}
		return false;
	}

}
