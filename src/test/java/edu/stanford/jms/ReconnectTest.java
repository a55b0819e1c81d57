/*
 * Stops the base class's server under a handler with a given retry period and count. harvestEvents
 * must get through when the server returns in time, and throw a RuntimeException when the retries
 * run out. Each test restarts the server on the same port and stores it in the shared static
 * field, so the base class can still stop it.
 */
package edu.stanford.jms;

import static org.junit.Assert.fail;

import edu.stanford.netevents.EndOfQueueException;
import edu.stanford.netevents.RPCHandler;

import java.util.Properties;

import org.junit.Test;

import weblogic.Server;

public class ReconnectTest extends StandInServerTest
{
    private static RPCHandler
    handler(String clientId, int retryPeriod, int retryCount)
        throws Exception
    {
        Properties props = serverProps();
        props.setProperty("jmsConnectionRetryPeriod", Integer.toString(retryPeriod));
        props.setProperty("jmsConnectionRetryCount", Integer.toString(retryCount));
        return new JMSRPCHandlerImpl("alerts", clientId, props);
    }

    @Test
    public void
    harvestGoesOnWhenTheServerComesBackWithinTheRetries()
        throws Exception
    {
        // 50 retries 200 ms apart span about 10 s, well past the restart after 1 s. The restarted
        // server holds nothing, so the harvest ends with EndOfQueueException.
        RPCHandler handler = handler("c6", 200, 50);
        server.stop();
        Thread restart = new Thread(() -> {
            try
            {
                Thread.sleep(1000);
                server = Server.start(port);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        restart.start();
        try
        {
            handler.harvestEvents(1);
            fail("nothing was posted");
        }
        catch (EndOfQueueException expected) {}
        finally
        {
            restart.join();
        }
    }

    @Test
    public void
    harvestFailsWhenTheServerStaysDown()
        throws Exception
    {
        // 3 retries 100 ms apart run out in about 0.3 s while the server stays down.
        RPCHandler handler = handler("c7", 100, 3);
        server.stop();
        try
        {
            handler.harvestEvents(1);
            fail("the server is down");
        }
        catch (RuntimeException expected) {}
        finally
        {
            server = Server.start(port);
        }
    }
}
