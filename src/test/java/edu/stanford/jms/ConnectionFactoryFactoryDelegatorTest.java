/*
 * Checks that ConnectionFactoryFactoryDelegator builds its factory through the class named by
 * ConnectionFactoryFactory.PROPERTY_NAME. A name for a class that does not exist, or no name at
 * all, is refused with a RuntimeException. LookupFactoryFactory is the named class here, and
 * EventsFromMessagesTest reuses it to reach the server directly.
 */
package edu.stanford.jms;

import static org.junit.Assert.fail;

import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.naming.NamingException;

import org.junit.Test;

import weblogic.jndi.Environment;

public class ConnectionFactoryFactoryDelegatorTest extends StandInServerTest
{
    /**
     * A caller's factory factory: looks the connection factory up on the server of the properties.
     */
    public static class LookupFactoryFactory implements ConnectionFactoryFactory
    {
        public ConnectionFactory
        getFactory(Properties props)
        {
            Environment env = new Environment();
            env.setProviderUrl(props.getProperty("datastoreURL"));
            env.setInitialContextFactory("weblogic.jndi.WLInitialContextFactory");
            try
            {
                // The JNDI name comes from the connectionFactory property, e.g.
                // "weblogic.jms.ConnectionFactory" as set by serverProps.
                return (ConnectionFactory) env.getInitialContext()
                    .lookup(props.getProperty("connectionFactory"));
            }
            catch (NamingException e)
            {
                // getFactory declares no checked exception, so a failed lookup is wrapped.
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void
    createsTheFactoryThroughTheNamedClass()
        throws Exception
    {
        Properties props = serverProps();
        props.setProperty(ConnectionFactoryFactory.PROPERTY_NAME, LookupFactoryFactory.class.getName());
        // connects at once: fails when the server is down
        ConnectionFactoryFactoryDelegator.getFactory(props).createConnection("c9", "pw").close();

        props.setProperty(ConnectionFactoryFactory.PROPERTY_NAME, "edu.stanford.jms.NoSuchFactoryFactory");
        refused(props);
        props.remove(ConnectionFactoryFactory.PROPERTY_NAME);
        // With the property removed the delegator has no class to load, and it must fail the same
        // way as with an unknown class.
        refused(props);
    }

    private static void
    refused(Properties props)
    {
        try
        {
            ConnectionFactoryFactoryDelegator.getFactory(props);
            fail("made a factory from " + props);
        }
        catch (RuntimeException expected) {}
    }
}
