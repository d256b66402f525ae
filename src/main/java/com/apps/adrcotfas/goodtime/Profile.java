package com.apps.adrcotfas.goodtime;

/**
 * A named set of timer durations, stored as a row of the Profile table and keyed by its name.
 * EnableLongBreak is not a constructor argument; a new profile starts without long breaks.
 */
public class Profile {
    public String name;

    public int durationWork;

    public int durationBreak;

    /**
     * Stored as an INTEGER column, 0 or 1.
     */
    public boolean enableLongBreak;

    /**
     * This and sessionsBeforeLongBreak are stored even while enableLongBreak is false.
     */
    public int durationLongBreak;

    public int sessionsBeforeLongBreak;

    public Profile(String name, int durationWork, int durationBreak, int durationLongBreak,
                   int sessionsBeforeLongBreak) {
        this.name = name;
        this.durationWork = durationWork;
        this.durationBreak = durationBreak;
        this.durationLongBreak = durationLongBreak;
        this.sessionsBeforeLongBreak = sessionsBeforeLongBreak;
    }
}
