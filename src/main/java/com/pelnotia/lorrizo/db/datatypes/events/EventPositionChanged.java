/*
 * Builds a position event named after the side the user turned to, stamped with the current
 * threshold.
 */
package com.pelnotia.lorrizo.db.datatypes.events;

import com.pelnotia.lorrizo.position_handle.Position;
import com.lanneren.sessiondata.SUEvent;

public class EventPositionChanged extends SUEvent
{

	public EventPositionChanged(Position curPos, double threshold)
	{
          super(threshold);
		switch (curPos) {
			case RIGHT:
				setEvent("UserTurnToRight");
				break;
			case LEFT:
				setEvent("UserTurnToLeft");
				break;
			case BACK:
				setEvent("UserTurnToBack");
				break;
			case FRONT:
				setEvent("UserTurnToFront");
				break;
			// Any other position leaves the event name unset.
			default:
				break;
		}
		setEventType(TYPE_USER_POSITION_EVENT);
	}

}
