package com.weldano.tad.vodplayer.activity;

import android.app.Activity;

import com.weldano.tad.vodplayer.activity.vod_3d.Vod3DPlayer;

/** Stand-in for the T ad SDK's player selection: the built-in player is Vod3DPlayer. */
public interface PlayerSelector {
	static Player createPlayer(String multimediaId, Activity activity) {
		return new Vod3DPlayer(activity);
	}
}
