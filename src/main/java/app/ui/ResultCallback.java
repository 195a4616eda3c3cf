package app.ui;

/**
 * Told once when an operation ends, with the one that did it, what came of it and a payload.
 */
public interface ResultCallback<S, R, P> {
    void onResult(S source, R result, P payload);
}
