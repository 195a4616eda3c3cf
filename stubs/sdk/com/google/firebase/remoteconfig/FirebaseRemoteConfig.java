package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the outside Firebase Remote Config SDK, which is not served here. It holds only the
 * members the app calls and works locally: there is no config backend, so a fetch fails and the
 * getters answer the SDK's empty defaults ("" / false / 0), which make the app use its coded
 * defaults.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> activeValues = new HashMap<>();
    private final Map<String, String> fetchedValues = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Fails: no Remote Config backend is reachable from this build. */
    public Task<Void> fetch() {
        return Tasks.forException(new FirebaseException("Remote Config is not available"));
    }

    /** Makes the last fetched values active; false when nothing was fetched. */
    public synchronized boolean activateFetched() {
        if (fetchedValues.isEmpty()) {
            return false;
        }
        activeValues.clear();
        activeValues.putAll(fetchedValues);
        fetchedValues.clear();
        return true;
    }

    public synchronized String getString(String key) {
        String value = activeValues.get(key);
        return value != null ? value : "";
    }

    /** True for "1", "true", "t", "yes", "y" and "on" (any case), as the SDK reads booleans. */
    public boolean getBoolean(String key) {
        String value = getString(key).toLowerCase();
        return value.equals("1") || value.equals("true") || value.equals("t") || value.equals("yes")
                || value.equals("y") || value.equals("on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public synchronized Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : activeValues.keySet()) {
            if (prefix == null || key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }
}
