/*
 * Checks which handler class RPCHandlerFactory hands out for the given properties, and that
 * setRpcHandlerFactory replaces the factory that getRpcHandlerFactory returns.
 */
package edu.stanford.netevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.stanford.jms.BetterJmsRpcHandlerImpl;
import edu.stanford.jms.JMSRPCHandlerImpl;
import edu.stanford.jms.StandInServerTest;

import java.util.Properties;

import org.junit.Test;

public class RPCHandlerFactoryTest extends StandInServerTest
{
    @Test
    public void
    factoryGivesTheHandlerThatThePropertiesAskFor()
    {
        Properties props = serverProps();
        // With neither flag set the default is JMSRPCHandlerImpl, the same class the
        // useJMSRPCHandler flag asks for.
        assertEquals(JMSRPCHandlerImpl.class, RPCHandlerFactory.getFactory("d", "f1", props).getClass());
        props.setProperty("useJMSRPCHandler", "true");
        assertEquals(JMSRPCHandlerImpl.class,
            RPCHandlerFactory.getRpcHandlerFactory().getRPCHandler("d", "f1", props).getClass());
        props.remove("useJMSRPCHandler");
        props.setProperty("useBetterJMSRPCHandler", "true");
        RPCHandler better = RPCHandlerFactory.getFactory("d", "f1", props);
        assertEquals(BetterJmsRpcHandlerImpl.class, better.getClass());
        // shutdown closes the connection that the better handler keeps open, as
        // BetterJmsRpcHandlerImplTest shows.
        better.shutdown();
    }

    @Test
    public void
    installedFactoryReplacesTheDefault()
    {
        RPCHandlerFactory previous = RPCHandlerFactory.getRpcHandlerFactory();
        RPCHandler mine = new JMSRPCHandlerImpl(null, "f2");
        // The installed factory is shared static state, so the finally below puts the previous one
        // back for the other tests.
        RPCHandlerFactory.setRpcHandlerFactory(new RPCHandlerFactory()
        {
            public RPCHandler
            getRPCHandler(String domain, String actor, Properties properties)
            {
                return mine;
            }
        });
        try
        {
            assertSame(mine, RPCHandlerFactory.getRpcHandlerFactory().getRPCHandler("d", "f2", serverProps()));
        }
        finally
        {
            RPCHandlerFactory.setRpcHandlerFactory(previous);
        }
    }
}
