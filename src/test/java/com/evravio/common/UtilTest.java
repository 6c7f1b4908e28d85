/*
 * Fixes the expected behavior of the Util helpers and of Device.isTelephonyEnabled under
 * Robolectric.
 */
package com.evravio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.app.thethaohd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void utilRules() {
		// A text longer than the limit keeps limit minus 3 characters plus "...": 8 characters
		// with limit 5 give "ab..."; shorter text is kept as is.
		assertEquals("ab...", Util.SubString("abcdefgh", 5));
		assertEquals("abcd", Util.SubString("abcd", 5));
		Map<String, Object> params = new HashMap<String, Object>();
		// Blank or null values are refused and not stored, so only c ends up in the map.
		assertFalse(Util.PutParam(params, "a", "  ") || Util.PutParam(params, "b", null));
		assertTrue(Util.PutParam(params, "c", "v"));
		assertEquals("{c=v}", params.toString());
		Context context = RuntimeEnvironment.getApplication();
		// A relative name gets the given string resource and "/" in front; an http URL is returned
		// unchanged, and null gives null.
		assertEquals("Thể Thao HD/a.png", Util.getFullImageLink(context, "a.png", R.string.app_name));
		assertEquals("http://x/a.png", Util.getFullImageLink(context, "http://x/a.png", R.string.app_name));
		assertNull(Util.getFullImageLink(context, null, R.string.app_name));
		// 200 samples: Random's upper bound is exclusive, and IdParam is one character followed by
		// a number from 1 to 100.
		for (int i = 0; i < 200; i++) {
			int r = Util.Random(5, 10);
			assertTrue(r >= 5 && r < 10);
			int id = Integer.parseInt(Util.IdParam().substring(1));
			assertTrue(id >= 1 && id <= 100);
		}
		// Null text must show no toast.
		Util.Toast(context, null);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void telephonyNeedsReadySim() {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts as telephony being enabled; a PIN-locked SIM does not.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(Device.isTelephonyEnabled(context));
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
		assertFalse(Device.isTelephonyEnabled(context));
	}
}
