/*
 * Shows one list of channels or videos loaded from the app server for a group or item id, and
 * hands taps to the host activity. The "title" argument labels the header, and "type" picks both
 * the request path and the JSON key the rows are read from. Rows are added to the adapter and to
 * ids in the same order, so a list position maps straight to an id. On a tap the id is sent in a
 * Bundle to the activity, which must implement OnFragmentInteractionListener.
 */
package com.app.thethaohd;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ChanelListFragment extends ListFragment {

	/**
	 * Kept in step with the adapter: ids.get(i) is the id of the row that shows the i-th name.
	 */
	private ArrayList<String> ids = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("title"));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		setListAdapter(adapter);
		// ids lives on the fragment while the adapter is rebuilt on every call here, so clearing
		// keeps both starting empty and in step.
		ids.clear();
		final String type = getArguments().getString("type");
		// One session value feeds s, profilehash and md5, so the server can rebuild both hashes
		// from the s it receives.
		long session = StaticVar.getSession();
		RequestParams rp = new RequestParams();
		rp.put("appid", StaticVar.appid);
		rp.put("s", session + "");
		rp.put("profileid", StaticVar.profileid);
		rp.put("profilehash", StaticVar.getProfileHash(session));
		rp.put("md5", StaticVar.getMd5(session));
		rp.put("id", getArguments().getString("id"));
		// The path is the type argument as given, e.g. "channels" requests /mobiletv/ws/channels,
		// and the reply's array is read under that same key.
		new AsyncHttpClient().get(StaticVar.host + "/mobiletv/ws/" + type, rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Any status other than 1 leaves the list empty; a missing key or field throws
					// and is only printed, keeping the rows added before it.
					if (response.getInt("status") == 1) {
						JSONArray items = response.getJSONArray(type);
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = items.getJSONObject(i);
							ids.add(item.getString("id"));
							adapter.add(item.getString("name"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Bundle data = new Bundle();
		data.putInt("rqCode", 0);
		// A type ending in "channels" (channels, relatechannels) is sent as 0, and every other
		// type as 1.
		data.putInt("type", getArguments().getString("type").endsWith("channels") ? 0 : 1);
		data.putString("id", ids.get(position));
		((OnFragmentInteractionListener) getActivity()).onFragmentInteraction(data);
	}
}
