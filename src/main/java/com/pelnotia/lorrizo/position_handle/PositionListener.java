/*
 * Callback that PositionMonitor calls with each reported position.
 */
package com.pelnotia.lorrizo.position_handle;

public interface PositionListener {
	public void onPositionChange(Position newPos);

}
