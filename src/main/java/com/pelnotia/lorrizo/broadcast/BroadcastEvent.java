/*
 * Base type for broadcast events. It records its creation time in milliseconds, and broadcast()
 * passes it to the Broadcaster that the shared registerer holds for its exact runtime class, doing
 * nothing when none is registered.
 */
package com.pelnotia.lorrizo.broadcast;

public class BroadcastEvent
{
	private static BroadcastRegisterer registrer = BroadcastRegisterer.getInstance();

	private long timestamp;


	public BroadcastEvent()
	{
		timestamp = System.currentTimeMillis();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void broadcast() {
		// The lookup uses getClass(), so listeners registered for a superclass never receive
		// subclass events.
		Broadcaster broadcaster = registrer.getBroadcaster(this.getClass());
		if(broadcaster != null)	{
			broadcaster.broadcast(this);
		}
	}

}
