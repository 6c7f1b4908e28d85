/*
 * Billing stand-in: no payment service is reached; it answers unpaid and unlocks nothing.
 */
package com.app.payment;

import android.app.Activity;
import android.widget.Toast;

public class Payment {

	private final Activity activity;

	public Payment(Activity activity) {
		this.activity = activity;
	}

	public void getPaymentMethod(String userId, String code, int amount) {
		Toast.makeText(activity, "Chưa có phương thức thanh toán", Toast.LENGTH_LONG).show();
	}
}
