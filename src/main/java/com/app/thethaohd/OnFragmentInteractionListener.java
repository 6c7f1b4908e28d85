/*
 * Receives a Bundle that describes a tapped list item, sent by ChanelListFragment.
 */
package com.app.thethaohd;

import android.os.Bundle;

public interface OnFragmentInteractionListener {
	void onFragmentInteraction(Bundle data);
}
