package com.pelnotia.progress;

/**
 * an abstract representation of a progress tracker.
 *
 */
public interface ProgressListener 
{
	/**
	 * invoked once the total amount of work is computed.
	 */
	public void onProgressEndComputed(long n);
	
	/**
	 * will be invoked whenever some amount of the operation is completed.
	 * @param i extra progress that has been made since last notification. 
	 */
	public void onUpdateProgress(long i);

	/**
	 * will be invoked on errors or special events
	 * à la, cancelled
	 */

	public void onError(Exception mssg);

	/**
	 * will be invoked once the operation is completed. 
	 */
	public void onDone();
	
	/**
	 * in case content type of work has changed. this is useful if
	 * work can be separated to blocks,( i.e. various threads), each 
	 * with it's task heshtag.
	 */
	public void onTitleUpdate(String whatchaDoin);
}
