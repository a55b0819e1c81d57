package weblogic.jms.common;

/**
 * Stand-in for the WebLogic JMS client constants: only the reconnect policy that the library sets.
 */
public interface JMSConstants
{
    public static final String RECONNECT_POLICY_ALL = "all";
}
