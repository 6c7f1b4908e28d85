/*
 * Sends a push registration id, the device id and the app id to the app server. Success is
 * recorded with GCMRegistrar only when the server replies with status 1.
 */
package com.app.thethaohd;

import android.content.Context;

import com.evravio.common.Util;
import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class ServerUtilities {

	/**
	 * SyncHttpClient runs the request on the calling thread and calls the handler before post
	 * returns, so the caller blocks and registered[0] already holds the result when it is read
	 * below.
	 */
	public static boolean register(Context context, String regId) {
		// A one-element array, because the anonymous handler can only change a captured variable
		// through a final reference.
		final boolean[] registered = { false };
		RequestParams params = new RequestParams();
		params.put("regid", regId);
		params.put("deviceid", Common.getDeviceId(context));
		params.put("appid", StaticVar.appid);
		new SyncHttpClient().post(StaticVar.host + "/mobiletv/ws/registerdevice", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// A body that is not JSON, or has no status, throws; the error is logged and
					// the result stays false.
					registered[0] = new JSONObject(responseString).getInt("status") == 1;
				} catch (Exception e) {
					Util.Log("TEST", "registerdevice: " + e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Network and HTTP errors are only logged, and the result stays false.
				Util.Log("TEST", "registerdevice: " + throwable);
			}
		});
		if (registered[0])
			GCMRegistrar.setRegisteredOnServer(context, true);
		return registered[0];
	}
}
