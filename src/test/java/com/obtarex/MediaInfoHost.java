/*
 * Gives every Robolectric media source one second of media, so the app's MediaPlayer can play any
 * clip while the tests run.
 */
package com.obtarex;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for sound: Robolectric's MediaPlayer plays only sources it has media info for,
 * so every source gets one second of media before the app starts.
 */
public class MediaInfoHost implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public MediaInfo get(DataSource source) {
				// Builds MediaInfo with a 1000 ms duration and a 0 ms preparation delay for any
				// source. A player that runs to its end therefore stops at position 1000, which
				// MonitorTest checks.
				return new MediaInfo(1000, 0);
			}
		});
	}
}
