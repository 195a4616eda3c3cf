package app.util;

/**
 * An observer of a source's change messages; see {@link core.toolbox.Observer}.
 */
public interface ChangeObserver<S, M, P> extends core.toolbox.Observer<S, M, P> {
}
