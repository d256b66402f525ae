/*
 * Reads and writes Session rows through a Room database passed in at construction. Each write
 * acquires one of the shared compiled statements built in the constructor, binds its arguments by
 * position, runs it in its own transaction and then releases it. Each read builds a query, binds
 * any argument up front and hands it to the invalidation tracker. The tracker returns LiveData
 * that reruns the query whenever the Session table changes while observed. Every list query orders
 * rows newest timestamp first, and all reads map a row to a Session the same way.
 */
package com.apps.adrcotfas.goodtime.Database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.apps.adrcotfas.goodtime.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SessionDaoImpl implements SessionDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<Session> insertionAdapter;

  /**
   * Each shared statement is compiled once and lent out by acquire; the caller must hand it back
   * with release, which every write method does in a finally block.
   */
  private final SharedSQLiteStatement updateSessionStatement;

  private final SharedSQLiteStatement updateLabelStatement;

  /**
   * Matches one id; an id with no row deletes nothing.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteBeforeStatement;

  public SessionDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<Session>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so id 0 is passed as NULL while id 7 is passed
        // as 7; with OR REPLACE, a row that clashes on a unique or primary key is replaced rather
        // than rejected.
        return "INSERT OR REPLACE INTO `Session` (`id`,`timestamp`,`duration`,`label`,`archived`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      // Positions 1 to 5 follow the column list; archived is stored as 1 or 0 and read back as
      // true for any nonzero value.
      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.timestamp);
        stmt.bindLong(3, value.duration);
        if (value.label == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.label);
        }
        stmt.bindLong(5, value.archived ? 1 : 0);
      }
    };
    this.updateSessionStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "update Session SET timestamp = ?, duration = ?, label = ? WHERE id = ?";
      }
    };
    this.updateLabelStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "update Session SET label = ? WHERE id = ?";
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from Session where id = ?";
      }
    };
    this.deleteBeforeStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from Session where timestamp <= ?";
      }
    };
    // Created but never stored or executed
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from Session";
      }
    };
  }

  /**
   * Rows with archived 0 and rows with archived NULL are both returned; the NULL case needs its
   * own IS NULL test because comparing NULL with 0 is never true.
   */
  @Override
  public LiveData<List<Session>> getUnarchivedSessions() {
    final String _sql = "select * from Session where archived is 0 OR archived is NULL ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the Session table is watched; when it is invalidated while the LiveData is observed,
    // call() reruns this same query.
    return database.getInvalidationTracker().createLiveData(new String[]{"Session"},false, new Callable<List<Session>>() {
      @Override
      public List<Session> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfLabel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfArchived = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          // Sized from the row count; no matching rows gives an empty list, never null.
          final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            // archived is not a constructor argument, so it is set on the new object from the
            // stored integer.
            final Session _item = new Session(_tmpId,_tmpTimestamp,_tmpDuration,_tmpLabel);
            _item.archived = _cursor.getInt(_cursorIndexOfArchived) != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query goes back to Room only when this callable is garbage collected, because
      // every rerun of call() reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Session> getSessionById(long sessionId) {
    final String _sql = "select * from Session where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The id is bound once here, so every rerun of the LiveData looks up the same session.
    _statement.bindLong(1, sessionId);
    return database.getInvalidationTracker().createLiveData(new String[]{"Session"},false, new Callable<Session>() {
      @Override
      public Session call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfLabel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfArchived = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final Session _result;
          // Only the first row is read; when no row has this id the LiveData receives null, so
          // observers must handle a missing session.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            _result = new Session(_tmpId,_tmpTimestamp,_tmpDuration,_tmpLabel);
            _result.archived = _cursor.getInt(_cursorIndexOfArchived) != 0;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * label = ? never matches a NULL label, so passing null binds SQL NULL and yields an empty list;
   * unlabeled sessions come from getUnlabeledSessions, which uses IS NULL.
   */
  @Override
  public LiveData<List<Session>> getSessionsByLabel(String label) {
    final String _sql = "select * from Session where label = ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (label == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, label);
    }
    return database.getInvalidationTracker().createLiveData(new String[]{"Session"},false, new Callable<List<Session>>() {
      @Override
      public List<Session> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfLabel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfArchived = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final Session _item = new Session(_tmpId,_tmpTimestamp,_tmpDuration,_tmpLabel);
            _item.archived = _cursor.getInt(_cursorIndexOfArchived) != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Overwrites timestamp, duration and label of one row; an id with no row changes nothing and
   * raises no error.
   */
  @Override
  public void updateSession(long sessionId, long timestamp, long duration, String label) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateSessionStatement.acquire();
    // Indices follow the placeholder order in the update query: timestamp 1, duration 2, label 3,
    // and the id last at 4, even though it is the method's first parameter.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, duration);
    _argIndex = 3;
    // A null label clears the stored label to NULL, which moves the session into the results of
    // getUnlabeledSessions and out of any getSessionsByLabel result.
    if (label == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, label);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, sessionId);
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the change back.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Released after the transaction ends and inside finally, so a failed update still returns
      // the shared statement for the next caller.
      updateSessionStatement.release(_stmt);
    }
  }

  /**
   * Changes only the label of one row; as in updateSession, null stores NULL and leaves the
   * session unlabeled.
   */
  @Override
  public void updateLabel(long sessionId, String label) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateLabelStatement.acquire();
    int _argIndex = 1;
    if (label == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, label);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, sessionId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateLabelStatement.release(_stmt);
    }
  }

  /**
   * Whether this adds or replaces a row depends on the id: 0 is sent as NULL through nullif, while
   * a nonzero id that clashes with an existing unique or primary key replaces that row.
   */
  @Override
  public void insertSession(Session session) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(session);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns every row whatever its archived value, unlike getUnarchivedSessions.
   */
  @Override
  public LiveData<List<Session>> getAllSessions() {
    final String _sql = "select * from Session ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return database.getInvalidationTracker().createLiveData(new String[]{"Session"},false, new Callable<List<Session>>() {
      @Override
      public List<Session> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfLabel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfArchived = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final Session _item = new Session(_tmpId,_tmpTimestamp,_tmpDuration,_tmpLabel);
            _item.archived = _cursor.getInt(_cursorIndexOfArchived) != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Deletes the rows with the given id; a missing id deletes nothing and raises no error.
   */
  @Override
  public void deleteSessionById(long id) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  /**
   * label is tested with IS NULL because label = NULL would match no row at all.
   */
  @Override
  public LiveData<List<Session>> getUnlabeledSessions() {
    final String _sql = "select * from Session where label is NULL ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return database.getInvalidationTracker().createLiveData(new String[]{"Session"},false, new Callable<List<Session>>() {
      @Override
      public List<Session> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfLabel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfArchived = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final Session _item = new Session(_tmpId,_tmpTimestamp,_tmpDuration,_tmpLabel);
            _item.archived = _cursor.getInt(_cursorIndexOfArchived) != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * For example, a bound value of 1000 deletes rows with timestamps 999 and 1000 but keeps 1001.
   * The whole bulk delete runs in one transaction, so if it throws, endTransaction rolls it back
   * and every row stays in place.
   */
  @Override
  public void deleteSessionsBefore(long timestamp) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteBeforeStatement.acquire();
    int _argIndex = 1;
    // The row comparison uses "timestamp <= ?", so rows whose timestamp equals the bound value are
    // deleted as well.
    _stmt.bindLong(_argIndex, timestamp);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteBeforeStatement.release(_stmt);
    }
  }
}
