/*
 * Runs the main screen: a navigation drawer of channel groups fetched from the web service, a
 * content container filled with MainTabFragment for the chosen group, and a draggable panel that
 * plays a live channel or a VOD item. A fragment asks for playback through onFragmentInteraction,
 * which fetches the item's detail and then either calls playVideo to swap in the player and
 * related-list fragments or offers payment when the item is locked. Static fields (player,
 * current, isRotate) carry state across lifecycle callbacks and activity recreation. Back presses
 * close the panel first, then show a promotion or quit dialog, and each resume checks stored
 * reward-point flags and listens for broadcasts that recheck them.
 */
package com.app.thethaohd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.app.payment.Payment;
import com.app.thethaohd.com.app.thethaohd.obj.GroupObj;
import com.app.thethaohd.com.app.thethaohd.obj.VideoItemObj;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggableView;
import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evravio.common.Util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, OnFragmentInteractionListener {

	/**
	 * Playback position in milliseconds. onPause copies it from player and playVideo resets it to
	 * zero before a new stream; being public and static, it outlives a recreated activity.
	 */
	public static int current = 0;

	private NavigationDrawerFragment mNavigationDrawerFragment;

	private CharSequence mTitle;

	DraggableView draggableView;
	
	/**
	 * The one MediaPlayer for the activity, held in a static field. onCreate replaces it with a
	 * new instance, playVideo resets it, and onDestroy stops, releases and nulls it, so the
	 * lifecycle methods check it for null before use.
	 */
	public static MediaPlayer player;
	
	/**
	 * Channel groups shown in the drawer. Drawer position p maps to groups.get(p - 1) because
	 * position 0 is the home entry. The list is saved to the instance-state bundle and restored
	 * from it so a recreated activity skips the network fetch.
	 */
	ArrayList<GroupObj> groups = new ArrayList<GroupObj>();

	ProgressDialog progressDialog;
	
	private RewardPointListener rewardPointListener;

	/**
	 * Set in onSaveInstanceState and cleared at the end of onCreate and in onResume. While it is
	 * true, onNavigationDrawerItemSelected ignores selections, so the drawer's restore callback
	 * neither closes the panel nor replaces the content.
	 */
	private static boolean isRotate;

	/**
	 * Cross-promotion source built in onCreate for this package; onBackPressed asks it for an app
	 * to advertise and does nothing more on back when it is null.
	 */
	private static PromotionApp _promotionApp = null;
	/**
	 * Holds the last promoted-app entry that onBackPressed displayed; this class only writes it.
	 */
	private static JSONObject _theApp = null;
	/**
	 * Filled from getPackageName in onCreate, so it stays empty until the first instance of this
	 * activity is created.
	 */
	public static String PACKAGE_NAME = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Util.Log("TEST", "onCreate");
		PACKAGE_NAME = getPackageName();	
		// Registers mHandleMessageReceiver as part of GCM setup; onDestroy unregisters it, so this
		// call must run once for every instance that gets destroyed.
		GCMRegister();
		_promotionApp = PromotionApp.getInstance(this,
				"http://promo.example/index.php?r=crossApp/jsonviewbycrosspromotion&app_id=" + getPackageName());
		// After recreation the groups come from the saved bundle. getSerializable can return null,
		// and the null check below replaces that with an empty list before the drawer uses it.
		if (savedInstanceState != null) {
			groups = (ArrayList<GroupObj>) savedInstanceState.getSerializable("groups");
		}
		// Created here but only registered in onResume and unregistered in onPause, so each
		// registration is paired with exactly one removal.
		rewardPointListener = new RewardPointListener();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_message));
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		if (this.getSupportActionBar() != null)
			this.getSupportActionBar().setElevation(0);
		if (groups == null) {
			groups = new ArrayList<GroupObj>();
			
		}
		
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), groups);

		// Signs the request with the session number. profilehash is the MD5 of profileid, session
		// and requestkey joined as text; for example, profileid "p" and session 42 hash the string
		// "p42" followed by requestkey.
		Long session = StaticVar.getSession();
		RequestParams rp = new RequestParams();
		rp.put("appid", StaticVar.appid);
		rp.put("s", session + "");
		rp.put("profileid", StaticVar.profileid);
		rp.put("profilehash", StaticVar.md5(StaticVar.profileid + session + StaticVar.requestkey));
		rp.put("md5", StaticVar.getMd5(session));
		// The group list is fetched only when nothing was restored, so a rotation does not append
		// a second copy of the same groups.
		if (groups.size() == 0) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(StaticVar.host + "/mobiletv/ws/channelgroups", rp, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					super.onSuccess(statusCode, headers, response);
					try {
						// Status 1 means success. The channelgroups field is itself a JSON string,
						// which Jackson parses into GroupObj items that are appended to groups
						// before the drawer is refreshed. A parse error is printed and leaves the
						// drawer as it was.
						if (response.getInt("status") == 1) {
							ObjectMapper mapper = new ObjectMapper();
							ArrayList<GroupObj> temp = mapper.readValue(
									response.getString("channelgroups"), new TypeReference<ArrayList<GroupObj>>() {
									});
							if (temp.size() > 0)
								groups.addAll(temp);
							mNavigationDrawerFragment.setListData(groups);
										

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A failed request is only passed to the superclass, so the drawer keeps whatever
				// groups it already had (none on a first launch).
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);

				}
			});
		}

		draggableView = (DraggableView) findViewById(R.id.draggable_view);

		// Restores panel visibility from the saved flag: a panel saved as closed or hidden comes
		// back GONE. Without saved state the layout's own visibility stays in effect.
		if (savedInstanceState != null) {
			boolean isClose = savedInstanceState.getBoolean("isPanelClosed");
			if (!isClose) {
				draggableView.setVisibility(View.VISIBLE);
			} else {
				draggableView.setVisibility(View.GONE);
			}
		}
		setUpDraggableView();

		// A visible panel in landscape hides the action bar and stretches the video to the full
		// screen height, replacing the 16:9 height that setUpDraggableView just set. In portrait,
		// or when the panel is hidden, the bar is shown.
		if (draggableView.getVisibility() == View.VISIBLE) {
			if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				getSupportActionBar().show();
			} else {
				getSupportActionBar().hide();
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int height = size.y;
				draggableView.setTopViewHeight(height);
			}
		} else {
			getSupportActionBar().show();
		}
		
		initMediaPlayer();	
		// Clears the flag set by onSaveInstanceState now that recreation has finished.
		isRotate = false;
	}

	private void initMediaPlayer() {
		player = new MediaPlayer();
		player.setScreenOnWhilePlaying(true);
	}

	/**
	 * Compares the display's width and height rather than reading the configuration. For example,
	 * 1080x1920 gives portrait, 1920x1080 gives landscape, and equal sides give square.
	 */
	public int getScreenOrientation() {
		Display getOrient = getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		if (getOrient.getWidth() == getOrient.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (getOrient.getWidth() < getOrient.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	@Override
	protected void onStop() {	
		// Pauses without releasing, so the player and its position survive until onDestroy.
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
			}
		}
		Util.Log("TEST", "onStop Main");
		super.onStop();
	}

	private void setUpDraggableView() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		// Gives the top view a 16:9 height from the screen width. The integer division runs first,
		// so a width of 1080 gives 1080 / 16 = 67 and 67 * 9 = 603.
		draggableView.setTopViewHeight(width / 16 * 9);
		draggableView.setDraggableListener(new DraggableListener() {
			@Override
			public void onMaximized() {
				Util.Log("TEST", "onMaximized");

			}

			@Override
			public void onMinimized() {
				Util.Log("TEST", "onMinimized");
			}

			@Override
			public void onClosedToLeft() {
				Util.Log("TEST", "onClosedToLeft");
				// Finds the player fragment by the "videoFragment" tag that playVideo assigns and
				// pauses it. A failure in disableForceOrientation is only printed, so closing the
				// panel always completes.
				VideoViewSurfaceFragment videoViewFragment = (VideoViewSurfaceFragment) getSupportFragmentManager()
						.findFragmentByTag("videoFragment");

				if (videoViewFragment != null) {
					videoViewFragment.pause();					
					
					try {
						videoViewFragment.disableForceOrientation();
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
				
			}

			@Override
			public void onClosedToRight() {
				Util.Log("TEST", "onClosedToRight");
				// Same handling as a close to the left: pause the tagged fragment and swallow
				// orientation errors.
				VideoViewSurfaceFragment videoViewFragment = (VideoViewSurfaceFragment) getSupportFragmentManager()
						.findFragmentByTag("videoFragment");

				if (videoViewFragment != null) {
					videoViewFragment.pause();
					
					try {
						videoViewFragment.disableForceOrientation();
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
				
			}
		});
	}	
	
	/**
	 * 
	 * @param video
	 * @param type
	 *            0: tv 1: video
	 */
	public void playVideo(final VideoItemObj video, int type) {
		// Resets the shared player so the previous stream stops, and zeroes current so the new
		// stream starts at the beginning.
		player.reset();
		current = 0;

		VideoViewSurfaceFragment videoViewFragment = new VideoViewSurfaceFragment();
		Bundle videoArgs = new Bundle();
		videoArgs.putString("url", video.getUrl());
		videoArgs.putInt("type", type);
		videoViewFragment.setArguments(videoArgs);
		// The "videoFragment" tag is what the panel close handlers use to find this fragment
		// later.
		getSupportFragmentManager().beginTransaction().replace(R.id.video_view, videoViewFragment, "videoFragment")
				.commit();


		// Dismisses the progress dialog that onFragmentInteraction showed before its detail
		// request.
		progressDialog.dismiss();
		ChanelListFragment listfragment = new ChanelListFragment();
		Bundle listArgs = new Bundle();
		// The item's own type picks the related list: 0 gives relatechannels and 1 gives
		// relatevods. Any other value leaves "type" out of the arguments.
		if (video.getType() == 0)
			listArgs.putString("type", "relatechannels");
		else if (video.getType() == 1)
			listArgs.putString("type", "relatevods");
		listArgs.putString("title", video.getName());
		listArgs.putString("id", video.getId());
		listfragment.setArguments(listArgs);
		// The related list goes into the iv_thumbnail container, under the "panelList" tag.
		getSupportFragmentManager().beginTransaction().replace(R.id.iv_thumbnail, listfragment, "panelList").commit();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		Util.Log("TEST", "onNavigationDrawerItemSelected: " + position);
		// Selections made while the activity is being recreated are ignored.
		if (!isRotate) {
			if(draggableView != null)
				draggableView.closeToLeft();
			FragmentManager fragmentManager = getSupportFragmentManager();
			String groupId = null;
			// Position 0 is the home entry, with a null group id and the app name as title. Any
			// other position reads groups at position - 1; when the list is still empty, groupId
			// stays null and the title is left unchanged.
			if (position != 0) {
				if (groups.size() > 0) {
					groupId = groups.get(position - 1).getChannelgroupid();
					mTitle = groups.get(position - 1).getName();
				}
			} else
				mTitle = getString(R.string.app_name);
			fragmentManager
					.beginTransaction()
					.replace(R.id.container, MainTabFragment.newInstance(position, groupId)).commit();
		}
	}

	/**
	 * Applies mTitle, which the last drawer selection set; onCreateOptionsMenu calls this only
	 * while the drawer is closed.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated on either path, so the action bar carries only the title.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFragmentInteraction(Bundle data) {
		// Only request code 0 (play an item) is handled; any other code is ignored.
		int rqCode = data.getInt("rqCode");
		if (rqCode == 0) {
			// The dialog shown here is dismissed on every outcome: through playVideo, the lock
			// dialog, a status other than 1, an exception, or a failure callback.
			progressDialog.show();
			int type = data.getInt("type");
			String id = data.getString("id");
			String url = "";
			long session = StaticVar.getSession();
			RequestParams params = new RequestParams();
			params.put("appid", StaticVar.appid);
			params.put("s", session + "");
			params.put("profileid", StaticVar.profileid);
			params.put("profilehash", StaticVar.getProfileHash(session));
			params.put("md5", StaticVar.getMd5(session));
			params.put("userid", StaticVar.userId);
			params.put("device", "ANDROID");
			Log.d("TEST", "userId: "+StaticVar.userId);
			// Type 0 asks for channel detail by channelid with type DFT, and type 1 asks for VOD
			// detail by mediaid. Any other type leaves url empty.
			if (type == 0) {
				url = StaticVar.host + "/mobiletv/ws/channeldetail";
				params.put("channelid", id);
				params.put("type", "DFT");
			} else if (type == 1) {
				url = StaticVar.host + "/mobiletv/ws/voddetail";
				params.put("mediaid", id);
			} 
			AsyncHttpClient client = new AsyncHttpClient();
			// The request carries desktop-browser User-Agent and Accept headers.
			client.addHeader("User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.91 Safari/537.36");
			client.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
			client.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Util.Log("TEST", response.toString());
					try {
						if (response.getInt("status") == 1) {
							// An unlocked item shows and maximizes the panel before playback
							// starts. A "channel" object yields a live item; otherwise the VOD's
							// first content entry supplies fullurl. The type stored in the item
							// matches the one passed to playVideo, so the player and the related
							// list agree.
							boolean isLock = response.getBoolean("lock");
							if (!isLock) {
								draggableView.setVisibility(View.VISIBLE);
								draggableView.maximize();

								VideoItemObj item = null;
								int type = 0;// 0: tv 1: vod
								if (response.has("channel")) {
									item = new VideoItemObj(response.getJSONObject("channel").getString("channelid"),
											0, response.getJSONObject("channel").getString("url"), response
													.getJSONObject("channel").getString("name"));
									type = 0;
								} else {
									item = new VideoItemObj(response.getJSONObject("vod").getString("mediaid"), 1,
											response.getJSONObject("vod").getJSONArray("contents").getJSONObject(0)
													.getString("fullurl"), response.getJSONObject("vod").getString(
													"name"));
									type = 1;
								}
								playVideo(item, type);
							} else {
								// popup het han tai khoan
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
								alertDialog.setTitle("Thông báo");
								alertDialog.setMessage("Tài khoản hết hạn, bạn có muốn gia hạn để sử dụng tính năng này?");

								alertDialog.setPositiveButton("Gia hạn", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();

										// The positive button hands the current user to Payment,
										// while the negative button only cancels the dialog.
										Payment payment = new Payment(MainActivity.this);
										payment.getPaymentMethod(StaticVar.userId, "bx", -1);
									}
								});

								alertDialog.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});

								// Showing Alert Message
								AlertDialog alert = alertDialog.create();
								alert.show();
								// Dismissed here because this path never reaches playVideo.
								progressDialog.dismiss();
							}
						} else {
							// A status other than 1 is reported with the same data-not-found toast
							// used for errors.
							Toast.makeText(MainActivity.this, R.string.data_not_found, Toast.LENGTH_LONG).show();
							progressDialog.dismiss();

						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MainActivity.this, R.string.data_not_found, Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Toast.makeText(MainActivity.this, R.string.data_not_found, Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			});

		}
	}
	
	/**
	 * Clears the paymentsms preference once it is found set, so a later resume does not see it
	 * again. No other action in this class depends on the flag.
	 */
	private void CheckSMSPaymentResult() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		Boolean hasSmsPayment = sharedPrefs.getBoolean("paymentsms", false);
		
		if (hasSmsPayment) {
			// Đánh dấu đã xử lý tài khoản
			editor.putBoolean("paymentsms", false);
			editor.commit();
		}
	}

	/**
	 * Runs a two-step reward flow from default SharedPreferences. With haspoint set and launched
	 * unset, a dialog that cannot be cancelled asks for the promoted app to be opened. With both
	 * flags set, both are cleared. Any exception is swallowed, so a missing preference can never
	 * break onResume.
	 */
	protected void checkHasPoint(){
		try{		
			final AQuery _aq = new AQuery(this);
			final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			final SharedPreferences.Editor editor = sharedPrefs.edit();
			Boolean hasPoint = sharedPrefs.getBoolean("haspoint", false);
			Boolean hasLaunched = sharedPrefs.getBoolean("launched", false);
			String point = sharedPrefs.getString("point", "");
			String pointLabel = sharedPrefs.getString("pointLabel", "");
			final String packagename = sharedPrefs.getString("packagename", "");
			final String appname = sharedPrefs.getString("appname", "");
			final String price = sharedPrefs.getString("price", "");
			final String link_cpi = sharedPrefs.getString("link_cpi", "");
			final String network = sharedPrefs.getString("network", "");
			final String cpi_id = sharedPrefs.getString("cpi_id", "");
			final String app_id = sharedPrefs.getString("appid", "");
			final String userIdCpi = sharedPrefs.getString("userIdCpi", "");
	
			if(hasPoint) {
				// First pass: OK marks launched as true before anything else, so the next check
				// takes the reset branch even if the report or the launch fails.
				if(!hasLaunched){
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					alertDialogBuilder.setTitle("Nhận Điểm Thưởng Ngay");
					alertDialogBuilder.setMessage("Bạn cần hoàn tất việc khởi động ứng dụng " + appname + " để được thưởng " + point + " " + pointLabel + "!").setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							editor.putBoolean("launched", true);
							editor.commit();
							dialog.dismiss();										
							try {						
								AsyncHttpClient client = new AsyncHttpClient();
								RequestParams params = new RequestParams();
								params.put("user", userIdCpi);
								params.put("androidId", Common.getDeviceId(MainActivity.this));
								params.put("package", packagename);
								params.put("appId", app_id);
								params.put("models", Build.MODEL);
								params.put("brandName", Build.BRAND);
	
								Log.e("TEST", StaticVar.URL_REPORT);
								// Reports the install to URL_REPORT with the device id, package,
								// app id and model; both callbacks only log.
								client.post(StaticVar.URL_REPORT, params, new TextHttpResponseHandler() {														
									@Override
									public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {	
										Log.e("TEST", "onFailure ");														
									}
														
									@Override
									public void onSuccess(int statusCode, Header[] headers, String responseString) {
										Log.e("TEST", "onSuccess");
									}
								});
	
								
								// Preference values are percent-encoded with Uri.encode, while
								// userid and profileid are appended as they are. The AQuery
								// callback ignores the reply.
								String url = "http://cpi.example:8080/thethao-cpi-installed?title=" + Uri.encode(appname) + "&package_name=" + Uri.encode(packagename) + "&link_cpi=" + Uri.encode(link_cpi) + "&network=" + Uri.encode(network) + "&price=" + Uri.encode(price) + "&cpi_id=" + Uri.encode(cpi_id) + "&userid=" + StaticVar.userId
										+ "&appid=" + Uri.encode(app_id) + "&profileid=" + StaticVar.profileid;
								
								_aq.ajax(url, String.class, new AjaxCallback<String>() {
									@Override
									public void callback(String url, final String json, AjaxStatus status) {					
									}
								});
								
								// When the package has no launch intent, this lookup returns null
								// and starting it fails, which falls through to the catch and
								// opens the package's market page.
								Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packagename);
								startActivity(LaunchIntent);												
							}catch(Exception ex){
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
							}
						}
					});
													
					AlertDialog alertDialog = alertDialogBuilder.create();			
					alertDialog.show();
				}else{
					// Second pass: both flags are cleared, which ends the flow until something
					// sets haspoint again.
					editor.putBoolean("launched", false);
					editor.putBoolean("haspoint", false);
					editor.commit();
				}
			}
			editor.commit();
		}catch(Exception ex){
		}
	}
	
	@Override
	protected void onPause() {
		Util.Log("TEST", "onPause Main");
		if(player!=null){
			// Saves the position before the activity leaves the foreground, for restoring playback
			// later.
			current = player.getCurrentPosition();

		}
		super.onPause();
		// Unregisters the receiver that onResume registered, keeping the two calls paired.
		if (rewardPointListener != null)
			unregisterReceiver(rewardPointListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRotate = false;
		// checkHasPoint runs on every resume, before the reward broadcast receiver is registered
		// again.
		checkHasPoint();
		CheckSMSPaymentResult();
		if (rewardPointListener != null)
			registerReceiver(rewardPointListener, new IntentFilter("vn.com.game.rewardpoint"));
			
	}
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	public void onBackPressed() {
		// A visible panel is closed to the left, which pauses the video through the close handler,
		// and then hidden, so the back press goes no further.
		if (draggableView.getVisibility() == View.VISIBLE) {
			draggableView.closeToLeft();
			draggableView.setVisibility(View.GONE);
		} else {
				
			try {

				final AQuery aq = new AQuery(this);
				// Without a promotion source the back press does nothing and the activity stays
				// open.
				if (_promotionApp == null)
					return;
				// When there is an app to promote, a custom dialog is shown and the method
				// returns. With no app it falls through to the plain quit dialog, and an exception
				// while building the dialog also ends in the quit dialog.
				final JSONObject theApp = _promotionApp.GetApp(getPackageName());
				if (theApp != null) {
					_theApp = theApp;
					final Dialog dialog = new Dialog(this);
					dialog.setContentView(R.layout.promotion_app);
					dialog.setTitle("Mời bạn tải APP Miễn Phí " + theApp.optString("app_name", ""));
					TextView appName = (TextView) dialog.findViewById(R.id.appName);
					appName.setText(Html.fromHtml("Mời bạn tiếp tục sử dụng ứng dụng <b>"
							+ theApp.optString("app_name", "") + "</b>."));
					TextView appDesc = (TextView) dialog.findViewById(R.id.appDescription);
					appDesc.setMovementMethod(new ScrollingMovementMethod());
					appDesc.scrollTo(0, 0);
					appDesc.setText(theApp.optString("app_desc", ""));
					ImageView appIcon = (ImageView) dialog.findViewById(R.id.appIcon);
					// The icon is fetched off the main thread; a default icon URL is used when
					// img_url is absent.
					DownloadImageTask dl = new DownloadImageTask(appIcon, this);
					dl.execute(theApp.optString("img_url",
							"http://developer.android.com/images/brand/Android_Robot_100.png"));
					Button downloadButton = (Button) dialog.findViewById(R.id.download);
					downloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Opens the promoted app's store URL, then reports the click to the
							// promotion server, ignoring the reply. Any exception is swallowed and
							// the dialog stays open.
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(theApp.optString(
										"google_play_url", ""))));
								String url = String
										.format("http://promo.example/index.php?r=crossApp/appclick&from_app_id=%s&target_app_id=%s&platform=%s",
												getPackageName(), theApp.optString("android_id", ""), "android");
								aq.ajax(url, String.class, new AjaxCallback<String>() {
									@Override
									public void callback(String url, final String json, AjaxStatus status) {
									}
								});
								

							} catch (Exception ex) {

							}
						}
					});
					Button VoteButton = (Button) dialog.findViewById(R.id.vote);
					VoteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Tries the market URI first and falls back to the web store page
								// when starting it throws.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
										+ getPackageName())));
							} catch (Exception e) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id="
												+ getPackageName())));
							}
						}
					});
					Button quitButton = (Button) dialog.findViewById(R.id.quit);
					quitButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same store opening and click report as the download button, then the
							// activity finishes. It finishes on the error path as well, so
							// quitting always exits.
							dialog.dismiss();
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(theApp.optString(
										"google_play_url", ""))));
								String url = String
										.format("http://promo.example/index.php?r=crossApp/appclick&from_app_id=%s&target_app_id=%s&platform=%s",
												getPackageName(), theApp.optString("android_id", ""), "android");
								aq.ajax(url, String.class, new AjaxCallback<String>() {
									@Override
									public void callback(String url, final String json, AjaxStatus status) {
									}
								});
								finish();

							} catch (Exception e) {
								finish();
							}
						}
					});
					Button quitCancelButton = (Button) dialog.findViewById(R.id.cancel_quit);
					quitCancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					return;
				}
			}catch (Exception eshowpromotion) {
				eshowpromotion.printStackTrace();
				try {
					ShowQuitDialog(this);
				} catch (Exception ex) {
				}

				return;
			}
			try {
				ShowQuitDialog(this);
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Builds the plain exit dialog: the neutral button opens the store page (market URI, then web
	 * URL on failure), the positive button finishes the activity, and the negative button only
	 * closes the dialog.
	 */
	private void ShowQuitDialog(final Activity activity) {
		AlertDialog.Builder alertDialogBuilder;
		AlertDialog alertDialog;
		alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(activity.getString(R.string.message_exit_title));

		alertDialogBuilder.setMessage(activity.getString(R.string.message_exit)).setCancelable(true)
				.setNeutralButton("Cho 5 sao", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
									+ activity.getPackageName())));

						} catch (Exception ex) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
						}

					}
				})
				.setPositiveButton(activity.getString(R.string.message_exit_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				})
				.setNegativeButton(activity.getString(R.string.message_exit_Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The panel counts as closed either when the view reports itself closed or when it is
		// hidden. For example, a visible but minimized panel saves false and is restored as
		// VISIBLE.
		outState.putSerializable("groups", groups);
		outState.putBoolean("isPanelClosed", draggableView.isClosed());
		if (draggableView.getVisibility() == View.GONE) {
			outState.putBoolean("isPanelClosed", true);
		}
		Util.Log("TEST", "onSaveInstanceState");
		// Set before the superclass saves fragment state, so drawer callbacks fired during
		// recreation are ignored until onResume clears the flag.
		isRotate = true;
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Util.Log("TEST", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onDestroy() {	
		// Releases the shared player and nulls the static field, so the null checks in onPause and
		// onStop skip it afterwards.
		if(player!=null){
			player.stop();
			player.release();
			player = null;
		}
		// Pairs with the registration made in GCMRegister during onCreate.
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Throws a NullPointerException whose message is the error_config string formatted with the
	 * setting's name; GCMRegister passes a string literal, so it does not throw there.
	 */
	private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(
                    getString(R.string.error_config, name));
        }
    }
	
	/**
	 * Holds the background server-registration task while it runs; onPostExecute sets it back to
	 * null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	private void GCMRegister() {
		// Checks the device and manifest before anything else; GCMRegistrar throws if either is
		// unsuitable, and that exception reaches onCreate.
		checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set - comment out this line
		// while developing the app, then uncomment it when it's ready.
		GCMRegistrar.checkManifest(this);

		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.dft.comic.DISPLAY_MESSAGE"));

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(this);
		
		// Check if regid already presents
		if (regId.equals("")) {
			// Registration is not present, register now with GCM
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			
		} else {	
			// Device is already registered on GCM
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				// Skips registration.
			} else {
				// Try to register again, but not in the UI thread.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Runs off the main thread. If the app server does not accept the id, the
						// device is unregistered from GCM so registration starts over on a later
						// launch.
						boolean registered = ServerUtilities.register(MainActivity.this, regId);
						// At this point all attempts to register with the app
						// server failed, so we need to unregister the device
						// from GCM - the app will try to register again when
						// it is restarted.
						if (!registered) {
							GCMRegistrar.unregister(MainActivity.this);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}
		
	}
	
	/**
	 * Logs the "message" extra of each DISPLAY_MESSAGE broadcast and does nothing else.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			Log.d("GCM", newMessage + "\n");
		}
	};
	
	/**
	 * Loads the promoted app's icon: doInBackground opens the URL and decodes the stream,
	 * returning null on any error, and onPostExecute sets the result on the main thread, so a
	 * failed download leaves the view with no bitmap.
	 */
	public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		Activity _theActivity;

		public DownloadImageTask(ImageView bmImage, Activity activity) {
			this.bmImage = bmImage;
			this._theActivity = activity;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap icon = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				icon = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
			}
			return icon;
		}

		protected void onPostExecute(Bitmap result) {
			try {
				bmImage.setImageBitmap(result);
			} catch (Exception e) {
			}

		}
	}
	
	/**
	 * Reruns checkHasPoint when a reward-point broadcast arrives; it only receives while the
	 * activity sits between onResume and onPause.
	 */
	private class RewardPointListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("vn.com.game.rewardpoint")) {
				checkHasPoint();
			}

		}
	}
}
