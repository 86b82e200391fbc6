/*
 * Plays the sound clips recorded in a session, starting from the clip that covers a requested
 * timestamp. The constructor turns each StopRecording event, with the latest StartRecording before
 * it, into a track holding a clip file and a start and end time. play stops any playback, then a
 * new thread picks and starts a track under the object's lock and reports the position to the
 * listeners every 100 ms until its own stop flag is set. stop, a finished clip and a failed start
 * each set that flag.
 */
package com.pelnotia.new_graph_handling;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.pelnotia.lorrizo.db.datatypes.Session;
import com.lanneren.sessiondata.SUEvent;
import com.obtarex.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SessionSoundPlayer
{

	private SessionTrack mSessionTrack;
	private final Session mSession;
	private final ArrayList<SessionSoundPlayerListener> listeners = new ArrayList<SessionSoundPlayerListener>();
	/** The current play's flag; true while nothing plays. */
	private volatile AtomicBoolean stop = new AtomicBoolean(true);
	private final ArrayList<SessionTrack> sessionTracks = new ArrayList<SessionTrack>();
	/**
	 * Index of mSessionTrack in sessionTracks, -1 while none is chosen.
	 */
	private int currTrackIndex;

	public SessionSoundPlayer(Session s)
	{
		this.mSession = s;
		ArrayList<SUEvent> events = mSession.getSessionData().getEventsHandler().getEvents();
		SUEvent startEvent = null;
		SUEvent stopEvent = null;
		// A StartRecording without a later StopRecording yields no track.
		for (int i = 0; i < events.size(); i++)
		{
			SUEvent suEvent = events.get(i);
			if (suEvent.getEvent().equals("StartRecording"))
			{
				startEvent = suEvent;
			} else if (suEvent.getEvent().equals("StopRecording"))
			{
				stopEvent = suEvent;
				sessionTracks.add(new SessionTrack(startEvent, stopEvent));
			}
		}
	}

	public void play(final long time)
	{
		// A clip still playing (a seek) is stopped first, and so is its polling, which watches
		// its own flag.
		stop();
		// Each play gets its own flag, so an earlier thread stays stopped after the field is
		// replaced.
		final AtomicBoolean stop = new AtomicBoolean(false);
		this.stop = stop;
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				SessionTrack track;
				// Under stop()'s lock: a stop that comes first keeps any track from starting, and
				// one that comes later finds the track started.
				synchronized (SessionSoundPlayer.this)
				{
					if (stop.get())
						return;
					currTrackIndex = -1;
					mSessionTrack = null;

					try
					{
						for (int i = 0; i < sessionTracks.size(); i++)
						{
							SessionTrack sessionTrack = sessionTracks.get(i);
							if (sessionTrack.contains(time))
							{
								sessionTrack.play(time);
								mSessionTrack = sessionTrack;
								currTrackIndex = i;
								break;
							}
						}
						// No track covers the time, so the first track starting at or after it
						// plays from its beginning.
						if (mSessionTrack == null)
						{
							for (int i = 0; i < sessionTracks.size(); i++)
							{
								SessionTrack sessionTrack = sessionTracks.get(i);
								if (sessionTrack.isAfter(time))
								{
									sessionTrack.play(time);
									mSessionTrack = sessionTrack;
									currTrackIndex = i;
									break;
								}
							}
						}
					} catch (IOException ioe)
					{
						// The clip could not be read: nothing plays.
						stop.set(true);
						for (SessionSoundPlayerListener l : listeners)
						{
							l.onError(ioe);
						}
						return;
					}
					if (mSessionTrack == null)
					{
						stop.set(true);
						for (SessionSoundPlayerListener l : listeners)
						{
							l.onError("Couldnt find session sound");
						}
						return;
					}
					Log.d("index of track= " + currTrackIndex);
					for (SessionSoundPlayerListener l : listeners)
					{
						l.onStart(time);
					}
					// Kept in a local so the polling loop runs outside the lock.
					track = mSessionTrack;
				}
				while (!stop.get())
				{
					if (track == null)
					{
						for (SessionSoundPlayerListener l : listeners)
						{
							l.onError("Can not trace sound current position");
							return;
						}
					}
					for (SessionSoundPlayerListener l : listeners)
					{
						l.onUpdatePlayPosition(track.getCurrentPosition());
					}
					try
					{
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

			};
		};
		t.start();
	}

	public synchronized void stop()
	{
		// Acts only while the current play's flag is clear, so repeated calls give a single
		// onStop; mSessionTrack is null if the thread has not yet chosen a track.
		if (!stop.get())
		{
			stop.set(true);
			if (mSessionTrack != null)
				mSessionTrack.stop();

			for (SessionSoundPlayerListener l : listeners)
			{
				l.onStop();
			}
		}
	}

	public void addSessionSoundPlayerListener(SessionSoundPlayerListener l)
	{
		// A listener already present is not added again.
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeSessionSoundPlayerListener(SessionSoundPlayerListener l)
	{

		listeners.remove(l);
	}

	/**
	 * One recorded clip with its start and end on the session timeline; play and stop own its
	 * MediaPlayer.
	 */
	private class SessionTrack
	{
		private final File trackFile;
		private MediaPlayer mediaPlayer;
		private final long startTime;
		private final long endTime;

		public SessionTrack(SUEvent startEvent, SUEvent stopEvent)
		{
			String trackName = startEvent.getSettings("Clip");
			this.trackFile = mSession.getSessionDir().getSoundFile(trackName);
			this.startTime = startEvent.getTimestamp();
			this.endTime = stopEvent.getTimestamp();
		}

		public boolean isBefore(long time)
		{
			return startTime <= time;
		}

		public boolean isAfter(long time)
		{
			return startTime >= time;
		}

		public boolean contains(long time)
		{
			// Both ends are inclusive.
			return startTime <= time && time <= endTime;
		}

		public void play(final long time) throws IOException
		{
			this.mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try
			{
				mediaPlayer.setDataSource(trackFile.getAbsolutePath());
				mediaPlayer.prepare();
			} catch (IOException ioe)
			{
				// Releases the half-built player before rethrowing, so mediaPlayer is null after a
				// failed play.
				mediaPlayer.release();
				mediaPlayer = null;
				throw ioe;
			}
			mediaPlayer.setOnCompletionListener(new OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// Ends the polling loop and notifies onStop when the clip runs out.
					SessionSoundPlayer.this.stop();
				}
			});
			// Offset into the clip: start 10,000 and time 12,500 seek to 2,500; times before the
			// start seek to 0.
			mediaPlayer.seekTo((int) (time > startTime ? time - startTime : 0));
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.start();
		}

		public void stop()
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}

		public long getCurrentPosition()
		{
			long l = 0;
			try
			{
				// Adds the clip's start so listeners get a session timestamp; on the caught
				// exception 0 is returned.
				l = startTime + mediaPlayer.getCurrentPosition();
			} catch (Exception e)
			{
				// player may already be released
			}
			return l;
		}
	}
}
