/*
 * Checks the session and profile reads and writes against a fresh in-memory database for each
 * test. Writes are called directly, and every read goes through read(), which observes the
 * LiveData, runs the main looper and returns the latest value. session() inserts a new session and
 * looks it up by timestamp to learn the id the database gave it, so the timestamps within one test
 * stay distinct. List assertions compare only timestamps, which also checks the order the reads
 * deliver.
 */
package com.apps.adrcotfas.goodtime.Database;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.Room;

import com.apps.adrcotfas.goodtime.Profile;
import com.apps.adrcotfas.goodtime.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private AppDatabase database;
    private SessionDao sessions;
    private ProfileDao profiles;

    @Before
    public void setUp() {
        // Queries run on the calling thread, so each LiveData value is posted before idle() returns.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().setQueryExecutor(Runnable::run).build();
        // Both DAOs work on the same database, so profile and session writes in a test share its
        // tables.
        sessions = database.sessionDao();
        profiles = database.profileDao();
    }

    @After
    public void tearDown() {
        // Closing drops the in-memory database, so no rows carry over into the next test.
        database.close();
    }

    /**
     * Removing the observer keeps the LiveData from refreshing on later writes in the test. The
     * last delivered value is returned; if none arrived, get() throws IndexOutOfBoundsException.
     */
    private static <T> T read(LiveData<T> data) {
        final List<T> values = new ArrayList<>();
        final Observer<T> observer = values::add;
        data.observeForever(observer);
        shadowOf(getMainLooper()).idle();
        data.removeObserver(observer);
        return values.get(values.size() - 1);
    }

    private static List<Long> timestamps(List<Session> list) {
        return list.stream().map(session -> session.timestamp).collect(Collectors.toList());
    }

    /**
     * An id of 0 asks for a new row with a generated id. The lookup filters by timestamp and
     * throws NoSuchElementException if no row has it.
     */
    private Session session(long timestamp, String label) {
        sessions.insertSession(new Session(0, timestamp, 25, label));
        return read(sessions.getAllSessions()).stream()
                .filter(session -> session.timestamp == timestamp).findFirst().get();
    }

    @Test
    public void savesProfilesAndListsThem() {
        final Profile work = new Profile("work", 25, 5, 15, 4);
        work.enableLongBreak = true;
        // Only this profile has enableLongBreak set, since the constructor leaves it false.
        profiles.insertProfile(work);
        profiles.insertProfile(new Profile("study", 50, 10, 20, 2));
        // Same name as the previous insert, so this replaces that row: two profiles remain, and
        // every study value comes from this call.
        profiles.insertProfile(new Profile("study", 45, 15, 30, 3));

        final List<Profile> list = read(profiles.getAllProfiles());
        assertEquals(2, list.size());
        // The test expects work, inserted first, at index 0.
        assertTrue(list.get(0).enableLongBreak);
        final Profile study = list.get(1);
        assertEquals("study", study.name);
        assertEquals(45, study.durationWork);
        assertEquals(15, study.durationBreak);
        assertEquals(30, study.durationLongBreak);
        assertEquals(3, study.sessionsBeforeLongBreak);
        assertFalse(study.enableLongBreak);
    }

    @Test
    public void deletesProfileByName() {
        profiles.insertProfile(new Profile("work", 25, 5, 15, 4));
        profiles.insertProfile(new Profile("study", 50, 10, 20, 2));
        profiles.deleteProfile("work");

        final List<Profile> list = read(profiles.getAllProfiles());
        assertEquals(1, list.size());
        assertEquals("study", list.get(0).name);
    }

    @Test
    public void recordsSessionsAndReadsOneById() {
        final Session first = session(1000, "work");
        final Session second = session(2000, null);
        assertNotEquals(0, first.id);
        assertNotEquals(first.id, second.id);

        final Session read = read(sessions.getSessionById(first.id));
        assertEquals(1000, read.timestamp);
        assertEquals(25, read.duration);
        assertEquals("work", read.label);
        assertFalse(read.archived);
        // Ids are positive and distinct, so the sum exceeds both: ids 1 and 2 give 3, which no row
        // has. A missing row delivers null.
        assertNull(read(sessions.getSessionById(first.id + second.id)));

        // A nonzero id replaces the session stored under it.
        sessions.insertSession(new Session(first.id, 3000, 30, "study"));
        // One row is replaced rather than a third added, and it moves ahead of 2000 because lists
        // come newest timestamp first.
        assertEquals(List.of(3000L, 2000L), timestamps(read(sessions.getAllSessions())));
        assertEquals("study", read(sessions.getSessionById(first.id)).label);
    }

    @Test
    public void editsSession() {
        final Session edited = session(1000, "work");
        final Session other = session(2000, "work");
        sessions.updateSession(edited.id, 1500, 40, "study");

        final Session read = read(sessions.getSessionById(edited.id));
        assertEquals(1500, read.timestamp);
        assertEquals(40, read.duration);
        assertEquals("study", read.label);
        // The other session keeps its timestamp, so the update touches only the row with the given
        // id.
        assertEquals(2000, read(sessions.getSessionById(other.id)).timestamp);
    }

    @Test
    public void relabelsSession() {
        final Session session = session(1000, "work");
        sessions.updateLabel(session.id, "study");
        assertEquals("study", read(sessions.getSessionById(session.id)).label);

        sessions.updateLabel(session.id, null);
        assertNull(read(sessions.getSessionById(session.id)).label);
        // A null label makes the session count as unlabeled.
        assertEquals(List.of(1000L), timestamps(read(sessions.getUnlabeledSessions())));
    }

    @Test
    public void listsSessions() {
        session(1000, "work");
        session(3000, null);
        // Built directly because session() cannot set archived.
        final Session archived = new Session(0, 2000, 25, "work");
        archived.archived = true;
        sessions.insertSession(archived);

        assertEquals(List.of(3000L, 2000L, 1000L), timestamps(read(sessions.getAllSessions())));
        assertEquals(List.of(3000L, 1000L), timestamps(read(sessions.getUnarchivedSessions())));
        // The label read includes archived sessions.
        assertEquals(List.of(2000L, 1000L), timestamps(read(sessions.getSessionsByLabel("work"))));
        // A null label matches nothing, whereas getUnlabeledSessions finds the 3000 session.
        assertEquals(List.of(), read(sessions.getSessionsByLabel(null)));
        assertEquals(List.of(3000L), timestamps(read(sessions.getUnlabeledSessions())));
    }

    @Test
    public void observedListRefreshesAfterWrite() {
        final List<List<Session>> values = new ArrayList<>();
        // The observer stays registered, so the insert below makes the list query run again and
        // deliver a new value.
        sessions.getAllSessions().observeForever(values::add);
        shadowOf(getMainLooper()).idle();
        sessions.insertSession(new Session(0, 1000, 25, "work"));
        shadowOf(getMainLooper()).idle();

        // The first delivery is the empty table.
        assertEquals(List.of(), values.get(0));
        assertEquals(List.of(1000L), timestamps(values.get(values.size() - 1)));
    }

    @Test
    public void deletesSessionById() {
        final Session deleted = session(1000, "work");
        session(2000, "work");
        sessions.deleteSessionById(deleted.id);

        assertNull(read(sessions.getSessionById(deleted.id)));
        assertEquals(List.of(2000L), timestamps(read(sessions.getAllSessions())));
    }

    @Test
    public void deletesSessionsBeforeTime() {
        session(500, "work");
        session(1500, "work");
        session(3000, "work");
        // The session at exactly 1500 goes too, so the cutoff is inclusive.
        sessions.deleteSessionsBefore(1500);

        assertEquals(List.of(3000L), timestamps(read(sessions.getAllSessions())));
    }
}
