package app.ui;

/**
 * An observer of a source's messages that may handle them under any of the names below: each
 * default hands the message on to the next, so an implementation overrides just one of them.
 */
public interface Observer<S, M, P> extends core.toolbox.Observer<S, M, P> {

    @Override
    default void onNotify(S source, M message, P payload) {
        onEvent(source, message, payload);
    }

    default void onEvent(S source, M message, P payload) {
        update(source, message, payload);
    }

    default void update(S source, M message, P payload) {
        onUpdate(source, message, payload);
    }

    default void onUpdate(S source, M message, P payload) {
    }
}
