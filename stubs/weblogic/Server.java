package weblogic;

import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.ActiveMQServer;
import org.apache.activemq.artemis.core.server.ActiveMQServers;

/**
 * Stand-in for the WebLogic server: an embedded Artemis broker on localhost, persistence and
 * security off, that makes its topics on demand. Takes the port (default 7001) and keeps running.
 */
public class Server
{
    public static ActiveMQServer
    start(int port)
        throws Exception
    {
        ConfigurationImpl config = new ConfigurationImpl();
        config.setPersistenceEnabled(false);
        config.setSecurityEnabled(false);
        config.addAcceptorConfiguration("t3", "tcp://localhost:" + port);
        ActiveMQServer server = ActiveMQServers.newActiveMQServer(config, false);
        server.start();
        return server;
    }

    public static void
    main(String[] args)
        throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7001;
        start(port);
        System.out.println("Stand-in server listening on t3://localhost:" + port);
        Thread.currentThread().join();
    }
}
