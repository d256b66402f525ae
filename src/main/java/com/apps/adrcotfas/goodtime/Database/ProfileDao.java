package com.apps.adrcotfas.goodtime.Database;

import androidx.lifecycle.LiveData;

import com.apps.adrcotfas.goodtime.Profile;

import java.util.List;

/**
 * Data access for Profile rows. Reads return LiveData that refreshes on any change to the Profile
 * table. Writes are blocking and must not run on the main thread.
 */
public interface ProfileDao {
    LiveData<List<Profile>> getAllProfiles();

    /**
     * Saving a profile under a name that is already stored replaces that profile.
     */
    void insertProfile(Profile profile);

    /**
     * Removes only the profile stored under this name, the table's key; other profiles stay.
     */
    void deleteProfile(String profileName);
}
