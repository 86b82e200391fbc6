/*
 * Builds algorithm-type session events: one constructor records a snore count, the other records
 * an algorithm state, each stored as a string setting under the snore-count parameter key.
 */
package com.pelnotia.lorrizo.db.datatypes.events;

import com.lanneren.algorithm.SnoreAlgorithm;
import com.lanneren.sessiondata.SUEvent;

public class EventAlgorithmEvent extends SUEvent
{
    public EventAlgorithmEvent(int snoreCount)
    {
        setEventType(TYPE_ALGORITHM_EVENT);
        setEvent("EVENT_INTERNAL_ALGORITHM_SNORE_COUNT");
        setSetting("PARAM_SNORE_COUNT", "" + snoreCount);

    }
    public EventAlgorithmEvent(SnoreAlgorithm.AlgorithmState state)
    {
        setEventType(TYPE_ALGORITHM_EVENT);
        setEvent("EVENT_INTERNAL_ALGORITHM_STATE");
        setSetting("PARAM_SNORE_COUNT", "" + state);
    }
}
