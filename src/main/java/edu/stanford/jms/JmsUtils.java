package edu.stanford.jms;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * @purpose Utilities suitable for use by any application.
 */
public final class JmsUtils
{
    // prevent instantiation of this utilities-only class
    private JmsUtils() {}
    
    /**
     * Get the raw JMS message as one chunk of string.
     * Useful for logging.
     */
    public static String
    getRawMessage(Message msg)
        throws JMSException
    {
        StringBuilder raw = new StringBuilder();
        
        raw.append("[DomainTopic: "+msg.getStringProperty("DomainTopic")+"], ");
        raw.append("[SubTopic: "+msg.getStringProperty("SubTopic")+"], ");
        raw.append("[ReferenceId: "+msg.getStringProperty("ReferenceId")+"], ");
        
        String parm = null;
        String propName = "Parm";
        // Uses the same walk as the received-event constructor, stopping at the first absent
        // ParmN. Each entry ends in ", ", while the final PostedAt entry ends in a single space.
        for (int i=1; (parm = msg.getStringProperty(propName+Integer.toString(i))) != null; i++)
            raw.append("["+propName+Integer.toString(i)+": "+parm+"], ");

        raw.append("[JmsMessageId: "+msg.getJMSMessageID()+"], ");
        raw.append("[PostedBy: "+msg.getStringProperty("PostedBy")+"], ");
        raw.append("[PostedAt: "+new Date(msg.getJMSTimestamp()).toString()+"] ");
        
        return raw.toString();
    }
    
    
    /**
     * Create (and return) a JMX connector.
     */ 
    public static JMXConnector 
    getMBeanServerConnector(String jmsAdminServerUrl, String username, String password,
        String url)
        throws IOException
    {
        // parse protocol, host, port from the jmsAdminServerUrl
        Pattern p = Pattern.compile("(.+)://(.+):(\\d+)");
        Matcher m = p.matcher(jmsAdminServerUrl);
        if (!m.matches())
        {
            // This is unchecked, so it reaches callers even though the method declares only
            // IOException.
            throw new RuntimeException("Exception while parsing jmsAdminServerUrl - "+jmsAdminServerUrl);
        }
        String protocol = m.group(1);
        String host = m.group(2);
        // A digit string too large for an int makes parseInt throw NumberFormatException.
        int port = Integer.parseInt(m.group(3));
        
        JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port, url);
        
        Hashtable<String,Object> env = new Hashtable<String,Object>();
        env.put(InitialContext.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
        env.put(Context.SECURITY_PRINCIPAL, username);
        if(password==null) {
          // Falls back to the value getCredential derives in its first mode. A null username here
          // throws NullPointerException inside getCredential.
          password = getCredential(username, true);// use secure string
        }  
        env.put(Context.SECURITY_CREDENTIALS, password);
        env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
        env.put("jmx.remote.x.request.waiting.timeout", new java.lang.Long(10000));

        return JMXConnectorFactory.connect(serviceURL,env);
    }
    /**
     * In the first mode, walks the name from the last character to the first, adding each
     * character's index to its code. For "ab": 'b'+1=99 gives 'c', 'a'+0=97 gives 'a', the sum is
     * 196, "ca196" is formed, and padding makes it "ca196xyz".
     */
    public static String getCredential(String username, boolean useSecure) {

      String credentail = "";

      if (useSecure) {
        int lowend = 33;// start from !
        int highend = 126;// to ~
        int sum = 0;
 
        for ( int i = username.length()-1; i >= 0; i-- ) {

          char c = username.charAt(i);
          int n = c+i;

          if ( n > highend ) {
            // Codes above 126 wrap by remainder, and results below 33 are lifted by 33. For
            // example, 127 becomes 1, then 34.
            n = n % highend;
            if ( n < lowend ) {
              n += lowend;
            }
          }
          sum += n;

          // Drops code 123 only while nothing has been appended yet, though its value is still
          // added to the sum.
          if (!credentail.isEmpty() || n != 123) {// remove "{" 
            credentail += (char)n;
          }
        }
        credentail += sum;

        // Only results under 8 characters are padded, and only once.
        if ( credentail.length() < 8 ) {
          credentail += "xyz";
        }

      } else {
        // A null name skips this branch and is returned unchanged as null.
        if ( null != username && username.length() < 8 ) {
          credentail = username + "123";
        } else {
          credentail = username;
        }
      }
      return credentail;
    }


}
