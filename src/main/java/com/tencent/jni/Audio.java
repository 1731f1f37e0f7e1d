/*
 * Bridges native audio code to Android's AudioRecord and AudioTrack. For input, create builds a
 * recorder, start launches a reader thread that hands full bufferSize chunks to
 * audioInputNotifyCallback, and stop clears the thread flag and stops the recorder. For output,
 * create builds a streaming track with a marker one buffer in, and play asks native code to fill
 * one buffer and writes it; reaching the marker stops the track. Input and output share the
 * callback, userdata and buffer size fields, so the last create call sets them for both.
 */
package com.tencent.jni;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

public class Audio
{
    private AudioTrack    audioTrack;
    private AudioRecord    audioRecord;
    private audioRecvThread    thread;

    static private boolean   s_bInit = false;
    private int audioHandle;
    private int bufferSize;
    private int bufferCount;
    private int playbackObj;
    private int callback;
    private int userdata;
    public native int  audioOutputNotifyCallback(int obj, int callback, int size, byte[] buffer);
    public native int  audioInputNotifyCallback(int obj,  int callback, int size, byte[] buffer);

    public native int ufoChirpSend(byte[] buf);
    public native int ufoChirpRecv();

    /**
     * Channel 1 selects mono and any other value stereo; samplesize 16 selects 16-bit PCM and any
     * other value 8-bit. Always returns 1.
     */
    public int java_ufoAudioInputCreate(int samplerate, int channel, int samplesize, int buffersize, int buffercount, int callback, int userdata, int handle)
    {
        this.audioHandle = handle;
        this.callback = callback;
        this.userdata = userdata;
        bufferSize    = buffersize;
        bufferCount   = buffercount;

        int cfgChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        if (channel == 1)
            cfgChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        else
            cfgChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

        int sampleBit = AudioFormat.ENCODING_PCM_16BIT;
        if (samplesize == 16)
            sampleBit = AudioFormat.ENCODING_PCM_16BIT;
        else
          sampleBit = AudioFormat.ENCODING_PCM_8BIT;

        // Example: buffersize 2048 and buffercount 4 give 8192; with a platform minimum of 3840
        // the recorder gets 8192, and with a larger minimum the minimum is kept.
        int buffercnt = AudioRecord.getMinBufferSize(samplerate, cfgChannel, sampleBit);
        if (bufferSize * bufferCount > buffercnt)
        buffercnt = bufferSize * bufferCount;
        // The previous recorder is released before it is replaced.
        if (audioRecord != null)
            audioRecord.release();
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, samplerate, cfgChannel, sampleBit, buffercnt);
        return 1;
    }
    /**
     * Starts only when no reader is running, otherwise it returns 0. A recorder that does not start
     * recording also returns 0, and no reader thread starts.
     */
    public int java_ufoAudioInputStart(int obj)
    {
        Log.e("java_ufoAudioInputStart", "java_ufoAudioInputStart in java");

        if (thread == null || thread.bInputStart == false)
        {
            try {
                audioRecord.startRecording();
            } catch (Throwable t) {
                Log.e("AudioRecord", "Recording Failed");
            }
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
                return 0;

            Log.e("AudioRecord", "start thread2");
            thread = new audioRecvThread(obj);
            thread.bInputStart = true;
            thread.start();

            return 1;
        }
        return 0;
    }
    /**
     * Returns 1 only when a reader thread exists and is running; clearing its flag ends the reader
     * loop once its current read returns.
     */
    public int java_ufoAudioInputStop(int obj)
    {
        if (thread == null || thread.bInputStart == true)
        {
            if (thread != null)
            {
                Log.e("AudioRecord", "stop thread2");

				        thread.bInputStart = false;
        				audioRecord.stop();
                return 1;
            }
        }
        return 0;
    }
    public int java_ufoAudioOutputCreate(int samplerate, int channel, int samplesize, int buffersize, int buffercount, int callback, int userdata, int handle)
    {
        this.audioHandle = handle;
        this.callback = callback;
        this.userdata = userdata;
        bufferSize    = buffersize;
        bufferCount   = buffercount;

        int cfgChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        if (channel == 1)
            cfgChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        else
            cfgChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

        int sampleBit = AudioFormat.ENCODING_PCM_16BIT;
        if (samplesize == 16)
            sampleBit = AudioFormat.ENCODING_PCM_16BIT;
        else
            sampleBit = AudioFormat.ENCODING_PCM_8BIT;

         // Unlike input, the track size is taken as bufferSize times bufferCount, with no platform
         // minimum applied.
         int buffercnt = bufferSize * bufferCount;

        if (audioTrack != null)
            audioTrack.release();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, cfgChannel, sampleBit, buffercnt, AudioTrack.MODE_STREAM);
        // The marker is in frames: bytes divided by channel count times bytes per sample. Example:
        // 4096 bytes, 2 channels, 16-bit gives 4096 / (2 × 2) = 1024 frames.
        audioTrack.setNotificationMarkerPosition(bufferSize / (channel * (samplesize/8)));
        audioTrack.setPlaybackPositionUpdateListener(new Playback());
        return 1;
    }
    /**
     * Each call plays one native-filled buffer; the marker placed at that buffer's end stops the
     * track through Playback.
     */
    public int java_ufoAudioOutputPlay(int obj)
    {
        playbackObj = obj;
        byte[] buffer = new byte[bufferSize];
        audioTrack.play();
        audioOutputNotifyCallback(obj, callback, bufferSize, buffer);
        audioTrack.write(buffer, 0, bufferSize);
        return 1;
    }

    public int java_ufoAudioOutputStop(int obj)
    {
        audioTrack.stop();
        return 1;
    }

    private class audioRecvThread extends Thread {
        /**
         * Written by start and stop on the caller's thread and read by the reader thread, hence
         * volatile.
         */
        public volatile boolean    bInputStart;

        int obj = 0;
        public audioRecvThread(int obj)
        {
            this.obj = obj;

        }
        @Override
        public void run()
        {
            // One array is passed to every callback and overwritten by the next read.
            byte[] bytes_pkg = new byte[bufferSize];
            while (bInputStart)
            {
                // A read that returns 0 or a negative value skips delivery, and the loop simply
                // reads again.
                int size = audioRecord.read(bytes_pkg, 0,bufferSize);

                // Short reads are topped up until a full bufferSize buffer exists. A stop or a
                // failed read during filling drops the partial buffer instead of delivering it.
                if(size>0 && size <= bufferSize) {
                    // fill the rest of the buffer before handing it over
                    while (size < bufferSize && bInputStart) {
                        int read = audioRecord.read(bytes_pkg, size, bufferSize - size );
                        if (read < 0)
                            break;
                        size += read;
                    }

                   if (bInputStart && size == bufferSize)
                        audioInputNotifyCallback(obj, callback, bufferSize, bytes_pkg);
                }
            }
            Log.e("AudioRecord", "exit thread2");
        }
    }

    /**
     * Stops the track when the marker set in java_ufoAudioOutputCreate is reached; periodic
     * notifications are ignored.
     */
    class Playback implements AudioTrack.OnPlaybackPositionUpdateListener
    {
        @Override
        public void onMarkerReached(AudioTrack track)
        {
            audioTrack.stop();
        }
        @Override
        public void onPeriodicNotification(AudioTrack track)
        {
        }
    }
}
