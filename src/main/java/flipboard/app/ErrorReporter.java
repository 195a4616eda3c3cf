/*
 * Kotlin two-argument function that forwards each reported throwable and its message to
 * CrashReporter.reportCrash. The application passes it to SearchMoreItem.initialize as that
 * component's error callback.
 */
package flipboard.app;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import flipboard.util.CrashReporter;

class ErrorReporter implements Function2<Throwable, String, Unit> {
    final FlipboardApplication application;

    ErrorReporter(FlipboardApplication application) {
        this.application = application;
    }

    @Override
    public Unit invoke(Throwable throwable, String message) {
        CrashReporter.reportCrash(throwable, message);
        return null;
    }
}
