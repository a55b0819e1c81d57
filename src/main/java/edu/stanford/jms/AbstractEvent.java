/*
 * Holds the shared state of an event (domain, topic, reference id, parms, poster, message id and
 * post time) behind the Event getters, and leaves the three mutators to subclasses so each decides
 * which fields may change. Subclasses fill the package-visible fields directly, either in their
 * constructors or through their own setters.
 */
package edu.stanford.jms;

import edu.stanford.netevents.Event;

import java.io.Serializable;
import java.util.Date;

public abstract class AbstractEvent implements Event, Serializable {
	protected String domain;
	protected String topic;
	String delim = ":";
	protected String referenceId;
	String[] parms;
	String postedBy;
	String messageId;
	Date postedAt;

	public String getDomain() {
		return domain;
	}

	public String getName() {
		// Joins domain and topic with the colon, so domain "orders" and topic "created" give
		// "orders:created"; a null part prints as "null".
		return domain + delim + topic;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public String getTopic() {
		return topic;
	}

	public abstract Event setParms(String[] someParms);
	public abstract Event setReferenceId(String aRefId);
	public abstract Event setTopic(String aTopic);

	public String[] getParms() {
		return parms;
	}

	/**
	 * Returns the parm at the given 1-based position, or null if there are fewer parms.
	 */
	public String getParm(int anInstance) {
		return parms.length >= anInstance ? parms[anInstance-1] : null;
	}

	public String getId() {
		return messageId;
	}

	public Date getPostedAt() {
		return postedAt;
	}

	public String getPostedBy() {
		return postedBy;
	}
	
	/**
	 * Renders as [name, referenceId, {parm1, parm2}, postedBy, messageId, postedAt], with a comma
	 * only between parms and none after the last.
	 */
	public String toString() {
		StringBuilder raw = new StringBuilder();
		raw.append("[").append(getName()).append(", ").append(referenceId).append(", ");
		raw.append("{");
		int parmsLength = parms.length;
		for (int i=0; i < parmsLength; i++) {
			raw.append(parms[i]);
			if (i < parmsLength - 1) {
				raw.append(", ");
			}
		}
		raw.append("}, ");
		raw.append(postedBy).append(", ").append(messageId).append(", ").append(postedAt).append("]");
		return raw.toString();
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	
}
