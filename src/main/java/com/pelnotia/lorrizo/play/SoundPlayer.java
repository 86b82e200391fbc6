/*
 * Plays one sound URI through a new MediaPlayer for each session and remembers where playback
 * paused. setWhatToPlay stores the context and URI and resets the saved position. play() and
 * playAt() create and start a player; pause() saves the position and releases the player, while
 * stop() releases it but keeps the position. setWhatToPlay, or play(Context, Uri), must come
 * before play() or playAt().
 */
package com.pelnotia.lorrizo.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class SoundPlayer {

	private MediaPlayer mPlayer = null;

	private Context mContext;

	private Uri mSoundUri;

	private boolean inSession;

	/**
	 * Milliseconds saved by pause(). stop() leaves this unchanged, so a later play() resumes from
	 * here.
	 */
	private int currentPosition;

	private MediaPlayer.OnCompletionListener onCompletionListener;
	
	public void play() {
		if (mSoundUri == null) {
			throw new IllegalArgumentException("dont have anything to play");
		}
		mPlayer = MediaPlayer.create(mContext, mSoundUri);
		// Wraps the saved position into the track, so 3500 ms saved on a 3000 ms sound starts
		// playback at 500 ms.
		mPlayer.seekTo(currentPosition % mPlayer.getDuration());
		mPlayer.setOnCompletionListener(onCompletionListener);
		inSession = true;
		mPlayer.start();

	}

	public boolean isInSession() {
		return inSession;
	}

	public void play(Context context, Uri onwhat) {
		if (isInSession()) {
			stop();
		}
		setWhatToPlay(context, onwhat);
		play();
	}

	public void stop() {
		// after pause() the player is already released
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
		inSession = false;
	}

	public void pause() {
		if (mPlayer == null) {
			throw new IllegalStateException("cant pause");
		}
		this.currentPosition = mPlayer.getCurrentPosition();
		mPlayer.release();
		mPlayer = null;
		inSession = false;
	}

	/**
	 * Kept for each player that play() or playAt() creates.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
		if (mPlayer != null) {
			mPlayer.setOnCompletionListener(onCompletionListener);
		}
	}

	public void setWhatToPlay(Context mContext, Uri mSoundUri) {
		this.mContext = mContext;
		this.mSoundUri = mSoundUri;
		// a new source starts at its beginning
		this.currentPosition = 0;
	}

	public void playAt(int msec) {
		if (mSoundUri == null) {
			throw new IllegalStateException("dont have anything to play");
		}
		// A running player is only moved to msec; otherwise a new player is created and started at
		// msec.
		if (isInSession()) {
			mPlayer.seekTo(msec);
		} else {
			mPlayer = MediaPlayer.create(mContext, mSoundUri);
			mPlayer.seekTo(msec);
			mPlayer.setOnCompletionListener(onCompletionListener);
			inSession = true;
			mPlayer.start();
		}

	}

}
