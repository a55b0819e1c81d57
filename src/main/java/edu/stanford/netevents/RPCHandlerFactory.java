package edu.stanford.netevents;

import edu.stanford.jms.BetterJmsRpcHandlerImpl;
import edu.stanford.jms.JMSRPCHandlerImpl;

import java.util.Properties;

import javax.jms.JMSException;

public 
abstract class RPCHandlerFactory
{
    /**
     * Return a RPCHandler.
     */
    public static RPCHandler
    getFactory(String domain, String actor, Properties props)
    {
        // The test properties take priority. The default JMSRPCHandlerImpl is built only when
        // neither is present. A null props throws NullPointerException.
        RPCHandler handler = useTestVersionIfPropertySet(domain, actor, props);
        if (handler != null)
            return handler;
        
        try 
        {
            handler = new JMSRPCHandlerImpl(domain, actor, props);
        }
        catch (JMSException e)
        {
            // Wraps the checked JMSException so callers need not declare it; the cause is kept.
            throw new RuntimeException("Unable to create JMSRPCHandler", e);
        }
        
        return handler;
    }
    
    /**
     * If Properties pass in test seeds like "useJMSRPCHandler" or 
     * "useBetterJMSRPCHandler" then return a RPCHandler appropriately.
     * This is for unit testing a new RPCHandler while making minimal
     * modifications to existing code; adding a property value to the
     * properties passed in by unit testing code will cause the RPCHandlerFactory
     * to return a RPCHandler appropriate for that specific test case -- 
     * without modifying any of the existing code. :)
     * Returns null if neither property is set.
     */
    private static RPCHandler
    useTestVersionIfPropertySet(String domain, String actor, Properties props)
    {
      // Only presence matters, so any value, even empty or "false", selects this handler. If both
      // properties are set, this one wins because it is checked first.
      String useJMSRPCHandler = props.getProperty("useJMSRPCHandler");
      if (useJMSRPCHandler != null)
      {
          try
          {
              return new JMSRPCHandlerImpl(domain, actor, props);
          } 
          catch (JMSException e)
          {
              throw new RuntimeException("Unable to create JMSRPCHandler", e);
          }
      }
      
      String useBetterJMSRPCHandler = props.getProperty("useBetterJMSRPCHandler");
      if (useBetterJMSRPCHandler != null)
      {
          try
          {
              return new BetterJmsRpcHandlerImpl(domain, actor, props);
          } 
          catch (JMSException e)
          {
              throw new RuntimeException("Unable to create JMSRPCHandler", e);
          }            
      }
      
      return null;
    }
    
    public abstract RPCHandler
    getRPCHandler(String domain, String actor, Properties properties);
    
    /**
     * The default factory delegates to the static getFactory. This is a single static field, so
     * replacing it affects every caller.
     */
    private static RPCHandlerFactory factory = new RPCHandlerFactory()
    {
        public RPCHandler
        getRPCHandler(String domain, String actor, Properties properties)
        {
            return getFactory(domain, actor, properties);
        }
    };
    
    public static RPCHandlerFactory
    getRpcHandlerFactory()
    {
        return factory;
    }
    
    
    public static void
    setRpcHandlerFactory(RPCHandlerFactory factory)
    {
        // A null argument is stored as given, and getRpcHandlerFactory then returns null.
        RPCHandlerFactory.factory = factory;
    }    
}
