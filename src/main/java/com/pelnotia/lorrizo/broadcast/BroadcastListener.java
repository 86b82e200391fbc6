/*
 * Callback contract for listeners receiving broadcast events of type T.
 */
package com.pelnotia.lorrizo.broadcast;

public interface BroadcastListener<T extends BroadcastEvent>
{

	public void onBroadcast(T it);

}
