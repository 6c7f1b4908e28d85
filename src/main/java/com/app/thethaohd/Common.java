/*
 * Returns the device's ANDROID_ID secure setting, which is sent as the device id.
 */
package com.app.thethaohd;

import android.content.Context;
import android.provider.Settings;

public class Common {
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
