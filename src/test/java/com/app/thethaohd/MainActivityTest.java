package com.app.thethaohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer("stubs/data.json");
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static ListAdapter drawer(MainActivity activity) {
		return ((ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).getAdapter();
	}

	@Test
	public void startListsGroupsInDrawer() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> drawer(activity).getCount() == 3);
		assertEquals("Trang chủ", drawer(activity).getItem(0));
		assertEquals("Quần vợt", drawer(activity).getItem(2));
	}
}
