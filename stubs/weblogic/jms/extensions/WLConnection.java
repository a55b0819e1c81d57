package weblogic.jms.extensions;

/**
 * Stand-in for the WebLogic connection extension: the stand-in's connections take a reconnect
 * policy and only accept it.
 */
public interface WLConnection
{
    public void
    setReconnectPolicy(String policy);
}
