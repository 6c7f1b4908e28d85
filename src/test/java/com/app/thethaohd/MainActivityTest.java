/*
 * Robolectric tests that run MainActivity from start to finish against a StubServer on ports 8080
 * and 80, loaded from stubs/data.json. HTTP replies come from background threads, so waitFor polls
 * while running the main looper, and settle waits until a request is recorded and then idles a
 * little longer. setUp starts a fresh server for each test; tearDown stops it and restores
 * StaticVar.host and requestkey, which some tests change to force failures.
 */
package com.app.thethaohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.stub.StubServer;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private StubServer server;
	/**
	 * Read when the test object is built, so tearDown can undo any change a test makes.
	 */
	private String host = StaticVar.host;
	private String requestkey = StaticVar.requestkey;

	@Before
	public void setUp() throws Exception {
		server = new StubServer("stubs/data.json");
		// Gives every data source a 1000 ms duration and no prepare delay, so prepareAsync
		// completes when the looper runs.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		server.stop();
		StaticVar.host = host;
		StaticVar.requestkey = requestkey;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 750 rounds of 20 ms sleep plus 20 ms of main-looper time, about 15 s, before the
		// final assert fails. Sleeping lets the HTTP threads work, and idling delivers their
		// callbacks on the main thread.
		for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.getAsBoolean());
	}

	static ListAdapter drawer(MainActivity activity) {
		// The drawer fragment's view is itself the ListView, because
		// NavigationDrawerFragment.onCreateView returns it.
		return ((ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).getAdapter();
	}

	/** The channel and video lists of the page in container. */
	static List<ChanelListFragment> lists(MainActivity activity) {
		List<ChanelListFragment> lists = new ArrayList<ChanelListFragment>();
		// Assumes the container holds a MainTabFragment whose only children are its list pages;
		// any other child fails the cast.
		for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments())
			lists.add((ChanelListFragment) f);
		return lists;
	}

	private boolean served(String request) {
		// Copies the list first, because the server thread can add while this loop reads, and a
		// synchronized list does not guard iteration.
		for (String r : new ArrayList<String>(server.requests))
			if (r.contains(request))
				return true;
		return false;
	}

	private void settle(String request) throws InterruptedException {
		waitFor(() -> served(request));
		// 25 more rounds of 20 ms let the reply arrive and its callback run, for cases with no
		// state change to poll for.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private MainActivity startWithLists() throws InterruptedException {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Ready when the drawer has home plus the two groups from the data, both pages exist and
		// the video page (index 1) has rows.
		waitFor(() -> drawer(activity).getCount() == 3 && lists(activity).size() == 2 && !lists(activity).get(1).getListAdapter().isEmpty());
		return activity;
	}

	private void tap(ChanelListFragment list, int position) {
		// A null view is enough: this reaches ChanelListFragment.onListItemClick with the given
		// position.
		list.getListView().performItemClick(null, position, 0);
	}

	private MainActivity playFirstChannel() throws InterruptedException {
		MainActivity activity = startWithLists();
		tap(lists(activity).get(0), 0);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("videoFragment") != null);
		surfaceReady(activity);
		return activity;
	}

	/** The host creates the video's surface, and the player starts. */
	private void surfaceReady(MainActivity activity) throws InterruptedException {
		VideoViewSurfaceFragment video = (VideoViewSurfaceFragment) activity.getSupportFragmentManager().findFragmentByTag("videoFragment");
		// Robolectric never creates the surface, so the test calls surfaceCreated itself with the
		// view's holder.
		video.surfaceCreated(((SurfaceView) video.getView()).getHolder());
		waitFor(() -> MainActivity.player.isPlaying());
	}

	@Test
	public void startListsGroupsAndKeepsThemOnRotation() throws Exception {
		// recreate acts like a rotation: the drawer must be filled again with three rows, and the
		// player panel must keep its visibility.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> drawer(controller.get()).getCount() == 3 && lists(controller.get()).get(0).getListAdapter().getCount() == 3);
		assertEquals("Trang chủ", drawer(controller.get()).getItem(0));
		assertEquals("Quần vợt", drawer(controller.get()).getItem(2));
		controller.get().findViewById(R.id.draggable_view).setVisibility(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		assertEquals(3, drawer(controller.get()).getCount());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.draggable_view).getVisibility());
	}

	@Test
	public void wrongHashLeavesOnlyHome() throws Exception {
		// The stub checks md5 and profilehash against its own key, so a different key gets status
		// 0 for every signed request and no groups are added.
		StaticVar.requestkey = "wrong";
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// A failure changes nothing on screen, so the test waits for the request instead of
		// polling a condition.
		settle("channelgroups");
		assertEquals(1, drawer(activity).getCount());
	}

	@Test
	public void groupShowsItsChannelsAndVideos() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The user leaves the app and comes back to the same screen.
		controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
		waitFor(() -> drawer(activity).getCount() == 3 && lists(activity).size() == 2);
		((ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).performItemClick(null, 1, 0);
		// Drawer position 1 is the first group, because position 0 is home; the test waits until
		// that group's two lists are loaded.
		waitFor(() -> lists(activity).size() == 2 && lists(activity).get(1).getListAdapter().getCount() == 2);
		assertEquals("Bóng đá", activity.getSupportActionBar().getTitle());
		assertEquals("K+ 1", lists(activity).get(0).getListAdapter().getItem(1));
		assertEquals("Bàn thắng đẹp", lists(activity).get(1).getListAdapter().getItem(1));
	}

	@Test
	public void unknownGroupGivesEmptyLists() throws Exception {
		MainActivity activity = startWithLists();
		// "x" matches no channelgroupid, so the stub answers status 0 for both channels and vods.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, MainTabFragment.newInstance(1, "x")).commit();
		// Waits for the vods request itself, because empty lists give no change to poll for.
		settle("vods {appid");
		assertEquals(0, lists(activity).get(0).getListAdapter().getCount() + lists(activity).get(1).getListAdapter().getCount());
	}

	@Test
	public void channelPlaysWithRelatedChannels() throws Exception {
		MainActivity activity = playFirstChannel();
		// The data source must be the first channel's url from the data file.
		assertEquals(DataSource.toDataSource("http://localhost:8080/media/c1.m3u8"), shadowOf(MainActivity.player).getDataSource());
		// The related list is tagged panelList; the stub's related lists hold the same group's
		// other items and leave out the one being played.
		ChanelListFragment related = (ChanelListFragment) activity.getSupportFragmentManager().findFragmentByTag("panelList");
		waitFor(() -> related.getListAdapter().getCount() == 1);
		assertEquals("K+ 1", related.getListAdapter().getItem(0));
		// The panel's header shows the name of the channel being played.
		assertEquals("VTV6", ((TextView) related.getView().findViewById(R.id.title)).getText());
	}

	@Test
	public void videoAndRelatedVideoPlay() throws Exception {
		MainActivity activity = startWithLists();
		tap(lists(activity).get(1), 0);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("panelList") != null);
		ChanelListFragment related = (ChanelListFragment) activity.getSupportFragmentManager().findFragmentByTag("panelList");
		waitFor(() -> related.getListAdapter().getCount() == 1);
		// Tapping a related video replaces the panel, whose title then names the new video.
		tap(related, 0);
		waitFor(() -> "Bàn thắng đẹp".equals(((ChanelListFragment) activity.getSupportFragmentManager().findFragmentByTag("panelList")).getArguments().getString("title")));
		surfaceReady(activity);
		assertEquals(DataSource.toDataSource("http://localhost:8080/media/v2.mp4"), shadowOf(MainActivity.player).getDataSource());
	}

	@Test
	public void lockedChannelOffersPayment() throws Exception {
		MainActivity activity = startWithLists();
		// Channel position 1 is premium in the data, so the stub's detail reply has lock true and
		// the app shows the expiry alert.
		tap(lists(activity).get(0), 1);
		waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Tài khoản hết hạn"));
		// The positive button starts payment; in the test build, Payment only shows this toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Chưa có phương thức thanh toán", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.draggable_view).getVisibility());
	}

	@Test
	public void unknownOrUnansweredItemShowsNotFound() throws Exception {
		MainActivity activity = startWithLists();
		Bundle data = new Bundle();
		// An id the stub does not know must end in the not-found toast.
		data.putString("id", "zz");
		activity.onFragmentInteraction(data);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		// Nothing listens on port 1, so the next request fails and must give the same not-found
		// toast.
		StaticVar.host = "http://localhost:1";
		tap(lists(activity).get(0), 0);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(activity.getString(R.string.data_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesPanelAndPausesPlayer() throws Exception {
		MainActivity activity = playFirstChannel();
		// Back with the panel open hides the panel, pauses the player and hands orientation back
		// to the sensor.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.draggable_view).getVisibility());
		assertFalse(MainActivity.player.isPlaying());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
	}

	private MainActivity startWithPromotion() throws InterruptedException {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The null url relies on an instance already made with a real url; GetApp turns non-null
		// once the list arrives and holds an app that is not installed.
		waitFor(() -> PromotionApp.getInstance(activity, null).GetApp(activity.getPackageName()) != null);
		return activity;
	}

	@Test
	public void backShowsPromotionAndReportsDownload() throws Exception {
		MainActivity activity = startWithPromotion();
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.appName)).getText().toString().contains("Bóng Đá Live"));
		dialog.findViewById(R.id.download).performClick();
		// Download opens the store page for the promoted app and then reports the click to the
		// promotion server.
		assertEquals("market://details?id=com.app.bongda", shadowOf(activity).getNextStartedActivity().getDataString());
		settle("crossApp/appclick");
		assertTrue(served("target_app_id=com.app.bongda"));
	}

	@Test
	public void backWithoutPromotedAppShowsQuitDialog() throws Exception {
		MainActivity activity = startWithPromotion();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.app.bongda";
		// Once the promoted package is installed, GetApp has nothing to offer, so back shows the
		// quit dialog instead.
		shadowOf(activity.getPackageManager()).installPackage(installed);
		activity.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.message_exit), shadowOf(quit).getMessage());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rewardBroadcastShowsDialogAndReportsInstall() throws Exception {
		// A fixed ANDROID_ID lets the test find the install report by "androidId=dev-1".
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The prefs are written after start, so only the broadcast below can bring up the reward
		// dialog.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("haspoint", true)
				.putString("appname", "Game X").putString("packagename", "com.game.x").commit();
		activity.sendBroadcast(new Intent("vn.com.game.rewardpoint"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Game X"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming must set launched and open the store page for the package saved in prefs.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("launched", false));
		assertEquals("market://details?id=com.game.x", shadowOf(activity).getNextStartedActivity().getDataString());
		settle("androidId=dev-1");
		assertTrue(served("thethao-cpi-installed"));
	}

	@Test
	public void resumeClearsLaunchedPointsAndSmsPayment() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// All three flags are true at start; resume must clear them without showing any dialog.
		prefs.edit().putBoolean("haspoint", true).putBoolean("launched", true).putBoolean("paymentsms", true).commit();
		Robolectric.setupActivity(MainActivity.class);
		assertFalse(prefs.getBoolean("haspoint", true) || prefs.getBoolean("launched", true) || prefs.getBoolean("paymentsms", true));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pushRegistrationReachesServer() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// After the first start a registration id exists but is not yet on the server; the second
		// start must send it.
		String regId = GCMRegistrar.getRegistrationId(activity);
		assertFalse(regId.isEmpty() || GCMRegistrar.isRegisteredOnServer(activity));
		Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(activity));
		assertTrue(served("regid=" + regId));
		// The message broadcast must be logged under the tag GCM.
		activity.sendBroadcast(new Intent("com.dft.comic.DISPLAY_MESSAGE").putExtra("message", "Trận đấu bắt đầu"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("GCM").get(0).msg.contains("Trận đấu bắt đầu"));
	}

	@Test
	public void failedPushRegistrationUnregisters() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// With an unreachable host, registration fails and the app must clear the registration id.
		StaticVar.host = "http://localhost:1";
		Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> GCMRegistrar.getRegistrationId(activity).isEmpty());
		assertFalse(GCMRegistrar.isRegisteredOnServer(activity));
	}
}
