/*
 * Wraps a received JMS message as a read-only event. The constructor copies the message's string
 * properties (domain, subtopic, reference id, numbered parameters, poster), its JMS message id and
 * its timestamp into the inherited event fields, and keeps the message for getMessage. The
 * parameter, reference id and topic setters then refuse any change. isValid accepts the event only
 * when the domain, topic, reference id and message id are all non-blank.
 */
package edu.stanford.jms;

import edu.stanford.netevents.Event;
import edu.stanford.netevents.PostedEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;

public class JMSReceivedEventImpl extends AbstractEvent implements PostedEvent
{
    private static final long serialVersionUID = 8698614407105071877L;

    private Message jmsMessage;
    
    /**
     * Create from JMS message.
     * Populate self with JMS message payload.
     */
    public 
    JMSReceivedEventImpl(Message msg)
        throws JMSException
    {
        jmsMessage = msg;
        populateAttributesFromMessage(jmsMessage);
    }
    
    private void 
    populateAttributesFromMessage(Message msg)
        throws JMSException
    {
        domain = msg.getStringProperty("DomainTopic");
        topic = msg.getStringProperty("SubTopic");
        referenceId = msg.getStringProperty("ReferenceId");
        
        List<String> parmList = new ArrayList<String>();
        String parm = null;
        String propName = "Parm";
        // Reads Parm1, Parm2, … and stops at the first index with no property. So if Parm1 and
        // Parm3 are set but Parm2 is absent, only Parm1 is kept. A message with no parameters
        // gives an empty array, not null.
        for (int i=1; (parm = msg.getStringProperty(propName+Integer.toString(i))) != null; i++)
            parmList.add(parm);
        parms = parmList.toArray(new String[0]);
        
        messageId = msg.getJMSMessageID();
        postedBy = msg.getStringProperty("PostedBy");
        postedAt = new Date(msg.getJMSTimestamp());
    }
    
    /**
     * The following three setter methods override the setter methods 
     * in AbstractEvent to throw UnsupportedOperationException because 
     * received events cannot be modified.
     */
    public Event
    setParms(String[] someParms)
    {
        throw new UnsupportedOperationException("Received events cannot be modified");
    }
    
    public Event
    setReferenceId(String aRefId)
    {
        throw new UnsupportedOperationException("Received events cannot be modified");
    }
    
    public Event
    setTopic(String aTopic)
    {
        throw new UnsupportedOperationException("Received events cannot be modified");        
    }
    
    public Message
    getMessage()
    {
        return jmsMessage;
    }
    
    public boolean
    isValid()
    {
        // check all attributes for empty string if null
        if (!isEmpty(domain) && !isEmpty(topic) && !isEmpty(referenceId) &&
            !isEmpty(messageId)) return true;
        else return false;
    }

    private boolean
    isEmpty(String str)
    {
        // Null and whitespace-only strings both count as empty, so a domain of "  " fails isValid.
        if (str != null && !str.trim().equals(""))
            return false;
        else return true;
    }
}
