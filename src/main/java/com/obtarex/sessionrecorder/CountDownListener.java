package com.obtarex.sessionrecorder;

public interface CountDownListener {

	/**
	 * Called on every second that passes while counting down (for updating
	 * the graphic CountDownView, e.g.).
	 * 
	 * @param countDownCount - count of countdown.
	 * @param totalDelay - the whole amount of delay required for countdown.
	 */
	public void showCountDown(int countDownCount, int totalDelay);
}
