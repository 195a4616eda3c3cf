package flipboard.activities;

/**
 * Shows the detail pages once the section update brought the item the screen waits for.
 */
class ShowDetailRunnable implements Runnable {
    final DetailLoadListener holder;

    ShowDetailRunnable(DetailLoadListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (!holder.activity.isFinishing() && holder.activity.flipView == null) {
            holder.activity.showDetail();
        }
    }
}
