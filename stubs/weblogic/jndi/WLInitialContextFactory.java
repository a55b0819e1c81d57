package weblogic.jndi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.artemis.api.jms.ActiveMQJMSClient;

import weblogic.jms.client.StandInConnectionFactory;

/**
 * Stand-in for the WebLogic JNDI context factory. Its context only looks up: a name that ends in
 * "ConnectionFactory" gives a connection factory for the provider URL (t3://host:port is served
 * by the stand-in server at tcp://host:port), any other name the topic of that name, which the
 * stand-in server makes on demand. Closing it does nothing.
 */
public class WLInitialContextFactory implements InitialContextFactory
{
    public Context
    getInitialContext(Hashtable<?, ?> environment)
    {
        String providerUrl = (String) environment.get(Context.PROVIDER_URL);
        InvocationHandler handler = (proxy, method, args) -> {
            switch (method.getName())
            {
            case "lookup":
                return lookup(providerUrl, args[0].toString());
            case "close":
                return null;
            // Other Context methods throw here, unlike a WebLogic context, which also binds and
            // lists.
            default:
                throw new OperationNotSupportedException(method.getName() + " is not supported");
            }
        };
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { Context.class }, handler);
    }

    private static Object
    lookup(String providerUrl, String name)
        throws NamingException
    {
        if (name.trim().isEmpty())
            throw new NameNotFoundException("Nothing is bound to a blank name");
        if (name.endsWith("ConnectionFactory"))
            return new StandInConnectionFactory(providerUrl.replace("t3://", "tcp://"));
        return ActiveMQJMSClient.createTopic(name);
    }
}
