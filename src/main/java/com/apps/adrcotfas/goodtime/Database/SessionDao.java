/*
 * Declares the session reads, which return LiveData lists or a single Session, and the writes that
 * insert, update or delete sessions by id, label or timestamp.
 */
package com.apps.adrcotfas.goodtime.Database;

import androidx.lifecycle.LiveData;

import com.apps.adrcotfas.goodtime.Session;

import java.util.List;

public interface SessionDao {
    LiveData<List<Session>> getUnarchivedSessions();

    LiveData<Session> getSessionById(long sessionId);

    LiveData<List<Session>> getSessionsByLabel(String label);

    void updateSession(long sessionId, long timestamp, long duration, String label);

    void updateLabel(long sessionId, String label);

    void insertSession(Session session);

    LiveData<List<Session>> getAllSessions();

    void deleteSessionById(long id);

    LiveData<List<Session>> getUnlabeledSessions();

    void deleteSessionsBefore(long timestamp);
}
