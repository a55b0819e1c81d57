/*
 * Connects a client to a WebLogic JMS server to publish events to topics, pull them back in
 * batches from a durable subscription, and route failed events through a separate exception topic.
 * Each harvest stream keeps its connection, session and durable subscriber in instance fields.
 * Those resources are rebuilt on every harvest call and closed when the caller checkpoints by
 * acknowledging a received message. Posting and excepting open a short-lived connection, session
 * and producer per call and close them before returning. harvestEvents refuses a second batch
 * until checkpoint(Event) has acknowledged the previous one, and a failed receive rebuilds the
 * JNDI context, factory and both subscriber sets, sleeping between a bounded number of attempts.
 */
package edu.stanford.jms;

import edu.stanford.netevents.ClosableExceptionConnection;
import edu.stanford.netevents.EndOfQueueException;
import edu.stanford.netevents.Event;
import edu.stanford.netevents.ExceptedEvent;
import edu.stanford.netevents.JmsEndOfQueueException;
import edu.stanford.netevents.PostedEvent;
import edu.stanford.netevents.RPCHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import weblogic.jms.common.JMSConstants;
import weblogic.jms.extensions.WLConnection;
import weblogic.jndi.Environment;

/**
 * Implements both the event RPC contract and the closable exception connection on top of javax.jms
 * topics. Harvest resources are held across calls, so one instance serves one harvest sequence at
 * a time.
 */
public class JMSRPCHandlerImpl implements RPCHandler, ClosableExceptionConnection {
	// Logger
	protected static final Logger LOGGER = Logger
			.getLogger(JMSRPCHandlerImpl.class.getName());

	/**
	 * Appended to the event subscription name to form the exception subscription name, e.g.
	 * "app_a_b" becomes "app_a_b_x".
	 */
	private static final String EXCEPTION_SUFFIX = "_x";

	// Instance Variables
	private String exceptionTopicPrefix = "x.";
	private String jmsServerUrl;
	/**
	 * JNDI context used for every topic lookup; only the property-based constructor sets it, and
	 * only when datastoreURL is non-blank.
	 */
	protected Context context;
	private String connectionFactoryName;
	private ConnectionFactory connectionFactory;
	/**
	 * Long-lived harvest resources for the domain topic, created in CLIENT_ACKNOWLEDGE mode so
	 * messages stay unacknowledged until checkpoint.
	 */
	private Connection harvestConnection;
	private Session harvestSession;
	private Topic harvestTopic;
	private TopicSubscriber harvestTopicSubscriber;

	/**
	 * Same set as the harvest fields, but subscribed to the exception topic under the "_x"
	 * subscription name.
	 */
	private Connection exceptionHarvestConnection;
	private Session exceptionHarvestSession;
	private Topic exceptionHarvestTopic;
	private TopicSubscriber exceptionHarvestTopicSubscriber;

	protected String clientId;
	private String credential;
	private String domainTopic;
	private boolean useSecureBroker;
	/**
	 * Gate for harvestEvents: set false once a non-empty batch is returned and true again only by
	 * checkpoint(Event). Starting true allows the first harvest.
	 */
	private boolean eventsAcknowledged = true;
	/**
	 * Sleep in milliseconds between reconnect attempts; with the defaults, five failed attempts
	 * sleep up to 150 seconds in total before giving up.
	 */
	private int jmsConnectionRetryPeriod = 30 * 1000;
	private int jmsConnectionRetryCount = 5;

	/**
	 * Reads settings from props with defaults; any useSecureBroker value other than "true"
	 * (ignoring case) turns the flag off. A non-numeric retry period or count makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public JMSRPCHandlerImpl(final String domainTopic, final String clientId,
			final Properties props) throws JMSException {
		this.domainTopic = domainTopic;
		this.clientId = clientId;
		this.exceptionTopicPrefix = props
				.getProperty("exceptionTopicPrefix", "x.");
		this.useSecureBroker = props.getProperty("useSecureBroker", "true")
				.equalsIgnoreCase("true");
		this.credential = props.getProperty("jmsCredential");
		// A blank jmsCredential property falls back to JmsUtils, keyed by the client ID and the
		// secure-broker flag.
		if (StringUtils.isBlank(this.credential))
			this.credential = JmsUtils.getCredential(clientId,
					this.useSecureBroker);
		this.connectionFactoryName = props.getProperty("connectionFactory");
		this.jmsServerUrl = props.getProperty("datastoreURL");
		this.jmsConnectionRetryPeriod = Integer.parseInt(props.getProperty(
				"jmsConnectionRetryPeriod", "30000"));
		this.jmsConnectionRetryCount = Integer.parseInt(props.getProperty(
				"jmsConnectionRetryCount", "5"));
		// Without a datastoreURL no context or connection factory is created here, so later
		// lookups need them supplied another way.
		if (StringUtils.isNotBlank(this.jmsServerUrl))
			this.initContextAndConnectionFactory();
		LOGGER.info("JMSRPCHandlerImpl created for Client ID " + clientId
				+ " Domain " + domainTopic);
	}

	/**
	 * Uses the given factory directly and sets no JNDI context or domain topic.
	 * getSubscriptionName dereferences domainTopic, so setDomainTopic must be called before
	 * harvesting.
	 */
	public JMSRPCHandlerImpl(final ConnectionFactory factory,
			final String clientId) {
		this.connectionFactory = factory;
		this.clientId = clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * Acknowledging one message in a CLIENT_ACKNOWLEDGE session acknowledges every message that
	 * session has consumed, so one call checkpoints the whole batch from harvestEvents. The
	 * harvest connection is then closed, and the next harvest rebuilds it.
	 */
	public void checkpoint(final Event event) {
		Message m = ((JMSReceivedEventImpl) event).getMessage();

		try {
			m.acknowledge();
			// Reopens the gate so harvestEvents may pull the next batch; on failure the flag stays
			// false.
			this.eventsAcknowledged = true;
		} catch (JMSException e) {
			LOGGER.error("JMSException in checkpointMsg", e);
			throw new RuntimeException("Could not checkpoint message: "
					+ e.toString(), e);
		} finally {
			closeResources(null, this.harvestConnection, null);
			logFreeMemory();
		}
	}

	/**
	 * Acknowledges the single message taken by harvestException and closes the exception
	 * connection whether or not the acknowledge succeeds. The eventsAcknowledged gate is not
	 * touched.
	 */
	public void checkpoint(final ExceptedEvent exceptedEvent) {
		Message m = ((JMSExceptedEventImpl) exceptedEvent)
				.getHarvestedMessage();
		try {
			m.acknowledge();
		} catch (JMSException e) {
			LOGGER.error("JMSException in checkpoint ExceptedEvent", e);
			throw new RuntimeException("Could not checkpoint exception: "
					+ e.toString(), e);
		} finally {
			closeExceptionConnection();
		}
	}

	/**
	 * Publishes a persistent copy of the event, with status and error details, to this client's
	 * exception topic. The original harvested message is left unacknowledged, so the caller still
	 * has to checkpoint it.
	 */
	public void except(final Event event, final String status,
			final int errorNum, final String errorMessage) {
		LOGGER.info("Following event will be excepted: " + event);
		Connection conn = null;
		Session sess = null;
		MessageProducer producer = null;
		try {
			conn = createConnection();
			// JMS expects the client ID to be set before any other use of a new connection, so
			// this comes right after creation.
			conn.setClientID(this.clientId);
			sess = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);

			Topic topic = (Topic) context
					.lookup(this.getExceptionTopicName());
			producer = ((TopicSession) sess).createProducer(topic);
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);

			Message message = sess.createTextMessage();
			JMSExceptedEventImpl eventToSend = new JMSExceptedEventImpl(event,
					status, errorNum, errorMessage);
			eventToSend.populateMessageToSend(message);
			conn.start();
			producer.send(message);
		} catch (NamingException ne) {
			LOGGER.warn("Naming exception from except()...", ne);
			String eventDump = "\nDomain: " + event.getDomain() + "\n"
					+ "Topic: " + event.getTopic() + "\n" + "RefId: "
					+ event.getReferenceId() + "\n";
			throw new RuntimeException("While posting, the following error occurred: "
					+ ne.toString() + eventDump, ne);
		} catch (Exception e) {
			LOGGER.warn("exception in except method", e);
			String eventDump = "\nDomain: " + event.getDomain() + "\n"
					+ "Topic: " + event.getTopic() + "\n" + "RefId: "
					+ event.getReferenceId() + "\n";
			throw new RuntimeException("While posting, the following error occurred: "
					+ e.toString() + eventDump, e);
		} finally {
			closeMessageProducer(producer);
			closeResources(sess, conn, null);
		}
	}

	/**
	 * Republishes an already-excepted event to the exception topic and only then acknowledges the
	 * harvested message. If the send throws, the acknowledge is skipped and the message stays
	 * pending on the durable subscription.
	 */
	public void except(ExceptedEvent exceptedEvent, String status,
			int errorNum, String errorMessage) {
		LOGGER.info("Following excepted event will be excepted: "
				+ exceptedEvent);
		Connection conn = null;
		Session sess = null;
		MessageProducer producer = null;
		try {
			conn = createConnection();
			conn.setClientID(this.clientId);
			sess = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);

			Topic topic = (Topic) context
					.lookup(this.getExceptionTopicName());
			producer = ((TopicSession) sess).createProducer(topic);
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);

			Message message = sess.createTextMessage();
			JMSExceptedEventImpl eventToSend = new JMSExceptedEventImpl(
					exceptedEvent, status, errorNum, errorMessage);
			eventToSend.populateMessageToSend(message);
			conn.start();
			producer.send(message);
			Message originalMessage = ((JMSExceptedEventImpl) exceptedEvent)
					.getHarvestedMessage();
			originalMessage.acknowledge();
		} catch (NamingException ne) {
			LOGGER.warn("Naming exception from except()...", ne);
			String eventDump = "\nDomain: " + exceptedEvent.getDomain() + "\n"
					+ "Topic: " + exceptedEvent.getTopic() + "\n" + "RefId: "
					+ exceptedEvent.getReferenceId() + "\n";
			throw new RuntimeException("While posting, the following error occurred: "
					+ ne.toString() + eventDump, ne);
		} catch (Exception e) {
			String eventDump = "\nDomain: " + exceptedEvent.getDomain() + "\n"
					+ "Topic: " + exceptedEvent.getTopic() + "\n" + "RefId: "
					+ exceptedEvent.getReferenceId() + "\n";
			throw new RuntimeException("While posting, the following error occurred: "
					+ e.toString() + eventDump, e);
		} finally {
			closeMessageProducer(producer);
			closeResources(sess, conn, null);
			// The exception harvest connection is closed on success and on failure, ending this
			// harvested exception's session.
			closeExceptionConnection();
		}

	}

	/**
	 * @throws EndOfQueueException when there are no more events to harvest
	 */

	public Event[] harvestEvents(final int batchSize)
			throws EndOfQueueException {
		LOGGER.debug("harvestEvents with batchSize value "
				+ batchSize);
		if (!this.eventsAcknowledged)
			throw new RuntimeException("Cannot call harvestEvents() before checkpointing");
		try {
			List<Message> messages = new ArrayList<Message>();
			// The first fetch passes true so the harvest connection, session and durable
			// subscriber are rebuilt before receiving.
			Message message = getEventFromTopic(true);
			int pullCount = 1;
			while (message != null && pullCount < batchSize) {
				messages.add(message);
				message = getEventFromTopic(false);
				pullCount++;
			}
			// add the last message to the list
			if (message != null)
				messages.add(message);

			if (messages.size() == 0) {
				// An empty pull closes the harvest connection before signalling end of queue, and
				// leaves eventsAcknowledged true so the caller can poll again.
				closeResources(null, this.harvestConnection, null);
				throw new JmsEndOfQueueException("No more events to harvest");
			}
			this.eventsAcknowledged = false;
			return convertMessagesToEvents(messages);
		} catch (JMSException e) {
			LOGGER.warn("JMSException in harvest method", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns one excepted event per call. Each call rebuilds the exception subscriber, so a
	 * previous message must be checkpointed or excepted first, or it stays unacknowledged when its
	 * session is closed.
	 */
	public ExceptedEvent harvestException() throws EndOfQueueException {
		LOGGER.info("harvestException() called.");
		try {
			Message message = getExceptionFromTopic();
			if (message == null) {
				closeExceptionConnection();
				logFreeMemory();
				throw new JmsEndOfQueueException("No exceptions to harvest");
			}
			return new JMSExceptedEventImpl(message);
		} catch (JMSException e) {
			LOGGER.warn("JMSException in harvestException", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closes any existing exception subscriber, session and connection, then builds new ones.
	 * WebLogic's reconnect policy is set on the connection, which fails with ClassCastException if
	 * the factory yields a non-WebLogic connection.
	 */
	private void initExceptionHarvestResources() throws JMSException {
		closeTopicSubscriber(this.exceptionHarvestTopicSubscriber);
		closeResources(this.exceptionHarvestSession,
				this.exceptionHarvestConnection, null);
		try {
			this.exceptionHarvestConnection = createConnection();
			((WLConnection) this.exceptionHarvestConnection)
					.setReconnectPolicy(JMSConstants.RECONNECT_POLICY_ALL);
			this.exceptionHarvestConnection
					.setClientID(this.clientId);
			this.exceptionHarvestSession = this.exceptionHarvestConnection
					.createSession(false, Session.CLIENT_ACKNOWLEDGE);
			this.exceptionHarvestTopic = (Topic) this.context
					.lookup(this.getExceptionTopicName());
			// A durable subscription is identified by client ID plus subscription name, so
			// messages published while no subscriber was open are delivered here.
			this.exceptionHarvestTopicSubscriber = this.exceptionHarvestSession
					.createDurableSubscriber(this.exceptionHarvestTopic,
							this.getExceptionSubscriptionName());
			// Starting the connection is required before receive can deliver messages.
			this.exceptionHarvestConnection.start();
		} catch (NamingException ne) {
			LOGGER.warn("Naming exception from initExceptionHarvestResources()", ne);
			// Naming failures are rethrown as JMSException so callers' JMS retry handling also
			// covers a missing topic.
			throw new JMSException(ne.getMessage());
		}
	}

	/**
	 * Same sequence as initExceptionHarvestResources, but for the domain topic and the plain
	 * subscription name.
	 */
	private void initEventHarvestResources() throws JMSException {
		closeTopicSubscriber(this.harvestTopicSubscriber);
		closeResources(this.harvestSession, this.harvestConnection, null);
		try {
			this.harvestConnection = createConnection();
			((WLConnection) this.harvestConnection)
					.setReconnectPolicy(JMSConstants.RECONNECT_POLICY_ALL);
			this.harvestConnection.setClientID(this.clientId);
			this.harvestSession = this.harvestConnection.createSession(false,
					Session.CLIENT_ACKNOWLEDGE);
			this.harvestTopic = (Topic) this.context
					.lookup(this.getDomainTopic());
			this.harvestTopicSubscriber = this.harvestSession
					.createDurableSubscriber(this.harvestTopic,
							this.getSubscriptionName());
			this.harvestConnection.start();
		} catch (NamingException ne) {
			LOGGER.warn("Naming exception from initEventHarvestResources()", ne);
			throw new JMSException(ne.getMessage());
		}
	}

	/**
	 * Wraps each message in a JMSReceivedEventImpl, keeping list order; an empty list gives an
	 * empty array.
	 */
	private Event[] convertMessagesToEvents(final List<Message> messageArray)
			throws JMSException {
		Event[] toReturn = new Event[messageArray.size()];
		int j = 0;
		for (Iterator<Message> iter = messageArray.iterator(); iter.hasNext();) {
			Message msg = iter.next();
			toReturn[j] = new JMSReceivedEventImpl(msg);
			j++;
		}
		return toReturn;
	}

	private void logFreeMemory() {
		LOGGER.debug("JVM Free Memory: "
				+ Runtime.getRuntime().freeMemory());
	}

	/**
	 * Posts to the topic named by the event's domain, not by its sub-topic, using a fresh
	 * connection that postIt closes.
	 */
	public void post(final Event event) {
		String topicName = event.getDomain();
		Connection conn = null;
		try {
			conn = this.createConnection();
			conn.setClientID(this.clientId);
			this.postIt(event, topicName, conn);
		} catch (Exception e) {
			// Covers failures before postIt runs, such as setClientID; closing a null connection
			// is skipped by closeResources.
			closeResources(null, conn, null);
			String eventDump = "\nDomain: " + event.getDomain() + "\n"
					+ "Topic: " + event.getTopic() + "\n" + "RefId: "
					+ event.getReferenceId() + "\n";
			throw new RuntimeException("While posting, the following error occurred: "
					+ e.toString() + eventDump, e);
		}
	}

	/**
	 * The event must be a PostedEvent or the cast throws ClassCastException. Validation in
	 * populateMessage happens before send, so an empty refid or sub-topic sends nothing.
	 */
	private void postIt(final Event anEvent, final String topicName,
			final Connection connection) throws JMSException {
		Session sess = null;
		MessageProducer producer = null;

		try {
			sess = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

			Topic topic = (Topic) this.context.lookup(topicName);
			producer = ((TopicSession) sess).createProducer(topic);
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);

			PostedEvent eventToSend = (PostedEvent) anEvent;
			Message toSend = sess.createTextMessage();
			connection.start();
			this.populateMessage(eventToSend, toSend);
			producer.send(toSend);
			// Message ID and timestamp are assigned by the provider during send, so they are read
			// back only after send returns.
			if (anEvent instanceof JMSPostedEventImpl) {
				JMSPostedEventImpl jmsPostedEvent = (JMSPostedEventImpl) anEvent;
				jmsPostedEvent.setId(toSend.getJMSMessageID());
				jmsPostedEvent.setPostedBy(connection.getClientID());
				jmsPostedEvent.setPostedAt(toSend.getJMSTimestamp());
			}
		} catch (NamingException e) {
			LOGGER.error("NamingException in postIt method", e);
			throw new JMSException(e.getMessage());
		} finally {
			closeMessageProducer(producer);
			closeResources(sess, connection, null);
		}
	}

	/**
	 * Uses the client ID and credential as the connection's user name and password; protected so
	 * subclasses can supply connections differently.
	 */
	protected Connection createConnection() throws JMSException,
			NamingException {
		return connectionFactory.createConnection(clientId, credential);
	}

	/**
	 * Builds a WebLogic JNDI context authenticated as the client ID, then looks up the connection
	 * factory by its configured name. Each call replaces both fields.
	 */
	private void initContextAndConnectionFactory() throws JMSException {
		try {
			Environment env = new Environment();
			env.setProviderUrl(this.jmsServerUrl);
			env.setInitialContextFactory("weblogic.jndi.WLInitialContextFactory");
			env.setSecurityPrincipal(this.clientId);
			env.setSecurityCredentials(this.credential);
			this.context = env.getInitialContext();
			this.connectionFactory = (ConnectionFactory) this.context
					.lookup(this.connectionFactoryName);
		} catch (NamingException nme) {
			LOGGER.error("Namimg Exception ", nme);
			throw new JMSException("Exception at getting InitialContext and ConnectionFactory"
					+ nme.getMessage());
		}
	}

	/**
	 * Closes the session, then the connection, then the context, each in its own try, so a failure
	 * closing one is logged and the rest are still closed. Null arguments are skipped.
	 */
	protected void closeResources(Session session, Connection connection,
			Context context) {
		if (session != null) {
			try {
				session.close();
			} catch (JMSException jmse) {
				LOGGER.warn("Exception while closing session ", jmse);
			}
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (JMSException jmse) {
				LOGGER.warn("Exception while closing connection ", jmse);
			}
		}
		if (context != null) {
			try {
				context.close();
			} catch (NamingException nme) {
				LOGGER.warn("Exception while closing context", nme);
			}
		}
	}

	/**
	 * Copies the domain, sub-topic, refid, this handler's client ID and parameters 1 through 7
	 * into string properties. A null or whitespace-only refid or sub-topic is rejected.
	 */
	protected void populateMessage(final PostedEvent eventToSend,
			final Message toSend) throws JMSException {
		if (eventToSend.getReferenceId() == null
				|| eventToSend.getReferenceId().trim().equals(""))
			throw new JMSException("Cannot post an event with an empty refid");
		if (eventToSend.getTopic() == null
				|| eventToSend.getTopic().trim().equals(""))
			throw new JMSException("Cannot post an event with an empty SubTopic");

		toSend.setStringProperty("DomainTopic", eventToSend.getDomain());
		toSend.setStringProperty("SubTopic", eventToSend.getTopic());
		toSend.setStringProperty("ReferenceId", eventToSend.getReferenceId());

		toSend.setStringProperty("PostedBy", this.clientId);
		toSend.setStringProperty("Parm1", eventToSend.getParm(1));
		toSend.setStringProperty("Parm2", eventToSend.getParm(2));
		toSend.setStringProperty("Parm3", eventToSend.getParm(3));
		toSend.setStringProperty("Parm4", eventToSend.getParm(4));
		toSend.setStringProperty("Parm5", eventToSend.getParm(5));
		toSend.setStringProperty("Parm6", eventToSend.getParm(6));
		toSend.setStringProperty("Parm7", eventToSend.getParm(7));
	}

	/**
	 * Posts one event per line until end of file or the first empty line. Example: "d.x sub R1 a
	 * b" posts domain "d.x", topic "sub", refid "R1" and parms [a, b]. A line with fewer than
	 * three tokens throws, and events from earlier lines stay posted.
	 */
	public void post(final File someEventsFile) {
		FileReader fr = null;
		BufferedReader inputStream = null;

		try {
			fr = new FileReader(someEventsFile);
			inputStream = new BufferedReader(fr);

			String l;

			while ((l = inputStream.readLine()) != null && !l.equals("")) {

				// Splits on runs of whitespace, so several spaces or tabs count as one separator.
				String line[] = l.split("\\s+");

				String domain = line[0];

				AbstractEvent event = new JMSPostedEventImpl(domain);
				event.setTopic(line[1]);
				event.setReferenceId(line[2]);
				List<String> list = new ArrayList<String>();
				for (int i = 3; i < line.length; i++)
					list.add(line[i]);
				event.setParms(list.toArray(new String[0]));

				this.post(event);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
					LOGGER.warn("Exception during input stream close: "
							+ ioe);
				}
			}
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException ioe) {
					LOGGER.warn("Exception during FileReader close: "
							+ ioe);
				}
			}

		}
	}

	public String getDomainTopic() {
		return domainTopic;
	}

	public void setDomainTopic(String domainTopic) {
		this.domainTopic = domainTopic;
	}

	public Connection getConnection() {
		return this.harvestConnection;
	}

	public Session getSession() {
		return this.harvestSession;
	}

	/**
	 * Shares the clientId field, so renaming the user also changes subscription names and the
	 * connection client ID.
	 */
	public void setUserName(String username) {
		this.clientId = username;
	}

	public String getExceptionTopicName() {
		return this.exceptionTopicPrefix + getSubscriptionName();
	}

	public String getConnectionClientId() {
		return this.clientId;
	}

	/**
	 * Dots in the domain topic become underscores: client "app" on domain "a.b" gives "app_a_b".
	 */
	public String getSubscriptionName() {
		String scrubbedTopicName = domainTopic.replace('.', '_');
		return clientId + '_' + scrubbedTopicName;
	}

	public String getExceptionSubscriptionName() {
		return getSubscriptionName() + EXCEPTION_SUFFIX;
	}

	public void closeExceptionConnection() {
		if (this.exceptionHarvestConnection != null) {
			try {
				this.exceptionHarvestConnection.close();
			} catch (JMSException jmse) {
				LOGGER.warn("Exception while closing exceptionHarvestConnection ",
						jmse);
			}
		}
	}

	protected void closeMessageProducer(MessageProducer messageProducer) {
		if (messageProducer != null) {
			try {
				messageProducer.close();
			} catch (JMSException jmse) {
				LOGGER.warn("Exception while closing MessageProducer", jmse);
			}
		}
	}

	private void closeTopicSubscriber(TopicSubscriber topicSubscriber) {
		if (topicSubscriber != null) {
			try {
				topicSubscriber.close();
			} catch (JMSException jmse) {
				LOGGER.warn("Exception while closing TopicSubscriber", jmse);
			}
		}
	}

	/**
	 * Receives with a 500 ms timeout, returning null when nothing arrives. A JMSException triggers
	 * one full reconnect and a single retried receive; a second failure propagates.
	 */
	private Message getEventFromTopic(boolean initResources)
			throws JMSException {
		Message message = null;
		try {
			if (initResources)
				this.initEventHarvestResources();
			message = this.harvestTopicSubscriber
					.receive(500);
		} catch (JMSException jmse) {
			LOGGER.warn("Exception in getEventFromTopic() method: ", jmse);
			reInitializeEventResources();
			message = harvestTopicSubscriber.receive(500);
		}
		return message;
	}

	/**
	 * Always rebuilds the exception harvest resources before receiving, with the same one-retry
	 * reconnect as getEventFromTopic.
	 */
	private Message getExceptionFromTopic() throws JMSException {
		Message message = null;
		try {
			this.initExceptionHarvestResources();
			message = this.exceptionHarvestTopicSubscriber
					.receive(500);
		} catch (JMSException jmse) {
			LOGGER.warn("Exception in getExceptionFromTopic() method: ", jmse);
			reInitializeExceptionResources();
			message = this.exceptionHarvestTopicSubscriber
					.receive(500);
		}
		return message;
	}

	/**
	 * Closes the harvest session and connection along with the shared context, then retries a full
	 * rebuild of context, factory and both subscriber sets until one succeeds or the retry count
	 * is reached.
	 */
	private void reInitializeEventResources() throws JMSException {
		LOGGER.info("reInitializeEventResources() called for "
				+ this.domainTopic);
		int retryCount = 0;
		closeResources(this.harvestSession, this.harvestConnection, this.context);
		// Nulling the field makes the loop run at least once.
		this.harvestConnection = null;
		// retry until the harvest connection is re-established or retries run out
		while (this.harvestConnection == null
				&& retryCount < jmsConnectionRetryCount) {
			try {
				initContextAndConnectionFactory();
				initEventHarvestResources();
				initExceptionHarvestResources();
				LOGGER.info("reinitialized context, connection factory, event and exception topic resources.");
			} catch (JMSException jmse) {
				retryCount++;
				try {
					LOGGER.info("Sleeping for "
							+ this.jmsConnectionRetryPeriod
							+ "ms for topic " + this.domainTopic);
					Thread.sleep(this.jmsConnectionRetryPeriod);
					LOGGER.info("Woke up after sleeping for "
							+ this.jmsConnectionRetryPeriod
							+ "ms for topic " + this.domainTopic);
				} catch (InterruptedException ie2) {
					LOGGER.info(ie2);
				}
			}
		}

		// Retries exhausted: for example, with a count of 5, five failed attempts lead here.
		if (retryCount >= jmsConnectionRetryCount) {
			LOGGER.error("Unable to reconnect to JMS server for topic "
					+ this.domainTopic);
			throw new JMSException("Unable to reconnect to JMS server for topic "
					+ this.domainTopic);
		}

	}

	/**
	 * Mirrors reInitializeEventResources for the exception stream, rebuilding the exception
	 * resources before the event ones, and loops on exceptionHarvestConnection instead.
	 */
	private void reInitializeExceptionResources() throws JMSException {
		/* if this is blank, the exception topic resources are not set up */
		String exceptionTopicName = this.getExceptionTopicName();
		if (StringUtils.isNotBlank(exceptionTopicName)) {
			LOGGER.info("reInitializeExceptionResources() called for "
					+ exceptionTopicName);
			int retryCount = 0;
			closeResources(this.exceptionHarvestSession,
					this.exceptionHarvestConnection, this.context);
			this.exceptionHarvestConnection = null;
			// retry until the exception connection is re-established or retries run out
			while (this.exceptionHarvestConnection == null
					&& retryCount < this.jmsConnectionRetryCount) {
				try {
					initContextAndConnectionFactory();
					initExceptionHarvestResources();
					initEventHarvestResources();
					LOGGER.info("reinitialized context, connection factory, exception and topic resources.");
				} catch (JMSException jmse) {
					retryCount++;
					try {
						LOGGER.info("Sleeping for "
								+ this.jmsConnectionRetryPeriod
								+ "ms for topic " + exceptionTopicName);
						Thread.sleep(this.jmsConnectionRetryPeriod);
						LOGGER.info("Woke up after sleeping for "
								+ this.jmsConnectionRetryPeriod
								+ "ms for topic " + exceptionTopicName);
					} catch (InterruptedException ie2) {
						LOGGER.info(ie2);
					}
				}
			}

			if (retryCount >= this.jmsConnectionRetryCount) {
				LOGGER.error("Unable to reconnect to JMS server for topic "
						+ exceptionTopicName);
				throw new JMSException("Unable to reconnect to JMS server for topic "
						+ exceptionTopicName);
			}
		} else {
			LOGGER.info(exceptionTopicName
					+ " is null or empty. JMS resources for exception topic will not be initialized.");
		}
	}
	
	/**
	 * Closes only the JNDI context; the harvest connections and sessions held in fields are left
	 * as they are.
	 */
	public void shutdown() {
		LOGGER.info("JMSRPCHandlerImpl's shutdown() invoked.");
		closeResources(null, null, this.context);		
	}
}
