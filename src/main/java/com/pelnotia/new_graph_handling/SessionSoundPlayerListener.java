/*
 * Callbacks through which SessionSoundPlayer reports playback start, position, errors and stop.
 */
package com.pelnotia.new_graph_handling;

public interface SessionSoundPlayerListener
{

	public void onStart(long time);

	public void onUpdatePlayPosition(long position);

	public void onError(Object message);

	public void onStop();
}
