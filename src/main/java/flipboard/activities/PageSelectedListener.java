/*
 * Adapts a two-argument Kotlin callback to the reader. It passes the page index and the animate
 * flag straight to DetailActivity.showPage and returns Unit, as Kotlin function types require.
 */
package flipboard.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Tells the reader which page became the current one.
 */
class PageSelectedListener implements Function2<Integer, Boolean, Unit> {
    final DetailActivity activity;

    PageSelectedListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(Integer page, Boolean animated) {
        activity.showPage(page, animated);
        return Unit.INSTANCE;
    }
}
