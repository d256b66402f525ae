package com.apps.adrcotfas.goodtime;

/**
 * A finished timer session, stored as a row of the Session table. Archived is not a constructor
 * argument; a new session starts unarchived.
 */
public class Session {
    /**
     * 0 marks a new session, which the insert gives the next rowid; a nonzero id replaces that
     * stored row.
     */
    public long id;

    public long timestamp;

    public int duration;

    public String label;

    public boolean archived;

    public Session(long id, long timestamp, int duration, String label) {
        this.id = id;
        this.timestamp = timestamp;
        this.duration = duration;
        this.label = label;
    }
}
