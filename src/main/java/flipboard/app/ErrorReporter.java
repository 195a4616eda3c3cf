package flipboard.app;

import f.e.a.c_2;
import f.r;

import flipboard.util.CrashReporter;

/**
 * Sends each error and its message to CrashReporter.reportCrash, and always returns null.
 */
class ErrorReporter implements c_2<Throwable, String, r> {
    final FlipboardApplication application;

    ErrorReporter(FlipboardApplication application) {
        this.application = application;
    }

    @Override
    public r invoke(Throwable throwable, String message) {
        CrashReporter.reportCrash(throwable, message);
        return null;
    }
}
