/*
 * Plays sounds, videos and raw audio streams through JNIInterface and Audio as the engine would,
 * then checks Robolectric's media player, surface and audio shadows and the callbacks
 * RunningApp.engineLog records. start names each asset's data source by its offset in the package,
 * and media registers a duration under that same name, so a player opened on that asset gets that
 * duration. idle advances the main looper's clock, which moves playback position and triggers
 * completion. show hands each video player a created surface and waits for the engine's callback
 * with code 1.
 */
package com.tencent.jni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.tencent.main.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Sounds, videos and audio streams as the engine drives them, the host's decoding stood in by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Two assets, one in a deep path, so each can be given its own duration through media.
	 */
	static final String A = "/res/placeholder.txt", B = "/res/HeroGame/ScreenSize.640x1024/Script/placeholder.txt";
	RunningApp app;
	JNIInterface jni;

	@Before
	public void start() {
		app = RunningApp.start();
		jni = app.jni();
		// the host's media, named by where the asset lies in the package
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
	}

	@After
	public void finish() {
		app.finish();
	}

	void media(String path, int ms) throws Exception {
		// AssetManager paths have no leading slash, so it is stripped. The asset's offset gives
		// the same name the transform in start produces for the player.
		long offset = app.activity.getAssets().openFd(path.substring(1)).getStartOffset();
		// MediaInfo(ms, 0) gives every player opened on this asset a duration of ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + offset), new MediaInfo(ms, 0));
	}

	static void idle(int ms) {
		// Advances the main looper's clock by ms and runs whatever falls due, so playing players
		// advance by that much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void sounds() throws Exception {
		List<ShadowMediaPlayer> made = new ArrayList<>();
		// Collects each player's shadow in creation order, so the test can reach the players the
		// engine made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			made.add(shadow);
			shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE); // as a device: a released player throws
		});
		media(A, 300);
		media(B, 400);
		// bg plays A and is the sound the background-volume call changes; it also loops. fx plays
		// B, which is cached first. They create the first two players.
		int bg = jni.ufoSoundPlay(A, true, 1f, true, false);
		jni.ufoAddSoundToCache(B, false);
		int fx = jni.ufoSoundPlay(B, false, 1f, false, false);
		ShadowMediaPlayer bgPlayer = made.get(0), fxPlayer = made.get(1);

		// Pause and resume without an id act on both sounds; with an id they act on that sound
		// only.
		jni.ufoSoundPause();
		assertFalse(jni.ufoSoundIsPlaying(bg) || jni.ufoSoundIsPlaying(fx));
		jni.ufoSoundResume();
		assertTrue(jni.ufoSoundIsPlaying(bg) && jni.ufoSoundIsPlaying(fx));
		jni.ufoSoundPause(fx);
		assertFalse(jni.ufoSoundIsPlaying(fx));
		jni.ufoSoundResume(fx);
		assertTrue(jni.ufoSoundIsPlaying(fx));

		// Background volume changes only bg. ufoSoundVolume without an id then sets bg to 0.5, and
		// the id form sets fx to 0.7.
		jni.ufoBackgroundSoundVolume(0.2f);
		assertEquals(0.2f, bgPlayer.getLeftVolume(), 0);
		assertEquals(1f, fxPlayer.getLeftVolume(), 0);
		jni.ufoSoundVolume(0.5f);
		jni.ufoSoundVolume(fx, 0.7f);
		assertEquals(0.5f, bgPlayer.getLeftVolume(), 0);
		assertEquals(0.7f, fxPlayer.getLeftVolume(), 0);

		// At 250 ms fx reports 250 of its 400 ms. After 200 ms more, at 450 ms, it has ended while
		// bg goes on looping.
		idle(250);
		assertEquals(250, jni.ufoSoundCurrentTime(fx));
		assertEquals(400, jni.ufoSoundTotalTime(fx));
		idle(200);
		assertTrue(jni.ufoSoundIsPlaying(bg)); // looping
		assertFalse(jni.ufoSoundIsPlaying(fx));
		// A cached sound that has finished plays again under the same id.
		assertEquals(fx, jni.ufoSoundPlay(B, false, 1f, false, false)); // from the cache
		assertTrue(jni.ufoSoundIsPlaying(fx));

		// Stopping fx by id leaves bg playing.
		jni.ufoSoundStop(fx);
		assertTrue(jni.ufoSoundIsPlaying(bg));
		int again = jni.ufoSoundPlay(B, false, 1f, false, false); // the cached sound, stopped
		assertTrue(again != 0 && jni.ufoSoundIsPlaying(again));
		// Stop without an id ends bg's player, which reaches END.
		jni.ufoSoundStop();
		assertEquals(State.END, bgPlayer.getState());
		assertFalse(jni.ufoSoundIsPlaying(bg));

		// Once B leaves the cache it gets a new id and plays its 400 ms to PLAYBACK_COMPLETED. The
		// next play call releases that player even though it fails and returns 0 for a missing
		// file.
		jni.ufoRemoveSoundFromCache(B);
		int once = jni.ufoSoundPlay(B, false, 1f, false, false);
		assertNotEquals(fx, once);
		idle(500);
		ShadowMediaPlayer finished = made.get(made.size() - 1);
		assertEquals(State.PLAYBACK_COMPLETED, finished.getState());
		assertEquals(0, jni.ufoSoundPlay("/res/none.ogg", false, 1f, false, false));
		assertEquals(State.END, finished.getState());
	}

	/** What the host does with a video's surface: made, or lost and made again. */
	static void surfaceCreated(MyVideoMediaPlayer player, boolean lostFirst) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(player.mSurfaceView).getFakeSurfaceHolder();
		// Iterates over a copy of the callback list so the loop is unaffected if a callback
		// changes the holder's list.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			if (lostFirst) {
				callback.surfaceDestroyed(holder);
			}
			callback.surfaceCreated(holder);
		}
		// Runs the main-thread work the surface callbacks posted.
		idle(0);
	}

	MyVideoMediaPlayer show(int id) {
		// Idles first so posted work has run before the player is looked up in mMediaPlayerVideo
		// by id.
		idle(0);
		MyVideoMediaPlayer player = jni.mMediaPlayerVideo.get(id);
		surfaceCreated(player, false);
		RunningApp.awaitEngine("ufoVideoCallback(" + id + ", 1)");
		return player;
	}

	@Test
	public void videos() throws Exception {
		media(A, 300);
		// a is created with true and b with false as second argument; a's rebuilt player later
		// reports getCirleMode true.
		int a = jni.ufoVideoPlay(A, true, 0.5f), b = jni.ufoVideoPlay(A, false, 1f);
		MyVideoMediaPlayer loop = show(a), once = show(b);

		jni.ufoVideoPause();
		assertFalse(jni.ufoVideoIsPlaying(a) || jni.ufoVideoIsPlaying(b));
		jni.ufoVideoResume();
		assertTrue(jni.ufoVideoIsPlaying(a) && jni.ufoVideoIsPlaying(b));
		jni.ufoVideoPause(a);
		assertFalse(jni.ufoVideoIsPlaying(a));
		jni.ufoVideoResume(a);
		assertTrue(jni.ufoVideoIsPlaying(a));
		jni.ufoVideoVolume(0.3f);
		jni.ufoVideoVolume(b, 0.6f);
		// The call without an id sets a to 0.3, and the id form sets b to 0.6.
		assertEquals(0.3f, shadowOf(loop).getLeftVolume(), 0);
		assertEquals(0.6f, once.getVolumeRight(), 0);

		// After 350 ms both 300 ms videos have passed their end. a reports code 6 and keeps
		// playing; b reports 3 and its surface leaves the layout.
		idle(350);
		RunningApp.awaitEngine("ufoVideoCallback(" + a + ", 6)");
		RunningApp.awaitEngine("ufoVideoCallback(" + b + ", 3)");
		assertTrue(jni.ufoVideoIsPlaying(a));
		assertNull(once.mSurfaceView.getParent());
		// Losing and recreating a's surface builds a new player for id a and reports code 5. The
		// new player keeps loop mode, playing state and the 0.3 volume.
		surfaceCreated(loop, true);
		RunningApp.awaitEngine("ufoVideoCallback(" + a + ", 5)");
		MyVideoMediaPlayer rebuilt = jni.mMediaPlayerVideo.get(a);
		assertTrue(rebuilt != loop && rebuilt.isPlaying() && rebuilt.getCirleMode());
		assertEquals(0.3f, shadowOf(rebuilt).getLeftVolume(), 0);

		String uri = "http://127.0.0.1/v.mp4";
		// A URL source next to an asset: stopping c by id leaves d playing, and stop without an id
		// halts d and removes its surface.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new MediaInfo(300, 0));
		MyVideoMediaPlayer c = show(jni.ufoVideoPlay(A, false, 1f)), d = show(jni.ufoVideoPlay(uri, false, 1f));
		jni.ufoVideoStop(c.getVideoId());
		idle(0);
		assertNull(c.mSurfaceView.getParent());
		assertTrue(d.isPlaying());
		jni.ufoVideoStop();
		idle(0);
		assertNull(d.mSurfaceView.getParent());
		assertFalse(d.isPlaying());

		MyVideoMediaPlayer e = show(jni.ufoVideoPlay(A, false, 1f));
		// A player error reaches the engine as code 2, and the video's surface leaves the layout.
		shadowOf(e).invokeErrorListener(1, 0);
		RunningApp.awaitEngine("ufoVideoCallback(" + e.getVideoId() + ", 2)");
		assertNull(e.mSurfaceView.getParent());

		// A missing asset returns id 0 and reports code 0 for id 0.
		assertEquals(0, jni.ufoVideoPlay("/res/none.mp4", false, 1f));
		RunningApp.awaitEngine("ufoVideoCallback(0, 0)");
	}

	@Test
	public void audioStreams() throws Exception {
		List<byte[]> written = new ArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
		Audio audio = new Audio();
		audio.java_ufoAudioOutputCreate(8000, 1, 16, 64, 4, 7, 0, 1);
		audio.java_ufoAudioOutputPlay(5);
		// Once stream 5 reports (5, 7, 64) to the engine, the first data handed to the track must
		// be the bytes 0 to 63 in order.
		RunningApp.awaitEngine("audioOutputNotifyCallback(5, 7, 64)");
		byte[] ramp = new byte[64];
		for (int i = 0; i < 64; i++) {
			ramp[i] = (byte) i;
		}
		assertArrayEquals(ramp, written.get(0));
		audio.java_ufoAudioOutputStop(5);

		// the microphone hands over less than a buffer at a time, and fails its second read
		List<Integer> offsets = Collections.synchronizedList(new ArrayList<>());
		// Each read records its offset and delivers at most 40 bytes. The second read returns an
		// error.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				offsets.add(offset);
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return 0;
				}
				return offsets.size() == 2 ? AudioRecord.ERROR_INVALID_OPERATION : Math.min(size, 40);
			}
		});
		audio.java_ufoAudioInputCreate(8000, 1, 16, 64, 4, 7, 0, 2);
		assertEquals(1, audio.java_ufoAudioInputStart(9));
		RunningApp.awaitEngine("audioInputNotifyCallback(9, 7, 64)");
		// Read one at offset 0 delivers 40 bytes, and read two at offset 40 fails. Read three
		// starts again at 0, so those 40 bytes never reach the engine.
		assertEquals(0, (int) offsets.get(2)); // the part-filled buffer is dropped
		assertEquals(1, audio.java_ufoAudioInputStop(9));
		// The input callbacks are counted 200 ms after stop, then again 100 ms later; an unchanged
		// count shows reading ended.
		Thread.sleep(200);
		long heard = RunningApp.engineLog().stream().filter(line -> line.startsWith("audioInput")).count();
		Thread.sleep(100);
		assertEquals(heard, RunningApp.engineLog().stream().filter(line -> line.startsWith("audioInput")).count());
	}
}
