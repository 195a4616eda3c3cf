/*
 * Maps any Throwable to a new empty FlapObjectResult, letting onErrorReturn replace a failure with
 * an ordinary result.
 */
package flipboard.activities;

import flipboard.model.FlapObjectResult;

import io.reactivex.functions.Function;

final class EmptyResultOnError
        implements Function<Throwable, FlapObjectResult<Object>> {
    @Override
    public FlapObjectResult<Object> apply(Throwable it) {
        return new FlapObjectResult<>();
    }
}
