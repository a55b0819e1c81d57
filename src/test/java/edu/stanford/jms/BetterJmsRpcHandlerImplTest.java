/*
 * Checks the handler that the useBetterJMSRPCHandler property selects. Two posts are harvested
 * back in post order, with their ids, parms and reference ids. After shutdown, a further post
 * fails with a RuntimeException.
 */
package edu.stanford.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.stanford.netevents.Event;
import edu.stanford.netevents.RPCHandler;
import edu.stanford.netevents.RPCHandlerFactory;

import java.util.Properties;

import org.junit.Test;

public class BetterJmsRpcHandlerImplTest extends StandInServerTest
{
    @Test
    public void
    postsOverOneConnectionUntilShutdown()
        throws Exception
    {
        Properties props = serverProps();
        props.setProperty("useBetterJMSRPCHandler", "true");
        RPCHandler handler = RPCHandlerFactory.getFactory("stock", "c5", props);
        // Harvesting once on the empty queues makes the durable subscriptions exist before
        // anything is posted; without it the two posts below would not be kept for this handler.
        JMSRPCHandlerImplTest.subscribe(handler);

        JMSPostedEventImpl posted = JMSRPCHandlerImplTest.event("stock", "low", "S1", "bolts");
        handler.post(posted);
        handler.post(JMSRPCHandlerImplTest.event("stock", "low", "S2"));
        // post fills in the posting actor on the caller's own event object, so the factory's actor
        // "c5" shows up here.
        assertEquals("c5", posted.getPostedBy());

        Event[] batch = handler.harvestEvents(5);
        assertEquals(2, batch.length);
        assertEquals(posted.getId(), batch[0].getId());
        assertEquals("bolts", batch[0].getParm(1));
        assertEquals("S2", batch[1].getReferenceId());

        handler.shutdown();
        try
        {
            handler.post(posted);
            fail("the connection is closed by shutdown");
        }
        catch (RuntimeException expected) {}
    }
}
