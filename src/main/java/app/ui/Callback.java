package app.ui;

/**
 * Told once when an operation of a source (a login, say) completes, with the outcome message and
 * its payload.
 */
public interface Callback<S, M, P> {
    void onComplete(S source, M message, P payload);
}
