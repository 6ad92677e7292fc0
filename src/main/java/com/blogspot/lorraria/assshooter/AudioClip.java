package com.blogspot.lorraria.assshooter;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * A sound clip on a MediaPlayer for a raw resource, as GameEngine.AudioClipLoop gets one.
 */
public class AudioClip {
	private MediaPlayer mPlayer;

	public AudioClip(Context ctx, int resID) {
		// Any exception from create is swallowed here, leaving mPlayer null.
		try {
			mPlayer = MediaPlayer.create(ctx, resID);
		} catch (Exception e) { }
	}
}
