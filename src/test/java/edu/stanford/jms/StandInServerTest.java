package edu.stanford.jms;

import java.net.ServerSocket;
import java.util.Properties;

import org.apache.activemq.artemis.core.server.ActiveMQServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import weblogic.Server;

/**
 * Starts the stand-in server on a free localhost port for the tests of a class.
 */
public abstract class StandInServerTest
{
    /**
     * Static and shared by every test of a class; tests that restart the server replace it.
     */
    protected static int port;
    protected static ActiveMQServer server;

    @BeforeClass
    public static void
    startServer()
        throws Exception
    {
        port = freePort();
        server = Server.start(port);
    }

    public static int
    freePort()
        throws Exception
    {
        // Port 0 asks the system for a free port; the socket is closed so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    @AfterClass
    public static void
    stopServer()
        throws Exception
    {
        server.stop();
    }

    /**
     * Properties that point a handler at the stand-in server.
     */
    public static Properties
    serverProps()
    {
        Properties props = new Properties();
        props.setProperty("datastoreURL", "t3://localhost:" + port);
        props.setProperty("connectionFactory", "weblogic.jms.ConnectionFactory");
        return props;
    }
}
