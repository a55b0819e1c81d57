/*
 * Builds a connection factory by loading the class named under ConnectionFactoryFactoryClass
 * through its public no-argument constructor and delegating to it. A missing property, an unknown
 * class or a class of the wrong type surfaces as a RuntimeException.
 */
package edu.stanford.jms;

import java.lang.reflect.Constructor;
import java.util.Properties;

import javax.jms.ConnectionFactory;

/**
 * Calls appropriate class named in props to create a connection factory.
 */
public class ConnectionFactoryFactoryDelegator {
	
	public static ConnectionFactory getFactory(Properties props) {

		String className = props.getProperty(ConnectionFactoryFactory.PROPERTY_NAME);

		try {
			Constructor<?> constructor = Class.forName(className).getConstructor();
			ConnectionFactoryFactory cff = (ConnectionFactoryFactory)constructor.newInstance();
			return cff.getFactory(props);
		}	
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
