package com.apps.adrcotfas.goodtime.Database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;

/**
 * The implementation that Room's builder looks up by name. It creates the schema (version 1) and
 * hands out one DAO of each kind, made on this database.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Built with the database itself, so each accessor below always returns this same DAO object.
   */
  private final SessionDao sessionDao = new SessionDaoImpl(this);

  private final ProfileDao profileDao = new ProfileDaoImpl(this);

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _callback = new SupportSQLiteOpenHelper.Callback(1) {
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // A NULL id becomes the next rowid, which the session insert relies on for new sessions.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Session` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER, `duration` INTEGER, `label` TEXT, `archived` INTEGER)");
        // The name is the key that the profile insert's OR REPLACE overwrites on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Profile` (`name` TEXT, `durationWork` INTEGER, `durationBreak` INTEGER, `enableLongBreak` INTEGER, `durationLongBreak` INTEGER, `sessionsBeforeLongBreak` INTEGER, PRIMARY KEY(`name`))");
      }

      @Override
      public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The invalidation tracker installs its triggers only once the database counts as open,
        // and no LiveData read refreshes before that.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }
    };
    // The name comes from the builder; an in-memory builder gives none, so SQLite keeps the tables
    // in memory.
    return configuration.sqliteOpenHelperFactory.create(
        SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name).callback(_callback).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the CREATE TABLE names; writes to them refresh the LiveData reads on
    // those tables.
    return new InvalidationTracker(this, Collections.emptyMap(), Collections.emptyMap(), "Session", "Profile");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    // Both deletes share one transaction; if either throws, endTransaction rolls back and both
    // tables keep their rows.
    beginTransaction();
    try {
      _db.execSQL("DELETE FROM `Session`");
      _db.execSQL("DELETE FROM `Profile`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  public SessionDao sessionDao() {
    return sessionDao;
  }

  @Override
  public ProfileDao profileDao() {
    return profileDao;
  }
}
