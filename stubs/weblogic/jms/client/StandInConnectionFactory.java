package weblogic.jms.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.jms.Connection;
import javax.jms.JMSException;

import org.apache.activemq.artemis.jms.client.ActiveMQConnectionFactory;

import weblogic.jms.extensions.WLConnection;

/**
 * Stand-in for a WebLogic connection factory, handing the JMS work to an Artemis client. Its
 * connections are WLConnections, and several open connections may share one client ID, as on
 * WebLogic.
 */
public class StandInConnectionFactory extends ActiveMQConnectionFactory
{
    private static final long serialVersionUID = 1L;

    private final String url;

    public StandInConnectionFactory(String url)
    {
        super(url);
        this.url = url;
    }

    /**
     * Connects at once, so that a JMSException tells when the server is down.
     */
    @Override
    public Connection
    createConnection(String user, String password)
        throws JMSException
    {
        Connection[] connection = { super.createConnection(user, password) };
        InvocationHandler handler = (proxy, method, args) -> {
            // The reconnect policy is accepted and ignored here; on WebLogic it chooses what the
            // client restores after a failure.
            if (method.getName().equals("setReconnectPolicy"))
                return null;
            if (method.getName().equals("setClientID"))
            {
                // Artemis shares a client ID only when its factory sets it.
                ActiveMQConnectionFactory shared = new ActiveMQConnectionFactory(url);
                shared.setClientID((String) args[0]);
                shared.setEnableSharedClientID(true);
                Connection withClientId = shared.createConnection(user, password);
                connection[0].close();
                connection[0] = withClientId;
                return null;
            }
            try
            {
                return method.invoke(connection[0], args);
            }
            catch (InvocationTargetException e)
            {
                throw e.getCause();
            }
        };
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { Connection.class, WLConnection.class }, handler);
    }
}
