/*
 * Rx action that, when run, shows the page captured at construction on the detail activity,
 * passing true.
 */
package flipboard.activities;

import io.reactivex.functions.Action;

class DetailPageRunnable implements Action {
    final DetailActivity activity;
    final int page;

    DetailPageRunnable(DetailActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void run() {
        activity.showPage(page, true);
    }
}
