/*
 * Posts events to JMS topics over one connection that is opened when the handler is built and held
 * until shutdown. Each post opens its own session and producer and looks up the topic named by the
 * event's domain. It sends a persistent text message filled by populateMessage, then copies the
 * assigned message id, the client id and the timestamp back onto the event. The producer and
 * session are closed in finally whether the send succeeds or not.
 */
package edu.stanford.jms;

import edu.stanford.netevents.Event;
import edu.stanford.netevents.PostedEvent;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.naming.NamingException;

public class BetterJmsRpcHandlerImpl extends JMSRPCHandlerImpl {

	/**
	 * Shared by every post and closed only by shutdown.
	 */
	private Connection connection = null;

	public BetterJmsRpcHandlerImpl(String domainTopic, String clientId, Properties props) throws JMSException {
		//connection is per clientId, per API object
		super(domainTopic, clientId, props);
		try {
			connection = createConnection();
			connection.setClientID(clientId);
		} catch (NamingException e) {
			throw new JMSException("Exception while initializing BetterJmsRpcHandlerImpl: " + e);
		} catch (JMSException e) {
			// Releases whatever connection was created before the failure, then rethrows the
			// original exception.
			closeResources(null, connection, null);
			throw e;
		}
		
		LOGGER.info("Initialized BetterJmsRpcHandlerImpl.");
	}

	@Override
	public void post(Event event) {
		LOGGER.info("Event to be posted: " + event);
		Session session = null;
		MessageProducer messageProducer = null;
		String topicName = event.getDomain();
		try {
			// session is per domain while posting
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Topic topic = (Topic) context.lookup(topicName);
			messageProducer = ((TopicSession) session).createProducer(topic);
			messageProducer.setDeliveryMode(DeliveryMode.PERSISTENT);
			// An event that is not a PostedEvent fails this cast, and the ClassCastException is
			// wrapped like any send failure below.
			PostedEvent eventToSend = (PostedEvent) event;
			Message message = session.createTextMessage();
			populateMessage(eventToSend, message);
			messageProducer.send(message);
			
			//set these for api consumers
			if (event instanceof JMSPostedEventImpl) {
				JMSPostedEventImpl jmsPostedEvent = (JMSPostedEventImpl) event;
				// JMS assigns the message id and timestamp during send, so these are read only
				// after send returns.
				jmsPostedEvent.setId(message.getJMSMessageID());
				jmsPostedEvent.setPostedBy(connection.getClientID());
				jmsPostedEvent.setPostedAt(message.getJMSTimestamp());
			}
		} catch (Exception e) {
			LOGGER.error("Exception in postIt method", e);
			String eventDump = new StringBuilder().append("\nDomain: ").append(event.getDomain())
					.append("\n").append("Topic: ").append(event.getTopic())
					.append("\n").append("RefId: ").append(event.getReferenceId())
					.append("\n").toString();
			throw new RuntimeException(
					"While posting, the following error occurred: " + e.toString() + eventDump, e);
		} finally {
			closeMessageProducer(messageProducer);
			closeResources(session, null, null);
		}
	}
	
	@Override
	public void shutdown() {
		LOGGER.info("BetterJmsRpcHandlerImpl's shutdown() invoked.");
		// This handler's own connection is closed before the parent's shutdown runs.
		closeResources(null, connection, null);
		super.shutdown();
	}

}
