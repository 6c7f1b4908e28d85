/*
 * Stand-in for the push service client (no registry serves it). It gives this device a registration id made
 * from the sender id and the device id, and keeps it and the registered-on-server flag in the app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * Keeps a made-up registration id and the on-server flag in app preferences.
 */
public final class GCMRegistrar {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	/**
	 * Stores the id at once, while the library gets it later by broadcast.
	 */
	public static void register(Context context, String senderId) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		prefs(context).edit().putString("regId", senderId + ":" + deviceId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	public static void unregister(Context context) {
		prefs(context).edit().clear().commit();
	}
}
