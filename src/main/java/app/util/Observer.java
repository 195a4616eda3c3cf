package app.util;

/**
 * An observer of a source's messages; see {@link core.toolbox.Observer}.
 */
public interface Observer<S, M, P> extends core.toolbox.Observer<S, M, P> {
}
