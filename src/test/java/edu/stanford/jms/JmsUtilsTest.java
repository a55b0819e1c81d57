/*
 * Checks two JmsUtils helpers. getCredential's secure form is derived from the characters of the
 * name, and its plain form is fixed here by example. getMBeanServerConnector is pointed at a JMX
 * connector server started in this JVM over a fresh RMI registry.
 */
package edu.stanford.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

public class JmsUtilsTest
{
    @Test
    public void
    credentialIsSecureOrPlain()
    {
        // 'b'+1 and 'a'+0 read backwards, their sum, then padding to 8 characters
        assertEquals("ca196xyz", JmsUtils.getCredential("ab", true));
        // '~'+1 is past '~' and wraps to '"'; 'z'+1 is a leading '{', which is dropped
        assertEquals("\"a131xyz", JmsUtils.getCredential("a~", true));
        // By the rules above, 'z'+1 is '{' and 'a'+0 is 'a', and their codes sum to 123+97=220.
        // Padding gives "{a220xyz", and dropping the '{' leaves seven characters.
        assertEquals("a220xyz", JmsUtils.getCredential("az", true));
        assertEquals("bob123", JmsUtils.getCredential("bob", false));
        assertEquals("harvester", JmsUtils.getCredential("harvester", false));
    }

    @Test
    public void
    connectsToAnAdminServersMBeans()
        throws Exception
    {
        int port = StandInServerTest.freePort();
        String path = "/jndi/rmi://localhost:" + port + "/jmxrmi";
        Registry registry = LocateRegistry.createRegistry(port);
        JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
            new JMXServiceURL("service:jmx:rmi://" + path), null,
            ManagementFactory.getPlatformMBeanServer());
        server.start();
        try (JMXConnector connector = JmsUtils.getMBeanServerConnector("rmi://localhost:" + port,
            "admin", "secret", path))
        {
            assertTrue(connector.getMBeanServerConnection().getMBeanCount() > 0);
        }
        finally
        {
            server.stop();
            // Unexporting the registry frees its port for later tests.
            UnicastRemoteObject.unexportObject(registry, true);
        }
        try
        {
            JmsUtils.getMBeanServerConnector("rmi://localhost", "admin", "secret", path);
            fail("a URL without a port must be refused");
        }
        catch (RuntimeException expected) {}
    }
}
