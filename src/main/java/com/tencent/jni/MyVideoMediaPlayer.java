package com.tencent.jni;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;

import com.tencent.main.ActivityMain;

/**
 * The player of one video: its source, volume, loop mode and id, kept so that MyVideoCallback can
 * rebuild it, and the SurfaceView it is shown on. In circle mode a finished video seeks back to the
 * start instead of reporting its completion; the seek completing restarts it.
 */
public class MyVideoMediaPlayer extends MyMediaPlayer {
	public SurfaceView mSurfaceView;
	private String mFilePathOrUri;
	private float mVolumeLeft = 1.0f, mVolumeRight = 1.0f;
	private boolean mCircleMode = false;
	private int mVideoId;

	/**
	 * A path is read from the assets when the app reads them, else as a file; a URI (http://,
	 * content://...) through the context. Returns false when the source cannot be opened.
	 */
	public boolean setFilePathOrUri(Context context, String filePathOrUri) {
		mFilePathOrUri = filePathOrUri;
		try {
			Uri uri = Uri.parse(filePathOrUri);
			if (uri.getScheme() == null && ((ActivityMain) context).hasReadFromAssets()) {
				// 要去掉“/”
				AssetFileDescriptor afd = context.getAssets().openFd(filePathOrUri.substring(1));
				setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				setDataSource(context, uri);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getFilePathOrUri() {
		return mFilePathOrUri;
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		super.setVolume(leftVolume, rightVolume);
		mVolumeLeft = leftVolume;
		mVolumeRight = rightVolume;
	}

	public float getVolumeLeft() {
		return mVolumeLeft;
	}

	public float getVolumeRight() {
		return mVolumeRight;
	}

	public void setCircleMode(boolean circleMode) {
		mCircleMode = circleMode;
	}

	public boolean getCirleMode() {
		return mCircleMode;
	}

	public void setVideoId(int videoId) {
		mVideoId = videoId;
	}

	public int getVideoId() {
		return mVideoId;
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		super.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (mCircleMode)
					seekTo(0);
				else
					listener.onCompletion(mp);
			}
		});
	}
}
