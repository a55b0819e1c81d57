package edu.stanford.netevents;

import java.util.Date;

/**
 * An event that failed processing and was sent to the exception topic.
 */
public interface ExceptedEvent extends Event
{
    /**
     * Written into the message and read back unchanged, to the millisecond.
     */
    public Date
    getExceptedAt();

    /**
     * How many times the event has been excepted.
     */
    public int
    getHarvestCount();
}
