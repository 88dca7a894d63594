/*
 * Hosts the app's main screen: a two-tab pager (index 0 a MapFragment, index 1 a ReportFragment)
 * under a navigation drawer. onCreate builds the drawer shell and pager, fetches location once,
 * then starts a Handler loop that re-fetches it every delay milliseconds while the map tab is
 * selected; onDestroy stops that loop. It also asks the "settings" endpoint for the server's app
 * version and a set of pages, which become drawer items. It then re-posts form requests that were
 * saved locally, removing each from storage once it succeeds. onResume refreshes the drawer header
 * from stored user data.
 */
package com.ixrinia.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.ixrinia.android.custom.MyActivity;
import com.ixrinia.android.custom.MyJsonHttpResponseHandler;
import com.ixrinia.android.custom.MyRequestParams;
import com.ixrinia.android.fragment.MapFragment;
import com.ixrinia.android.fragment.ReportFragment;
import com.ixrinia.android.helper.RESTClient;
import com.ixrinia.android.helper.Utils;
import com.ixrinia.android.model.LocalRequestParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends MyActivity {
	public static final int PERMISSION_FINE_LOCATION = 106;
	ViewPager viewPager;
	ViewPagerAdapter adapter;
	TabLayout tabLayout;
	/**
	 * Kept in step with the pager by onPageSelected and read by both location-fetch sites, so
	 * polling only reaches the MapFragment while tab 0 is showing.
	 */
	public boolean isMapFragment = true;
	Drawer navBody;
	View headerView;
	String currentVer;
	public Location mLastKnownLocation;
	Handler handler;
	int delay = 5000; //milliseconds
	/**
	 * Re-posts itself on every run, even when the map tab is not selected, so the loop keeps
	 * ticking every 5000 ms and only the fetch is skipped; only removeCallbacks in onDestroy ends
	 * it.
	 */
	Runnable fetchLocation = new Runnable() {
		@Override
		public void run() {
			if(isMapFragment)
				((MapFragment) adapter.getItem(0)).getLocationData();
			handler.postDelayed(this, delay);
		}
	};

	@Override
	protected String getToolbarTitle() {
		return getString(R.string.app_name);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_main;
	}

	@Override
	protected boolean hideToolbar() {
		return false;
	}

	@Override
	public void onPermissionsGranted(final int requestCode) {
		// Code 106 is the fine-location request, so a grant retries the location fetch that was
		// waiting on it.
		if (requestCode == PERMISSION_FINE_LOCATION) {
			((MapFragment) adapter.getItem(0)).getLocationData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentVer = getCurrentAppVersion();
		setupNavigationDrawer();
		viewPager = findViewById(R.id.main_viewpager);
		setupViewPager(viewPager);
		tabLayout = findViewById(R.id.main_tabs);
		tabLayout.setupWithViewPager(viewPager);

		// Fetches once right away instead of waiting the first 5000 ms for fetchLocation.
		if(isMapFragment)
			((MapFragment) adapter.getItem(0)).getLocationData();
		getSettings();
		sendSavedForms();
		// The Handler is created after the first fetch and before the first post; onDestroy relies
		// on it being non-null.
		handler = new Handler();
		handler.postDelayed(fetchLocation, delay);
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateUserUi();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(fetchLocation);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the stored token as "userToken". The response drives two independent things: an update
	 * prompt and the drawer's page items.
	 */
	private void getSettings() {
		RequestParams reqParams = new RequestParams("userToken", Utils.loadToken(myContext));
		RESTClient.get(myContext, "settings", reqParams, new MyJsonHttpResponseHandler(myContext, getProgressDialog(), "settings", reqParams.toString()) {
			@Override
			protected void action(JSONObject response) {
				final String appVersion = response.optString("app_version");
				try {
					// Versions compare as decimal numbers, e.g. installed "1.2" and server "1.3"
					// give 1.3 > 1.2, so the prompt shows; equal or lower values show nothing.
					double c = Double.parseDouble(currentVer);
					double s = Double.parseDouble(appVersion);
					if (s > c) {
						//there's a new version
						showMessage("A new version is available, please update to the latest version.", new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// The activity closes before the Play Store is opened, so if no
								// store app handles the market URI the user is left with the toast
								// and no main screen.
								finish();
								//goto playstore
								try {
									Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
									Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
									marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(marketIntent);
								} catch (ActivityNotFoundException e) {
									Utils.toaster(myContext, "Unable to find Play Store app");
								}
							}
						});
					}

				} catch (NumberFormatException e) {
					// A version that does not parse skips only the update check; the pages below
					// are still added.
					e.printStackTrace();
				}

				JSONObject pages = response.optJSONObject("pages");
				if (pages != null)
					addPrimaryDrawerItems(pages);
			}
		});
	}

	/**
	 * Replays each request saved by Utils as a POST to its stored endpoint. A request is removed
	 * only in onSuccess, so failed ones stay stored and are sent again the next time this activity
	 * is created.
	 */
	private void sendSavedForms() {
		ArrayList<LocalRequestParam> localRequestParams = Utils.loadRequestParams(myContext);
		Utils.logger("localRequestParams: " + localRequestParams.size());
		for (final LocalRequestParam lrp : localRequestParams) {
			Utils.logger(lrp.getEndpoint());
			MyRequestParams reqParam1 = lrp.getReqParam1();
			Map<String, Object> urlParams = reqParam1.getUrlParams();
			for (Map.Entry<String, Object> stringObjectEntry : urlParams.entrySet()) {
				Object value = stringObjectEntry.getValue();
				// A list value is replaced by its first String element, e.g. [5, "a", "b"] becomes
				// "a". A list holding no String is left unchanged.
				if (value instanceof ArrayList) {
					ArrayList<Object> objects = (ArrayList<Object>) value;
					for (int i = 0; i < objects.size(); i++) {
						if (objects.get(i) instanceof String) {
							stringObjectEntry.setValue(objects.get(i).toString());
							break;
						}
					}
				}
			}
			Utils.logger(reqParam1.toString());
			RESTClient.post(myContext, lrp.getEndpoint(), reqParam1, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Utils.removeRequestParams(myContext, lrp);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
					Utils.logger("failed to send: " + lrp.getEndpoint());
				}

			});
		}
	}

	/**
	 * The add order fixes the indexes: the casts to MapFragment on adapter.getItem(0) elsewhere
	 * depend on MapFragment being added first.
	 */
	private void setupViewPager(ViewPager viewPager) {
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(MapFragment.newInstance(), "Nearby");
		adapter.addFragment(ReportFragment.newInstance(), "Reports");

		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Position 0 is the map tab; any other position turns location polling off.
				switch (position) {
					case 0:
						isMapFragment = true;
						break;

					case 1:
						isMapFragment = false;
						Utils.logger("Page selected " + position);
						break;

					default:
						isMapFragment = false;
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Shows "undefined" when no user is stored; a display name saved by ProfileActivity wins over
	 * the stored user's. This runs on every resume so that profile changes show up after returning.
	 */
	private void updateUserUi() {
		String userName = "undefined";
		String userEmail = "undefined";

		JSONObject userObj = Utils.loadUser(myContext);
		if (userObj != null) {
			userName = userObj.optString("name");
			userEmail = userObj.optString("email");
		}
		String savedName = Utils.loadName(myContext);
		if (savedName != null)
			userName = savedName;

		// headerView is set by setupNavigationDrawer in onCreate, so it is already available on
		// the first onResume.
		if (headerView != null) {
			((TextView) headerView.findViewById(R.id.drawer_header_name)).setText(userName);
			((TextView) headerView.findViewById(R.id.drawer_header_email)).setText(userEmail);
			((TextView) headerView.findViewById(R.id.drawer_header_ver)).setText("v" + currentVer);
		}
	}

	private void setupNavigationDrawer() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated without a parent and kept in a field so updateUserUi can fill its
		// text views on each resume.
		headerView = inflater.inflate(R.layout.drawer_header, null);

		// The drawer starts with only the header; every item is added later by
		// addPrimaryDrawerItems when the settings response arrives.
		navBody = new DrawerBuilder()
				.withActivity(this)
				.withToolbar(getToolbar())
				.withHasStableIds(false)
				.withTranslucentNavigationBar(false)
				.withShowDrawerOnFirstLaunch(false)
				.withHeader(headerView)
				.build();
	}

	/**
	 * Items appear in this order: one per page key in the response, then a divider, then Profile,
	 * Helpline and Logout, with the developer link as a sticky footer. The method is only called
	 * from getSettings, which onCreate calls once, so the items are added once per activity.
	 */
	private void addPrimaryDrawerItems(JSONObject pages) {
		Iterator<String> iterator = pages.keys();
		while (iterator.hasNext()) {
			final String key = iterator.next();
			final String value = pages.optString(key);
			// Each page key becomes an item titled with the key. Clicking it opens AboutActivity
			// with the key as "type" and its string value as "value", both captured when the item
			// is built.
			navBody.addItem(new PrimaryDrawerItem().withName(key).withIcon(FontAwesome.Icon.faw_sticky_note2).withSelectable(false).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
				@Override
				public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
					Intent intent = new Intent(myContext, AboutActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("type", key);
					intent.putExtra("value", value);
					startActivity(intent);
					return false;
				}
			}));
		}

		navBody.addItems(
				new DividerDrawerItem(),
				new PrimaryDrawerItem().withName("Profile").withIcon(FontAwesome.Icon.faw_male).withSelectable(false).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
						Intent intent = new Intent(myContext, ProfileActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						return false;
					}
				}),
				new PrimaryDrawerItem().withName("Helpline").withIcon(FontAwesome.Icon.faw_phone).withSelectable(false).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
						try {
							// The helpline number comes from a string resource and opens in the
							// dialer, so the call is not placed without the user; any failure
							// shows a toast instead.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.helpline_number)));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Utils.toaster(myContext, "Not a valid number");
						}
						return false;
					}
				}),
				new PrimaryDrawerItem().withName("Logout").withIcon(FontAwesome.Icon.faw_sign_out_alt).withSelectable(false).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
						logout();
						return false;
					}
				}));

		navBody.addStickyFooterItem(new SecondaryDrawerItem().withName(R.string.developer).withSelectable(false).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
			@Override
			public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
				try {
					// A failure to open the developer website is only logged, with no toast,
					// unlike the helpline item.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.developer_website)));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.logger("No browser found. Please install one and try again");
				}
				return false;
			}
		}));
	}

	/**
	 * Clears stored preferences before starting LoginActivity. finish() then removes this screen,
	 * so Back does not return to it.
	 */
	private void logout() {
		Utils.toaster(myContext, "You have been logged out");
		Utils.clearPrefs(myContext);
		Intent intent = new Intent(myContext, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Keeps fragments and titles in two parallel lists. addFragment is the only writer and appends
	 * to both, so index i in one list always matches index i in the other.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		/**
		 * Returns the same instance that was added rather than creating a new one, so callers
		 * casting getItem(0) reach the MapFragment stored here.
		 */
		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}
}
