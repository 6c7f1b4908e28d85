/*
 * Plays a URL on a SurfaceView through the shared MainActivity.player once the surface exists.
 * surfaceCreated attaches the surface, sets the "url" argument as the data source and starts an
 * async prepare. When preparation finishes, type 1 seeks to MainActivity.current before starting,
 * and every other type starts from the beginning. The host calls pause and
 * disableForceOrientation.
 */
package com.app.thethaohd;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.evravio.common.Util;

public class VideoViewSurfaceFragment extends Fragment implements SurfaceHolder.Callback {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SurfaceView surfaceView = new SurfaceView(getActivity());
		surfaceView.getHolder().addCallback(this);
		return surfaceView;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player belongs to MainActivity; this fragment neither creates it nor releases it.
		final MediaPlayer player = MainActivity.player;
		try {
			player.setDisplay(holder);
			// MediaPlayer accepts setDataSource only in its idle state; otherwise it throws, the
			// error is logged, and nothing plays.
			player.setDataSource(getArguments().getString("url"));
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// 1 is the type ChanelListFragment sends for lists whose type does not end in
					// "channels".
					if (getArguments().getInt("type") == 1)
						mp.seekTo(MainActivity.current);
					mp.start();
				}
			});
			// Returns at once; onPrepared runs later, when preparation completes.
			player.prepareAsync();
		} catch (Exception e) {
			Util.Log("TEST", "play: " + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Playback is not stopped here when the surface goes away; stopping is left to pause.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void pause() {
		if (MainActivity.player != null && MainActivity.player.isPlaying())
			MainActivity.player.pause();
	}

	public void disableForceOrientation() {
		// Lets the sensor choose the orientation again in place of a fixed one.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
