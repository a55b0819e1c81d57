package edu.stanford.netevents;

/**
 * A handler whose connection for harvesting exceptions can be closed.
 */
public interface ClosableExceptionConnection
{
    public void
    closeExceptionConnection();
}
