package weblogic.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Stand-in for the WebLogic JNDI environment: collects the settings and gives an InitialContext
 * over them.
 */
public class Environment
{
    private final Hashtable<String, Object> properties = new Hashtable<String, Object>();

    public void
    setProviderUrl(String url)
    {
        properties.put(Context.PROVIDER_URL, url);
    }

    public void
    setInitialContextFactory(String className)
    {
        properties.put(Context.INITIAL_CONTEXT_FACTORY, className);
    }

    public void
    setSecurityPrincipal(String principal)
    {
        properties.put(Context.SECURITY_PRINCIPAL, principal);
    }

    public void
    setSecurityCredentials(Object credentials)
    {
        properties.put(Context.SECURITY_CREDENTIALS, credentials);
    }

    public InitialContext
    getInitialContext()
        throws NamingException
    {
        // Without setInitialContextFactory this stub sets no factory, whereas WebLogic's
        // Environment defaults to WLInitialContextFactory.
        return new InitialContext(properties);
    }
}
