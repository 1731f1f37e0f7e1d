package com.tencent.jni;

import android.media.MediaPlayer;

/**
 * A MediaPlayer that remembers being paused, so resume() carries on only a paused sound.
 */
public class MyMediaPlayer extends MediaPlayer {
	private boolean mPaused = false;

	@Override
	public void pause() {
		super.pause();
		mPaused = true;
	}

	public void resume() {
		if (mPaused) {
			mPaused = false;
			start();
		}
	}
}
