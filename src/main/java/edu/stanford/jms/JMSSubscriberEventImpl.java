/*
 * Adds the message's SubscriberId property and JMS correlation id to a received event. They are
 * read after the parent constructor has filled the common fields, and the subscriber id is
 * appended to the inherited string form.
 */
package edu.stanford.jms;

import edu.stanford.netevents.SubscriberEvent;

import javax.jms.JMSException;
import javax.jms.Message;

public class JMSSubscriberEventImpl extends JMSReceivedEventImpl
    implements SubscriberEvent
{
    private String subscriberId;
    private String correlationId;
    
    public
    JMSSubscriberEventImpl(Message msg)
        throws JMSException
    {
        super(msg);
        subscriberId = msg.getStringProperty("SubscriberId");
        correlationId = msg.getJMSCorrelationID();
    }
    
    public String
    getSubscriberId()
    {
        return subscriberId;
    }
    
    public String
    getCorrelationId()
    {
        return correlationId;
    }
    
    public String
    toString()
    {
        return super.toString() + " to " + subscriberId;
    }
}
