package core.toolbox;

/**
 * Told about each message that a source (a section, say) sends, with the message's payload.
 */
public interface Observer<S, M, P> {
    void onNotify(S source, M message, P payload);
}
