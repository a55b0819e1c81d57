package edu.stanford.netevents;

/**
 * Signals that the JMS queue end has been reached.
 */
public class JmsEndOfQueueException extends EndOfQueueException
{
    /**
     * Fixed serial version keeps serialized instances readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    
    public JmsEndOfQueueException(String s)
    {
        super(s);
    }
}
