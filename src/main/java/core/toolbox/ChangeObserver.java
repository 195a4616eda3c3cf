package core.toolbox;

/**
 * Told about each sections-and-account change message of a source, with its payload.
 */
public interface ChangeObserver<S, M, P> {
    void onAccountChanged(S source, M message, P payload);
}
