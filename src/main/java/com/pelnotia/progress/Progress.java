package com.pelnotia.progress;

import java.util.ArrayList;

public abstract class Progress<T> implements ProgressListener
{

	private ArrayList<ProgressListener> progressListeners = new ArrayList<ProgressListener>();

	/**
	 * end holds -1 until computed, the total once computed, and -2 after fireDone.
	 */
	private long end =-1;

	private long currProgress=0;

	/**
	 * associates the listener to a progress the next time
	 * this progress bar will execute.
	 * if the progress bar is executing at the time of the 
	 * registration, associate it to the current run.
	 * @param listener
	 */
	public void addProgressListener(ProgressListener listener)
	{
		synchronized (progressListeners)
		{
			// A late listener is caught up. It gets the total and all progress so far as one
			// update, or gets onDone directly. An end of 0 sends neither.
			if(end >0 )
			{
				listener.onProgressEndComputed(end);
				listener.onUpdateProgress(currProgress );
			}
			else if(end ==-2)
			{
				listener.onDone();
			}
			// A listener already registered is not added twice, but it is still caught up again.
			if(!progressListeners.contains(listener))
				progressListeners.add(listener);
		}
	}

	public void fireUpdate(long i)
	{
		synchronized (progressListeners)
		{
			for (ProgressListener pl : progressListeners)
			{
				pl.onUpdateProgress(i);
			}
			// Listeners get the delta, while currProgress keeps the running sum.
			currProgress+=i;
		}

	}

	public void fireDone()
	{
		synchronized (progressListeners)
		{
			for (ProgressListener pl : progressListeners)
			{
				pl.onDone();

			}
			// The list is emptied after done. Later registrations get onDone at once but are still
			// added.
			progressListeners.clear();
			end =-2;
		}
	}

	protected void fireEndComupted(long n)
	{
		synchronized (progressListeners)
		{
			this.end = n;
			for (ProgressListener pl : progressListeners)
			{
				pl.onProgressEndComputed(n);
			} 
		}

	}

	public abstract T doProgress();

	protected abstract long computeProgressEnd();

	/**
	 * NOTE : very careless way of handling or dealing with errors. 
	 * in case of erroneous use in case of a serious failure, an 
	 * exception will haunt you down in the form of an endless loop 
	 */
	@Override
	public void onError(Exception mssg)
	{
		fireErrorOccurred(mssg);
	}

	protected void fireErrorOccurred(Exception mssg)
	{
		// Listener callbacks run while the lock on progressListeners is held.
		synchronized (progressListeners)
		{
			for (ProgressListener pl : progressListeners)
			{
				pl.onError(mssg);
			}
		}
	}
	@Override
	public void onDone()
	{
	}

	@Override
	public void onTitleUpdate(String whatchaDoin)
	{
		fireTitleUpdate(whatchaDoin);
	}

	protected void fireTitleUpdate(String whatchaDoin)
	{
		synchronized (progressListeners)
		{
			for (ProgressListener pl : progressListeners)
			{
				pl.onTitleUpdate(whatchaDoin);
			}
		}
	}

	@Override
	public void onProgressEndComputed(long n){

	}

	/**
	 * Incoming updates are forwarded, so a Progress can listen to another one. The end and done
	 * events it receives are not forwarded.
	 */
	@Override
	public void onUpdateProgress(long i)
	{
		fireUpdate(i);
	}
	

}
