package edu.stanford.jms;

import java.util.Properties;

import javax.jms.ConnectionFactory;

/**
 * Creates a JMS connection factory from the given properties.
 */
public interface ConnectionFactoryFactory {
	/**
	 * Property key whose value names the implementing class the delegator loads.
	 */
	public static final String PROPERTY_NAME = "ConnectionFactoryFactoryClass";
	
	public ConnectionFactory getFactory(Properties props);

}
