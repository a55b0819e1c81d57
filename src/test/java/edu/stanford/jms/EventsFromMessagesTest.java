/*
 * Checks that the event classes built from a JMS message read back what
 * JMSRPCHandlerImpl.populateMessage writes, without sending anything. Each test builds a text
 * message on its own session, fills it as a post would, and wraps it in a received, subscriber or
 * excepted event. The excepted case also round-trips through populateMessageToSend, and the raw
 * dump of a message is checked for its property lines.
 */
package edu.stanford.jms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EventsFromMessagesTest extends StandInServerTest
{
    private Connection connection;
    private Session session;
    private JMSRPCHandlerImpl poster;

    @Before
    public void
    openSession()
        throws Exception
    {
        ConnectionFactory factory = new ConnectionFactoryFactoryDelegatorTest.LookupFactoryFactory()
            .getFactory(serverProps());
        connection = factory.createConnection("c8", "pw");
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // This handler only fills messages, which is why posted-by comes out as its actor "c8".
        poster = new JMSRPCHandlerImpl(factory, "c8");
    }

    @After
    public void
    closeSession()
        throws Exception
    {
        // Closing the connection also closes the session opened on it.
        connection.close();
    }

    private Message
    posted(String refId)
        throws Exception
    {
        JMSPostedEventImpl event = new JMSPostedEventImpl("orders");
        event.setTopic("created").setReferenceId(refId).setParms(new String[] {"widget", "3"});
        Message message = session.createTextMessage();
        poster.populateMessage(event, message);
        // The provider sets a message ID only on send, and these messages are never sent, so one
        // is set by hand for getId to read.
        message.setJMSMessageID("ID:" + UUID.randomUUID());
        return message;
    }

    @Test
    public void
    receivedAndSubscriberEventsReadWhatPostWrites()
        throws Exception
    {
        Message message = posted("A1");
        message.setStringProperty(JMSMsgProps.SUBSCRIBER_ID, "s1");
        message.setJMSCorrelationID("corr-1");

        JMSSubscriberEventImpl event = new JMSSubscriberEventImpl(message);
        assertEquals("orders:created", event.getName());
        assertEquals("A1", event.getReferenceId());
        assertArrayEquals(new String[] {"widget", "3"}, event.getParms());
        assertEquals("c8", event.getPostedBy());
        assertEquals(message.getJMSMessageID(), event.getId());
        assertEquals("s1", event.getSubscriberId());
        assertEquals("corr-1", event.getCorrelationId());
        assertTrue(event.isValid());

        Message blankRefId = posted("A1");
        blankRefId.setStringProperty(JMSMsgProps.REFERENCE_ID, " ");
        // A reference id of a single space counts as blank, so the event built from that message
        // is not valid.
        assertFalse(new JMSReceivedEventImpl(blankRefId).isValid());

        String raw = JmsUtils.getRawMessage(message);
        assertTrue(raw, raw.contains("[ReferenceId: A1]") && raw.contains("[Parm2: 3]")
            && raw.contains("[PostedBy: c8]"));
    }

    @Test
    public void
    exceptedEventComesBackFromItsMessage()
        throws Exception
    {
        JMSExceptedEventImpl sent = new JMSExceptedEventImpl(new JMSReceivedEventImpl(posted("A2")),
            "FAILED", 3, "out of stock");
        Message message = session.createTextMessage();
        sent.populateMessageToSend(message);

        // Reading the message back must give the same original message id, status, error and
        // excepted time. A harvest count of 1 is expected for an event excepted once.
        JMSExceptedEventImpl back = new JMSExceptedEventImpl(message);
        assertEquals(sent.getName(), back.getName());
        assertEquals("A2", back.getReferenceId());
        assertArrayEquals(sent.getParms(), back.getParms());
        assertEquals("c8", back.getPostedBy());
        assertEquals(sent.getOriginalMsgId(), back.getOriginalMsgId());
        assertEquals("FAILED", back.getStatus());
        assertEquals(3, back.getErrId());
        assertEquals("out of stock", back.getErrMsg());
        assertEquals(sent.getExceptedAt(), back.getExceptedAt());
        assertEquals(1, back.getHarvestCount());
    }
}
