/*
 * Builds a two-page pager for one channel group: page 0 lists channels and page 1 lists videos.
 * Each page is a ChanelListFragment that gets its type and title by page index and this fragment's
 * group id. TYPES and TITLES are read with the same index, so they must keep the same length and
 * order.
 */
package com.app.thethaohd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainTabFragment extends Fragment {

	private static final String[] TYPES = { "channels", "vods" };
	private static final int[] TITLES = { R.string.channels, R.string.videos };

	/**
	 * position is not stored; only groupId reaches the arguments.
	 */
	public static MainTabFragment newInstance(int position, String groupId) {
		MainTabFragment fragment = new MainTabFragment();
		Bundle args = new Bundle();
		args.putString("id", groupId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_main_tab, container, false);
		// Uses the child fragment manager, so the list pages are nested under this fragment and
		// are found through its child manager.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
				ChanelListFragment list = new ChanelListFragment();
				Bundle args = new Bundle();
				args.putString("type", TYPES[i]);
				// Both pages get the same group id, so both lists describe one group.
				args.putString("id", getArguments().getString("id"));
				args.putString("title", getString(TITLES[i]));
				list.setArguments(args);
				return list;
			}

			@Override
			public int getCount() {
				return TYPES.length;
			}

			@Override
			public CharSequence getPageTitle(int i) {
				return getString(TITLES[i]);
			}
		});
		return pager;
	}
}
