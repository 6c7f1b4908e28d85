/*
 * Single shared holder of promoted apps, loaded once in the background, that picks the first one
 * not installed on the device. Only the url from the first getInstance call is fetched; later
 * calls ignore their url. Until the reply arrives, apps is empty and GetApp returns null.
 */
package com.app.thethaohd;

import android.content.Context;
import android.content.pm.PackageManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionApp {

	private static PromotionApp instance;
	private final PackageManager packageManager;
	private JSONArray apps = new JSONArray();

	private PromotionApp(Context context, String url) {
		// Keeps the application context's PackageManager, so the singleton holds no reference to
		// the calling activity.
		packageManager = context.getApplicationContext().getPackageManager();
		new AsyncHttpClient().get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// Only a JSON array reply replaces the list; a failure leaves it empty and nothing
				// retries.
				apps = response;
			}
		});
	}

	public static PromotionApp getInstance(Context context, String url) {
		if (instance == null)
			instance = new PromotionApp(context, url);
		return instance;
	}

	/**
	 * Skips the entry for packageName and returns the first app the package manager does not know.
	 * For example, [self, installed A, B] gives B; if every app is installed, the result is null.
	 */
	public JSONObject GetApp(String packageName) {
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.optJSONObject(i);
			String id = app.optString("android_id");
			if (id.equals(packageName))
				continue;
			try {
				packageManager.getPackageInfo(id, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return app;
			}
		}
		return null;
	}
}
