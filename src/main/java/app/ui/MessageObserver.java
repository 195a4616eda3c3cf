package app.ui;

/**
 * Told about each message that a messenger (the manager's sections-and-account messages, say)
 * sends, with the message's payload.
 */
public interface MessageObserver<S, M, P> {
    void onMessage(S source, M message, P payload);
}
