/*
 * Writes three sessions and one profile through the app's on-disk singleton database from a
 * background thread, then prints every session and profile the LiveData reads deliver. The reads
 * wait on the main looper because this database uses Room's default background query executor
 * rather than the calling thread.
 */
package com.apps.adrcotfas.goodtime.Database;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.LiveData;

import com.apps.adrcotfas.goodtime.Profile;
import com.apps.adrcotfas.goodtime.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The README's example, run with "mvn -q test -Dtest=StorageExample": stores a few sessions and a
 * profile as the app would, from a background thread, then prints what the LiveData reads deliver.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageExample {
    @Test
    public void run() throws InterruptedException {
        final AppDatabase database = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        // Millisecond timestamps: one hour earlier, thirty minutes earlier, and now.
        final long now = System.currentTimeMillis();
        // Room rejects writes on the main thread unless the builder allows it, which getDatabase
        // does not.
        final Thread writer = new Thread(() -> {
            database.sessionDao().insertSession(new Session(0, now - 3_600_000, 25, "work"));
            database.sessionDao().insertSession(new Session(0, now - 1_800_000, 25, null));
            database.sessionDao().insertSession(new Session(0, now, 50, "study"));
            final Profile profile = new Profile("classic", 25, 5, 15, 4);
            profile.enableLongBreak = true;
            database.profileDao().insertProfile(profile);
        });
        writer.start();
        // Waiting here makes the reads below see every write.
        writer.join();

        for (Session session : await(database.sessionDao().getAllSessions())) {
            // A null label prints as "null".
            System.out.println("session " + session.id + ": " + session.duration + " min at "
                    + session.timestamp + ", label " + session.label);
        }
        for (Profile profile : await(database.profileDao().getAllProfiles())) {
            System.out.println("profile " + profile.name + ": work " + profile.durationWork
                    + ", break " + profile.durationBreak + ", long break " + profile.durationLongBreak
                    + " after " + profile.sessionsBeforeLongBreak + " sessions, enabled "
                    + profile.enableLongBreak);
        }
    }

    /** Observes on the main thread and runs its queue until the first value arrives. */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        final AtomicReference<T> value = new AtomicReference<>();
        data.observeForever(value::set);
        // The query runs on a background thread, so a single idle() may find no value posted yet,
        // and the sleep gives the query time. A null value counts as not yet delivered, so this
        // suits only reads that deliver non-null results, such as the lists here.
        while (value.get() == null) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return value.get();
    }
}
