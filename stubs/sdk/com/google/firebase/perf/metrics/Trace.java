package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside Firebase Performance Monitoring SDK's trace, which is not served here.
 * It measures the time from start to stop and logs it with its attributes; nothing is uploaded.
 */
public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startedAt = -1;
    private long stoppedAt = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    /** Only the first stop of a started trace counts. */
    public void stop() {
        if (startedAt >= 0 && stoppedAt < 0) {
            stoppedAt = SystemClock.elapsedRealtime();
            Log.d("Trace", name + " took " + (stoppedAt - startedAt) + " ms " + attributes);
        }
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public Map<String, String> getAttributes() {
        return new HashMap<>(attributes);
    }
}
