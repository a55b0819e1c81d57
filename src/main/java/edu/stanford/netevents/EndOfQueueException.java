package edu.stanford.netevents;

/**
 * Signals that there is nothing more to harvest.
 */
public class EndOfQueueException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * A checked exception, so every harvest caller must handle the empty queue.
     */
    public EndOfQueueException(String s)
    {
        super(s);
    }
}
