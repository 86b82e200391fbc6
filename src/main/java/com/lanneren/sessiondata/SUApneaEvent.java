/*
 * One apnea detected between two snoring events, with a probability value. Its start time is the
 * preceding snore's start and its end time is the following snore's end, so the apnea span
 * includes both snores.
 */
package com.lanneren.sessiondata;

public class SUApneaEvent
{
    private SUSnoringEvent precedingSnore;
    private SUSnoringEvent followingSnore;
    private double probability;

    /**
     * Leaves both snores null, so toString, getStartTime and getEndTime throw NullPointerException
     * on an event built this way.
     */
    public SUApneaEvent() {}

    public SUApneaEvent(SUSnoringEvent precedingSnore,
                    SUSnoringEvent followingSnore, double probability)
    {
        super();
        this.precedingSnore = precedingSnore;
        this.followingSnore = followingSnore;
        this.probability = probability;
    }


    public SUSnoringEvent getPrecedingSnore()
    {
        return precedingSnore;
    }


    public SUSnoringEvent getFollowingSnore()
    {
        return followingSnore;
    }


    public double getProbability()
    {
        return probability;
    }

    /**
     * Only the probability can change after construction; the bounding snores are fixed.
     */
    public void setProbability(double probability)
    {
        this.probability = probability;
    }

    @Override
    public String toString()
    {
        return "Apnea[start time="
                        + TimeUtils.format(precedingSnore.getStartTime())
                        + " ,end time=" + TimeUtils.format(followingSnore.getEndTime())
                        + " ,probability=" + probability + "]";
    }

    public long getStartTime()
    {
        return precedingSnore.getStartTime();
    }
    
    public long getEndTime()
    {
        return followingSnore.getEndTime();
    }
}
