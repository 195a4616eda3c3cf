package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Stand-in for the outside Firebase Performance Monitoring SDK, which is not served here. It holds
 * only the members the app calls; traces are timed and logged locally, nothing is uploaded.
 */
public class FirebasePerformance {

    /** Creates a trace with this name and starts it. */
    public static Trace startTrace(String traceName) {
        Trace trace = new Trace(traceName);
        trace.start();
        return trace;
    }
}
