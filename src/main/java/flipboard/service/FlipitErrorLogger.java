package flipboard.service;

import flipboard.util.FlipLogger;
import io.reactivex.functions.Consumer;

/**
 * Logs a failed lengthening of the install referrer's flipit link; the install goes on without it.
 */
final class FlipitErrorLogger implements Consumer<Throwable> {
    static final FlipitErrorLogger INSTANCE = new FlipitErrorLogger();

    private FlipitErrorLogger() {
    }

    @Override
    public void accept(Throwable error) {
        FlipLogger.MAIN.warn("ReferredHandler could not lengthen the flipit link: %s", error);
    }
}
