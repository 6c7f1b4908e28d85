/*
 * A drawer list with "home" at position 0 and the group names after it, where a pick is reported
 * to the host activity through NavigationDrawerCallbacks. onCreate selects position 0 before any
 * view exists. The host then calls setUp after the view is built, passing the DrawerLayout and the
 * groups, and can call setListData later to refresh the names. mCurrentSelectedPosition remembers
 * the choice, so the highlight comes back each time the list is refilled.
 */
package com.app.thethaohd;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.thethaohd.com.app.thethaohd.obj.GroupObj;

import java.util.ArrayList;

public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	private ArrayAdapter<String> mAdapter;
	private int mCurrentSelectedPosition = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface fails here with ClassCastException.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Runs before onCreateView, so both views are still null: selectItem only records position
		// 0 and notifies the activity.
		selectItem(mCurrentSelectedPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setBackgroundColor(Color.WHITE);
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The activated layout together with CHOICE_MODE_SINGLE lets setItemChecked highlight the
		// chosen row.
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1);
		mDrawerListView.setAdapter(mAdapter);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	/**
	 * Needs onCreateView to have run first, because setListData uses mAdapter and mDrawerListView.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, ArrayList<GroupObj> groups) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		setListData(groups);
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.app_name, R.string.app_name);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
	}

	public void setListData(ArrayList<GroupObj> groups) {
		mAdapter.clear();
		// Home is always row 0, so group i shows at drawer position i + 1; for example, two groups
		// give three rows.
		mAdapter.add(getString(R.string.home));
		for (GroupObj group : groups)
			mAdapter.add(group.getName());
		// clear drops the checked state, so the remembered position is checked again after the
		// refill.
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
	}

	public boolean isDrawerOpen() {
		// Returns false until setUp has given a DrawerLayout.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null)
			mDrawerListView.setItemChecked(position, true);
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		mCallbacks.onNavigationDrawerItemSelected(position);
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the item first (the home button opens or closes the drawer);
		// otherwise the default handling runs.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
