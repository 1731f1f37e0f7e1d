/*
 * Drives one video's MediaPlayer on an overlay SurfaceView and reports its lifecycle through
 * GLThread.ufoVideoCallback. Creating the surface prepares the player asynchronously, or, after a
 * mid-play surface loss, builds a new player with the same settings and resumes from the saved
 * position. onPrepared then starts playback and seeks back when resuming. Destroying the surface
 * saves the position, reports a pause, and resets and releases the player. Completion and error
 * remove the view and drop the player reference, so later callbacks find null.
 */
package com.tencent.jni;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;

class MyVideoCallback implements SurfaceHolder.Callback,
                    MediaPlayer.OnPreparedListener,
                    MediaPlayer.OnBufferingUpdateListener,
                    MediaPlayer.OnSeekCompleteListener,
                    MediaPlayer.OnCompletionListener,
                    MediaPlayer.OnErrorListener
{
    private SurfaceView        mSurfaceView;
    private MyVideoMediaPlayer mMediaPlayer;
    private ActivityMain       mActivity;
    /**
     * Set when the surface goes away mid-playback; cleared by onSeekComplete after the resume
     * seek.
     */
    private boolean            mPaused;
    private boolean            mCompleted;
    /**
     * Playback position in milliseconds, saved in surfaceDestroyed for the resume seek.
     */
    private int                mCurrentPosition;

    public MyVideoCallback(ActivityMain activity, SurfaceView surfaceView, MyVideoMediaPlayer mediaPlayer)
    {
        mMediaPlayer     = mediaPlayer;
        mActivity        = activity;
        mSurfaceView     = surfaceView;
        mPaused          = false;
        mCompleted       = false;
        mCurrentPosition = 0;
        
        mSurfaceView.setClickable(true);
    }
    
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        Log.e("111111111", "onBufferingUpdate");
    }
    
    public void onCompletion(MediaPlayer mp)
    {
        Log.e("111111111", "onCompletion");
        
        // Set before the view is removed, so any surfaceDestroyed that follows skips the pause
        // report.
        mCompleted = true;
        ((ViewGroup)mSurfaceView.getParent()).removeView(mSurfaceView);
        GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_FINISH);
        mMediaPlayer = null;
    }
    
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Log.e("MyVideoCallback::onError", "onError what = " + what + ", extra = " + extra);
        GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_ERROR);
        ((ViewGroup)mSurfaceView.getParent()).removeView(mSurfaceView);
        
        if (mMediaPlayer != null)
        {
            mMediaPlayer = null;
        }

        // Handled here: the view is gone, so no completion must follow.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Returns when completion or error has already dropped the player.
        if (mMediaPlayer == null)
        {
            return;
        }
        
        Log.e("111111111", "onPrepared");
        // A resume starts and then seeks to the saved position without sending VIDEO_START again;
        // onSeekComplete finishes the resume.
        if (mPaused)
        {
            mMediaPlayer.start();
            mMediaPlayer.seekTo(mCurrentPosition);
        }
        else
        {
            mMediaPlayer.start();
            GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_START);
        }
    }
    
    public void onSeekComplete(MediaPlayer mp)
    {
        Log.e("111111111", "onSeekComplete");
        mMediaPlayer.start();
        
        // The resume seek clears mPaused silently; any other completed seek is reported as
        // VIDEO_REPEAT.
        if (mPaused)
        {
            mPaused = false;
        }
        else
        {
            GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_REPEAT);
        }
    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }
    
    public void surfaceCreated(SurfaceHolder holder)
    {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The surface buffer is fixed to the display's pixel width and height.
        holder.setFixedSize(dm.widthPixels, dm.heightPixels);
        
        // The video surface is put above the GL view while it exists; surfaceDestroyed swaps the
        // order back.
        mSurfaceView.setZOrderMediaOverlay(true);
        mActivity.getGLSurfaceView().setZOrderMediaOverlay(false);
        
        if (mMediaPlayer != null)
        {
            // A first start, or a surface after completion, prepares the existing player.
            if (!mPaused || mCompleted)
            {
                Log.e("111111111", "surfaceCreated by start");
                mMediaPlayer.prepareAsync();
            }
            else
            {
                // the old player was released with the surface, so rebuild it and resume
                Log.e("111111111", "surfaceCreated by resumed");
                MyVideoMediaPlayer mediaPlayer = new MyVideoMediaPlayer();
                mediaPlayer.mSurfaceView = mSurfaceView;
                mediaPlayer.setVolume(mMediaPlayer.getVolumeLeft(), mMediaPlayer.getVolumeRight());
                mediaPlayer.setCircleMode(mMediaPlayer.getCirleMode());
                mediaPlayer.setFilePathOrUri(mActivity, mMediaPlayer.getFilePathOrUri());
                mediaPlayer.setVideoId(mMediaPlayer.getVideoId());
                
                // The JNIInterface map is keyed by video id; replacing the entry makes lookups by
                // that id find the new player.
                mActivity.getGLSurfaceView().getGLThread().getJNIInterface().mMediaPlayerVideo.remove(Integer.valueOf(mMediaPlayer.getVideoId()));
                mActivity.getGLSurfaceView().getGLThread().getJNIInterface().mMediaPlayerVideo.put(mMediaPlayer.getVideoId(), mediaPlayer);
                
                mMediaPlayer = mediaPlayer;
                
                mMediaPlayer.prepareAsync();
                // VIDEO_RESUME is reported as soon as preparation begins, before onPrepared runs.
                GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_RESUME);
            }
            
            // Listeners and the display are attached to whichever player is now current.
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }
    
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        mSurfaceView.setZOrderMediaOverlay(false);
        mActivity.getGLSurfaceView().setZOrderMediaOverlay(true);
        
        if (mMediaPlayer != null)
        {
            if (!mCompleted)
            {
                Log.e("111111111", "surfaceDestroyed by paused");
                // The position is read before pausing so the next surface can seek back to it.
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.pause();
                mPaused = true;
                GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_PAUSE);
            }
            else
            {
                Log.e("111111111", "surfaceDestroyed by completed");
            }

            // Reset and release happen in both branches, so the next surfaceCreated either
            // rebuilds the player or prepares a completed one.
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
    }
}
