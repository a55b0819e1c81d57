/*
 * Exercises JMSRPCHandlerImpl through RPCHandlerFactory against the server that the base class
 * starts. Posting sets an event's id, actor and time. Harvesting returns batches in post order and
 * refuses a second batch until the first is checkpointed. Bad events and a file of events are
 * posted, and an excepted event is harvested back and excepted again. The tests that harvest each
 * use their own domain and actor.
 */
package edu.stanford.jms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.stanford.netevents.EndOfQueueException;
import edu.stanford.netevents.Event;
import edu.stanford.netevents.ExceptedEvent;
import edu.stanford.netevents.RPCHandler;
import edu.stanford.netevents.RPCHandlerFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.jms.JMSException;

import org.junit.Test;

public class JMSRPCHandlerImplTest extends StandInServerTest
{
    /**
     * Builds an event that has not been posted; parms may be empty, as for "A2" below.
     */
    static JMSPostedEventImpl
    event(String domain, String topic, String refId, String... parms)
    {
        JMSPostedEventImpl event = new JMSPostedEventImpl(domain);
        event.setTopic(topic).setReferenceId(refId).setParms(parms);
        return event;
    }

    /**
     * A durable subscription keeps only what is posted after it exists.
     */
    static void
    subscribe(RPCHandler handler)
    {
        // Calling this before any post or except is what lets a test's later harvests see its
        // events. Both queues must be empty at that point, or the test fails.
        try
        {
            handler.harvestEvents(1);
            fail("nothing was posted yet");
        }
        catch (EndOfQueueException expected) {}
        try
        {
            handler.harvestException();
            fail("nothing was excepted yet");
        }
        catch (EndOfQueueException expected) {}
    }

    @Test
    public void
    postHarvestsInBatchesUntilEndOfQueue()
        throws Exception
    {
        RPCHandler handler = RPCHandlerFactory.getFactory("orders", "c1", serverProps());
        subscribe(handler);
        JMSPostedEventImpl first = event("orders", "created", "A1", "widget", "3");
        handler.post(first);
        // post fills in id, actor and time on the caller's event, so the harvested copy can be
        // matched to it by id.
        assertNotNull(first.getId());
        assertEquals("c1", first.getPostedBy());
        assertNotNull(first.getPostedAt());
        handler.post(event("orders", "created", "A2"));
        handler.post(event("orders", "shipped", "A1", "ups"));

        // Three events are waiting and the batch size is 2, so this batch holds the two "created"
        // events and the "shipped" one stays queued.
        Event[] batch = handler.harvestEvents(2);
        assertEquals(2, batch.length);
        assertEquals("orders:created", batch[0].getName());
        assertEquals("A1", batch[0].getReferenceId());
        assertArrayEquals(new String[] {"widget", "3"}, batch[0].getParms());
        assertEquals(first.getId(), batch[0].getId());
        assertEquals("c1", batch[0].getPostedBy());
        // A second harvest while a batch is still unchecked is refused with a RuntimeException,
        // rather than handing out the third event.
        try
        {
            handler.harvestEvents(2);
            fail("a harvest before the checkpoint must be refused");
        }
        catch (RuntimeException expected) {}
        // Checkpointing the last event of the batch covers both events: the next harvest starts at
        // the third one.
        handler.checkpoint(batch[1]);

        batch = handler.harvestEvents(2);
        assertEquals(1, batch.length);
        assertEquals("shipped", batch[0].getTopic());
        assertEquals("ups", batch[0].getParm(1));
        handler.checkpoint(batch[0]);
        // After the last checkpoint the queue is empty, which harvestEvents reports with
        // EndOfQueueException rather than an empty array.
        try
        {
            handler.harvestEvents(2);
            fail("all events were checkpointed");
        }
        catch (EndOfQueueException expected) {}
    }

    @Test
    public void
    postRefusesBlankRefIdBlankSubTopicAndUnknownTopic()
        throws Exception
    {
        RPCHandler handler = RPCHandlerFactory.getFactory("orders", "c2", serverProps());
        // A blank reference id, a blank topic and an empty domain must each make post throw a
        // RuntimeException that wraps a JMSException. No subscription is needed since nothing is
        // harvested.
        for (JMSPostedEventImpl bad : Arrays.asList(event("orders", "created", " "),
            event("orders", " ", "A1"), event("", "created", "A1")))
        {
            try
            {
                handler.post(bad);
                fail("posted " + bad);
            }
            catch (RuntimeException expected)
            {
                assertTrue(expected.getCause() instanceof JMSException);
            }
        }
    }

    @Test
    public void
    postFromFilePostsEachLine()
        throws Exception
    {
        RPCHandler handler = RPCHandlerFactory.getFactory("files", "c3", serverProps());
        subscribe(handler);
        File file = File.createTempFile("events", ".txt");
        file.deleteOnExit();
        // The second line has no parms, which must come back as an empty array rather than null.
        Files.write(file.toPath(), Arrays.asList("files created F1 a b", "files deleted F2"));

        handler.post(file);
        Event[] batch = handler.harvestEvents(10);
        assertEquals(2, batch.length);
        assertArrayEquals(new String[] {"a", "b"}, batch[0].getParms());
        assertEquals("files:deleted", batch[1].getName());
        assertEquals(0, batch[1].getParms().length);
    }

    @Test
    public void
    exceptHarvestsTheExceptionBackWithItsErrorAndCount()
        throws Exception
    {
        RPCHandler handler = RPCHandlerFactory.getFactory("billing", "c4", serverProps());
        subscribe(handler);
        handler.post(event("billing", "charged", "B1", "9.99"));
        Event[] batch = handler.harvestEvents(1);
        // The exception is harvested from its own queue, apart from the checkpoint that moves the
        // event queue past the posted event.
        handler.except(batch[0], "FAILED", 7, "card declined");
        handler.checkpoint(batch[0]);

        JMSExceptedEventImpl excepted = (JMSExceptedEventImpl) handler.harvestException();
        assertEquals("billing:charged", excepted.getName());
        assertEquals("B1", excepted.getReferenceId());
        assertEquals("9.99", excepted.getParm(1));
        assertEquals("FAILED", excepted.getStatus());
        assertEquals(7, excepted.getErrId());
        assertEquals("card declined", excepted.getErrMsg());
        assertEquals(1, excepted.getHarvestCount());
        // originalMsgId links the exception to the id of the harvested event it came from.
        assertEquals(batch[0].getId(), excepted.getOriginalMsgId());

        // The cast makes the compiler pick the ExceptedEvent overload of except. Excepting again
        // replaces status and error and raises the harvest count from 1 to 2.
        handler.except((ExceptedEvent) excepted, "RETRY", 8, "declined again");
        excepted = (JMSExceptedEventImpl) handler.harvestException();
        assertEquals("RETRY", excepted.getStatus());
        assertEquals(2, excepted.getHarvestCount());
        // The cast likewise picks the ExceptedEvent overload of checkpoint; after it the exception
        // queue must be empty.
        handler.checkpoint((ExceptedEvent) excepted);
        try
        {
            handler.harvestException();
            fail("the exception was checkpointed");
        }
        catch (EndOfQueueException expected) {}
    }
}
