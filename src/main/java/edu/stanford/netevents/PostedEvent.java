package edu.stanford.netevents;

/**
 * An event that is posted, or was harvested as posted.
 */
public interface PostedEvent extends Event
{
}
