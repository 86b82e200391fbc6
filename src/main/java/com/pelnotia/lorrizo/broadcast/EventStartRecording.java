/*
 * Marker event with no data; listeners react only to its type and timestamp.
 */
package com.pelnotia.lorrizo.broadcast;

public class EventStartRecording extends BroadcastEvent {

}
