package edu.stanford.netevents;

import java.io.File;

/**
 * Posts, harvests, checkpoints and excepts events.
 */
public interface RPCHandler
{
    public void
    post(Event event);

    /**
     * Post each event of a file, one "domain topic refid [parms...]" a line.
     */
    public void
    post(File someEventsFile);

    /**
     * Return at most batchSize events.
     */
    public Event[]
    harvestEvents(int batchSize)
        throws EndOfQueueException;

    public ExceptedEvent
    harvestException()
        throws EndOfQueueException;

    /**
     * Checkpointing an event ends the batch it belongs to; the next harvest starts after it.
     */
    public void
    checkpoint(Event event);

    public void
    checkpoint(ExceptedEvent exceptedEvent);

    public void
    except(Event event, String status, int errorNum, String errorMessage);

    /**
     * Re-excepting replaces the status and error and raises the harvest count by one.
     */
    public void
    except(ExceptedEvent exceptedEvent, String status, int errorNum, String errorMessage);

    public void
    shutdown();
}
