/*
 * Checks, under Robolectric, that when SoundPlayer pauses one clip and plays another, the new clip
 * starts from its beginning and gets the completion listener that was set earlier. The pause,
 * playAt, pause and stop calls at the end only have to run without throwing.
 */
package com.pelnotia.lorrizo.play;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

	/** Each clip is one second long (MediaInfoHost). */
	@Test
	public void aPausedClipGivesWayToAnotherFromItsStart() {
		Context context = RuntimeEnvironment.getApplication();
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records the shadow of every MediaPlayer created from here on, so the newest player can
		// be picked out after the switch.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MediaPlayer.OnCompletionListener ended = mp -> { };
		SoundPlayer sound = new SoundPlayer();
		sound.setOnCompletionListener(ended);
		sound.play(context, Uri.parse("file:///sdcard/first.amr"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		sound.pause();
		sound.play(context, Uri.parse("file:///sdcard/second.amr"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowMediaPlayer second = players.get(players.size() - 1);
		// The first clip got 500 ms of looper time but the second only 100, so a position under
		// 500 rules out carrying on from the point where the first clip paused.
		assertTrue(second.getCurrentPositionRaw() < 500);
		assertSame(ended, second.getOnCompletionListener());
		sound.pause();
		sound.playAt(200);
		sound.pause();
		sound.stop();
	}
}
