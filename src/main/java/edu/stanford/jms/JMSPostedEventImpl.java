/*
 * Mutable event built for posting: callers set topic, parms and reference id through the chaining
 * setters. After the send, the handler fills in message id, poster and post time with setId,
 * setPostedBy and setPostedAt.
 */
package edu.stanford.jms;

import edu.stanford.netevents.Event;
import edu.stanford.netevents.PostedEvent;

import java.util.Date;

public class JMSPostedEventImpl extends AbstractEvent implements PostedEvent {

	
	private String name;
	
	public JMSPostedEventImpl(String domain) {
		this.domain = domain;
	}

	public JMSPostedEventImpl(Event rawEvent, String clientId) {
		this.domain = rawEvent.getDomain();
		this.name = rawEvent.getName();
		this.referenceId = rawEvent.getReferenceId();
		this.postedBy = clientId;
	}

	@Override
	public Event setParms(String[] someParms) {
		parms = someParms;
		return this;
	}
	
	@Override
	public Event setReferenceId(String aRefId) {
		referenceId =  aRefId;
		return this;
	}

	@Override
	public Event setTopic(String aTopic) {
		topic = aTopic;
		return this;
	}

	public void setId(String messageID) {
		messageId = messageID;
	}

	public void setPostedBy(String clientID) {
		postedBy = clientID;
	}

	public void setPostedAt(long timestamp) {
		// Wraps the JMS timestamp, given in epoch milliseconds, in a Date.
		postedAt = new Date(timestamp);
	}
}
