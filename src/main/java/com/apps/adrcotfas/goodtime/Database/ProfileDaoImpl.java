/*
 * Stores, lists and removes Profile rows through a Room database passed in at construction. The
 * constructor builds two reusable writers: an insert-or-replace adapter and a delete-by-name
 * statement. Each write runs inside its own transaction on the shared database. Reads return
 * LiveData whose select reruns whenever Room's invalidation tracker sees the Profile table change,
 * so observers get a fresh list after inserts or deletes.
 */
package com.apps.adrcotfas.goodtime.Database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.apps.adrcotfas.goodtime.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ProfileDaoImpl implements ProfileDao {
  private final RoomDatabase database;

  /**
   * With OR REPLACE, a Profile that clashes with an existing row on a unique or primary key
   * overwrites that row instead of failing the insert.
   */
  private final androidx.room.EntityInsertionAdapter<Profile> insertionAdapter;

  /**
   * One compiled delete is shared across calls: acquire lends it out and release must return it,
   * which deleteProfile does in its finally block.
   */
  private final SharedSQLiteStatement deleteProfileStatement;

  public ProfileDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<Profile>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Profile` (`name`,`durationWork`,`durationBreak`,`enableLongBreak`,`durationLongBreak`,`sessionsBeforeLongBreak`) VALUES (?,?,?,?,?,?)";
      }

      // Positions 1 to 6 follow the column list in the query; enableLongBreak is stored as 1 or 0,
      // and getAllProfiles reads any nonzero value back as true.
      @Override
      public void bind(SupportSQLiteStatement stmt, Profile value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        stmt.bindLong(2, value.durationWork);
        stmt.bindLong(3, value.durationBreak);
        stmt.bindLong(4, value.enableLongBreak ? 1 : 0);
        stmt.bindLong(5, value.durationLongBreak);
        stmt.bindLong(6, value.sessionsBeforeLongBreak);
      }
    };
    this.deleteProfileStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from Profile where name = ?";
      }
    };
  }

  /**
   * The acquired query stays tied to the returned LiveData; each time the Profile table is
   * invalidated while observed, call() reruns it and builds a fresh list, which is empty if the
   * table is.
   */
  @Override
  public LiveData<List<Profile>> getAllProfiles() {
    final String _sql = "select * from Profile";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return database.getInvalidationTracker().createLiveData(new String[]{"Profile"},false, new Callable<List<Profile>>() {
      @Override
      public List<Profile> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDurationWork = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "durationWork");
          final int _cursorIndexOfDurationBreak = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "durationBreak");
          final int _cursorIndexOfEnableLongBreak = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "enableLongBreak");
          final int _cursorIndexOfDurationLongBreak = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "durationLongBreak");
          final int _cursorIndexOfSessionsBeforeLongBreak = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sessionsBeforeLongBreak");
          final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpDurationWork = _cursor.getInt(_cursorIndexOfDurationWork);
            final int _tmpDurationBreak = _cursor.getInt(_cursorIndexOfDurationBreak);
            final int _tmpDurationLongBreak = _cursor.getInt(_cursorIndexOfDurationLongBreak);
            final int _tmpSessionsBeforeLongBreak = _cursor.getInt(_cursorIndexOfSessionsBeforeLongBreak);
            // enableLongBreak is not a constructor argument, so it is set afterwards from the
            // stored integer.
            final Profile _item = new Profile(_tmpName,_tmpDurationWork,_tmpDurationBreak,_tmpDurationLongBreak,_tmpSessionsBeforeLongBreak);
            _item.enableLongBreak = _cursor.getInt(_cursorIndexOfEnableLongBreak) != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Room's pooled query is released only when this callable is garbage collected, because
      // every rerun of call() needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls it back.
   */
  @Override
  public void insertProfile(Profile profile) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(profile);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Binding null gives name = NULL, which SQL never treats as true, so nothing is deleted; an
   * unknown name likewise deletes nothing and raises no error.
   */
  @Override
  public void deleteProfile(String profileName) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteProfileStatement.acquire();
    if (profileName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, profileName);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Released after endTransaction and inside finally, so the shared statement is returned even
      // when the delete throws.
      deleteProfileStatement.release(_stmt);
    }
  }
}
