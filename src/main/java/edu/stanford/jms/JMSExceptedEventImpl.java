/*
 * Records an event whose handling failed, adding a status, an error number and message, the time
 * of first failure, the time of the latest harvest and a harvest count. It can be built from a
 * posted event on first failure, from an earlier excepted event on each repeat, from a received
 * JMS message, or field by field. populateMessageToSend writes the fields as properties named in
 * JMSMsgProps, the same names the Message constructor reads back, so the two must stay in step.
 */
package edu.stanford.jms;

import edu.stanford.netevents.Event;
import edu.stanford.netevents.ExceptedEvent;
import edu.stanford.netevents.PostedEvent;

import java.util.Date;

import javax.jms.JMSException;
import javax.jms.Message;

public class JMSExceptedEventImpl extends AbstractEvent implements ExceptedEvent {

	private static final long serialVersionUID = 8073304205127112878L;
	protected int errId;
	protected String errMsg;
	/**
	 * Epoch milliseconds of the first failure; kept unchanged when an excepted event is
	 * re-excepted.
	 */
	protected long exceptedAt;
	protected int harvestCount;
	protected long lastHarvestedAt;
	protected String status;
	protected String originalMsgId;
	/**
	 * Set only by the Message constructor and setHarvestedMessage.
	 */
	protected Message harvestedMsg;

	public JMSExceptedEventImpl(Event anEvent, String aStatus, int anErrorNum, String anErrorMessage) {
		// Construct from PostedEvent
		PostedEvent pe = (PostedEvent) anEvent;
		originalMsgId = pe.getId();
		domain = pe.getDomain();
		topic = pe.getTopic();
		referenceId = pe.getReferenceId();
		postedBy = pe.getPostedBy();
		parms = pe.getParms();
		status = aStatus;
		errId = anErrorNum;
		errMsg = anErrorMessage;
		// On first failure both times are the same instant and the count starts at 1. messageId
		// and postedAt stay unset; the posted event's id goes to originalMsgId instead.
		exceptedAt = lastHarvestedAt = System.currentTimeMillis();
		harvestCount = 1;
	}

	public JMSExceptedEventImpl(ExceptedEvent anEvent, String aStatus, int anErrorNum, String anErrorMessage) {
		// Construct from another excepted event
		JMSExceptedEventImpl jmsEvent = (JMSExceptedEventImpl) anEvent;
		originalMsgId = jmsEvent.getOriginalMsgId();
		domain = anEvent.getDomain();
		topic = anEvent.getTopic();
		referenceId = anEvent.getReferenceId();
		postedBy = anEvent.getPostedBy();
		parms = anEvent.getParms();
		status = aStatus;
		errId = anErrorNum;
		errMsg = anErrorMessage;
		lastHarvestedAt = System.currentTimeMillis();
		// The first-failure time carries over, the harvest time is refreshed and the count grows
		// by one, so an event whose count was 2 now has count 3.
		exceptedAt = anEvent.getExceptedAt().getTime();
		harvestCount = anEvent.getHarvestCount() + 1;
	}
	
	public JMSExceptedEventImpl(Message msg) throws JMSException {
		// Kept so the caller can reach the source message through getHarvestedMessage.
		harvestedMsg = msg;
		//common event fields come from the received event; error fields from the message properties.
		JMSReceivedEventImpl originalEvent = new JMSReceivedEventImpl(msg);
		domain = originalEvent.getDomain();
		topic = originalEvent.getTopic();
		referenceId = originalEvent.getReferenceId();
		postedBy = originalEvent.getPostedBy();
		parms = originalEvent.getParms();
		postedAt = originalEvent.getPostedAt();
		messageId = originalEvent.getId();
		// These reads expect the properties written by populateMessageToSend.
		harvestCount = msg.getIntProperty(JMSMsgProps.HARVEST_COUNT);
		lastHarvestedAt = msg.getLongProperty(JMSMsgProps.LAST_HARVESTED_AT);
		exceptedAt = msg.getLongProperty(JMSMsgProps.EXCEPTED_AT);
		status = msg.getStringProperty(JMSMsgProps.STATUS);
		errId = msg.getIntProperty(JMSMsgProps.ERR_ID);
		errMsg = msg.getStringProperty(JMSMsgProps.ERR_MSG);
		originalMsgId = msg.getStringProperty(JMSMsgProps.ORIGINAL_MESSAGE_ID);
	}

	public JMSExceptedEventImpl() { }
	
	public JMSExceptedEventImpl(String originalMsgId, 
								String domain, 
								String topic,
								String refId,
								String status,
								int errId,
								String errMsg,
								long exceptedAt,
								long lastHarvestedAt,
								int harvestCount,
								String postedBy,
								String[] parms) {
		this.originalMsgId = originalMsgId;
		// messageId is set to the original id as well, so getId and getOriginalMsgId agree.
		this.messageId = originalMsgId;
		this.domain = domain;
		this.topic = topic;
		this.referenceId = refId;
		this.status = status;
		this.errId = errId;
		this.errMsg = errMsg;
		this.exceptedAt = exceptedAt;
		this.lastHarvestedAt = lastHarvestedAt;
		this.harvestCount = harvestCount;
		this.postedBy = postedBy;
		this.parms = parms;
	}
	
	/**
	 * Writes every field except messageId and postedAt onto the outgoing message.
	 */
	public void populateMessageToSend(javax.jms.Message msg) throws JMSException {
		msg.setStringProperty(JMSMsgProps.ORIGINAL_MESSAGE_ID, originalMsgId);

		// Enhanced properties
		msg.setStringProperty(JMSMsgProps.DOMAIN_TOPIC, this.domain);
		msg.setStringProperty(JMSMsgProps.SUB_TOPIC, this.topic);
		msg.setStringProperty(JMSMsgProps.REFERENCE_ID, this.referenceId);
		msg.setStringProperty(JMSMsgProps.STATUS, this.status);
		msg.setIntProperty(JMSMsgProps.ERR_ID, errId);
		msg.setStringProperty(JMSMsgProps.ERR_MSG, errMsg);
		msg.setLongProperty(JMSMsgProps.EXCEPTED_AT, exceptedAt);
		msg.setLongProperty(JMSMsgProps.LAST_HARVESTED_AT, lastHarvestedAt);
		msg.setIntProperty(JMSMsgProps.HARVEST_COUNT, harvestCount);
		msg.setStringProperty(JMSMsgProps.POSTED_BY, postedBy);

		// Parms
		msg.setStringProperty(JMSMsgProps.PARM1, getParm(1));
		msg.setStringProperty(JMSMsgProps.PARM2, getParm(2));
		msg.setStringProperty(JMSMsgProps.PARM3, getParm(3));
		msg.setStringProperty(JMSMsgProps.PARM4, getParm(4));
		msg.setStringProperty(JMSMsgProps.PARM5, getParm(5));
		msg.setStringProperty(JMSMsgProps.PARM6, getParm(6));
		msg.setStringProperty(JMSMsgProps.PARM7, getParm(7));
	}
	
	@Override
	public Event setParms(String[] someParms) {
		//Parms are fixed for excepted events.
		throw new UnsupportedOperationException("Excepted Events cannot set Parms");
	}

	@Override
	public Event setReferenceId(String aRefId) {
		referenceId = aRefId;
		return this;
	}

	@Override
	public Event setTopic(String aTopic) {
		topic = aTopic;
		return this;
	}
	
	public int getErrId() {
		return errId;
	}
	
	public String getErrMsg() {
		return errMsg;
	}

	@Override
	public Date getExceptedAt() {
		// The value is stored as a long, so each call returns a fresh Date and callers cannot
		// change the field through it.
		return new Date(exceptedAt);
	}

	@Override
	public int getHarvestCount() {
		return harvestCount;
	}
	
	public Date getLastHarvestedAt() {
		return new Date(lastHarvestedAt);
	}

	public String getStatus() {
		return status;
	}

	public void setErrId(int errId) {
		this.errId = errId;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setExceptedAt(long exceptedAt) {
		this.exceptedAt = exceptedAt;
	}

	public void setHarvestCount(int harvestCount) {
		this.harvestCount = harvestCount;
	}

	public void setLastHarvestedAt(long lastHarvestedAt) {
		this.lastHarvestedAt = lastHarvestedAt;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOriginalMsgId() {
		return originalMsgId;
	}

	public void setOriginalMsgId(String originalMsgId) {
		this.originalMsgId = originalMsgId;
	}

	public Message getHarvestedMessage() {
		return harvestedMsg;
	}

	public void setHarvestedMessage(Message harvestedMsg) {
		this.harvestedMsg = harvestedMsg;
	}

}
