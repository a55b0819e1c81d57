import edu.stanford.jms.JMSExceptedEventImpl;
import edu.stanford.netevents.EndOfQueueException;
import edu.stanford.netevents.Event;
import edu.stanford.netevents.RPCHandler;
import edu.stanford.netevents.RPCHandlerFactory;

import java.io.File;
import java.util.Properties;

/**
 * Posts the events of a file to the domain "orders", harvests them back, excepts the first one and
 * harvests that exception. Usage: PostAndHarvest serverUrl eventsFile
 */
public class PostAndHarvest
{
    public static void
    main(String[] args)
        throws Exception
    {
        Properties props = new Properties();
        props.setProperty("datastoreURL", args[0]);
        props.setProperty("connectionFactory", "weblogic.jms.ConnectionFactory");
        RPCHandler handler = RPCHandlerFactory.getFactory("orders", "example", props);

        // Durable subscriptions keep only what is posted after they exist: harvest once to make them.
        try
        {
            // On a new subscription nothing is queued, so EndOfQueueException is the expected
            // outcome here and is swallowed.
            handler.checkpoint(handler.harvestEvents(100)[0]);
        }
        catch (EndOfQueueException e) {}
        try
        {
            handler.checkpoint(handler.harvestException());
        }
        catch (EndOfQueueException e) {}

        handler.post(new File(args[1]));
        // Takes at most ten of the posted lines; the rest stay queued for a later harvest.
        Event[] events = handler.harvestEvents(10);
        for (Event event : events)
            System.out.println("Harvested " + event);
        handler.except(events[0], "FAILED", 42, "Could not ship " + events[0].getReferenceId());
        // Checkpointing the last event ends the batch; a harvest before this would be refused.
        handler.checkpoint(events[events.length - 1]);

        // The cast is needed because ExceptedEvent has no getters for status or error.
        JMSExceptedEventImpl excepted = (JMSExceptedEventImpl) handler.harvestException();
        System.out.println("Excepted " + excepted + ", status " + excepted.getStatus()
            + ", error " + excepted.getErrId() + " " + excepted.getErrMsg()
            + ", harvest count " + excepted.getHarvestCount());
        handler.checkpoint(excepted);
        handler.shutdown();
    }
}
