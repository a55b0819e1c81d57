package edu.stanford.netevents;

/**
 * An event addressed to one subscriber.
 */
public interface SubscriberEvent extends Event
{
    public String
    getSubscriberId();

    /**
     * The JMS events take this from the message's JMSCorrelationID.
     */
    public String
    getCorrelationId();
}
