/*
 * Runs MainActivity against a StubServer whose data file comes from the system property "data",
 * then prints the action bar title, the drawer rows and each list page.
 */
package com.app.thethaohd;

import static com.app.thethaohd.MainActivityTest.drawer;
import static com.app.thethaohd.MainActivityTest.lists;
import static com.app.thethaohd.MainActivityTest.waitFor;

import android.widget.ListAdapter;

import com.app.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start: runs MainActivity under Robolectric against the server stand-in and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(System.getProperty("data", "stubs/data.json"));
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Waits for more than the home row and a non-empty video page, not exact counts, so any
		// data file with groups and videos works.
		waitFor(() -> drawer(activity).getCount() > 1 && !lists(activity).get(1).getListAdapter().isEmpty());
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		print("Drawer", drawer(activity));
		for (ChanelListFragment list : lists(activity))
			print(list.getArguments().getString("title"), list.getListAdapter());
		// Frees ports 8080 and 80 again.
		server.stop();
	}

	/**
	 * Prints the name, then each row indented by two spaces.
	 */
	private static void print(String name, ListAdapter adapter) {
		System.out.println(name + ":");
		for (int i = 0; i < adapter.getCount(); i++)
			System.out.println("  " + adapter.getItem(i));
	}
}
