/*
 * Names the JMS message properties that carry event and exception fields. Writer and reader both
 * use these constants, so changing a value stops messages written under the old name from being
 * read back.
 */
package edu.stanford.jms;

public interface JMSMsgProps {

	// Enhanced properties
	public static final String DOMAIN_TOPIC 	= "DomainTopic";
	public static final String SUB_TOPIC    	= "SubTopic";
	public static final String REFERENCE_ID 	= "ReferenceId";
	/**
	 * Seven numbered parm slots, matching the seven getParm calls in populateMessageToSend.
	 */
	public static final String PARM1 					= "Parm1";
	public static final String PARM2 					= "Parm2";
	public static final String PARM3 					= "Parm3";
	public static final String PARM4 					= "Parm4";
	public static final String PARM5 					= "Parm5";
	public static final String PARM6 					= "Parm6";
	public static final String PARM7 					= "Parm7";
	public static final String POSTED_BY 			= "PostedBy";
	public static final String ORIGINAL_MESSAGE_ID  = "OriginalMsgId";
	public static final String HARVEST_COUNT 		= "HarvestCount";
	public static final String LAST_HARVESTED_AT 	= "LastHarvestedAt";
	public static final String EXCEPTED_AT 			= "ExceptedAt";
	public static final String STATUS 				= "Status";
	public static final String ERR_ID 				= "ErrId";
	public static final String ERR_MSG 				= "ErrMsg";
	public static final String SUBSCRIBER_ID 		= "SubscriberId";

}
