package flipboard.activities;

import e.b.d.a_2;

class DetailPageRunnable implements a_2 {
    final DetailActivity activity;
    final int page;

    DetailPageRunnable(DetailActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void run() {
        // Shows the page index fixed at construction, passing true.
        activity.showPage(page, true);
    }
}
