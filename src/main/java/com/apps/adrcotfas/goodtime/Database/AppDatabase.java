package com.apps.adrcotfas.goodtime.Database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database, holding the Session and Profile tables. Room's builder instantiates
 * AppDatabase_Impl, which creates the tables and hands out the DAOs.
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * Set only under getDatabase's lock, so concurrent first calls build one database.
     */
    private static AppDatabase INSTANCE;

    public abstract SessionDao sessionDao();

    public abstract ProfileDao profileDao();

    /**
     * Returns the one database of the app, building it on the application context at first use.
     */
    public static synchronized AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            // The application context keeps no Activity alive; later calls reuse this instance
            // whatever context they pass.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class,
                    "app-database").build();
        }
        return INSTANCE;
    }
}
