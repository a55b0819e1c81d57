package edu.stanford.netevents;

import java.util.Date;

/**
 * An event posted to, or harvested from, the topic of its domain.
 */
public interface Event
{
    public String
    getDomain();

    public String
    getTopic();

    /**
     * Domain and topic together, e.g. "orders:created".
     */
    public String
    getName();

    /**
     * Setters return the event so calls chain, as in setTopic(t).setReferenceId(r).
     */
    public String
    getReferenceId();

    /**
     * An event posted without parms gives an empty array, not null.
     */
    public String[]
    getParms();

    /**
     * Return the parm at the given 1-based position.
     */
    public String
    getParm(int anInstance);

    public String
    getId();

    public String
    getPostedBy();

    public Date
    getPostedAt();

    public Event
    setTopic(String aTopic);

    public Event
    setReferenceId(String aRefId);

    public Event
    setParms(String[] someParms);
}
