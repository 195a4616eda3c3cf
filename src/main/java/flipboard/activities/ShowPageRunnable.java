/*
 * Rx action that, when run, shows the detail activity's page at index, passing false as showPage's
 * second argument.
 */
package flipboard.activities;

class ShowPageRunnable implements io.reactivex.functions.Action {
    final DetailActivity activity;
    final int index;

    ShowPageRunnable(DetailActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        activity.showPage(index, false);
    }
}
