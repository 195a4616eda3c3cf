package flipboard.activities;

import flipboard.model.FlapObjectResult;

final class EmptyResultOnError
        implements e.b.d.f_2<Throwable, FlapObjectResult> {
    @Override
    public FlapObjectResult apply(Throwable it) {
        // Every throwable maps to a new empty FlapObjectResult, whatever its kind, and the error
        // itself is discarded.
        return new FlapObjectResult();
    }
}
