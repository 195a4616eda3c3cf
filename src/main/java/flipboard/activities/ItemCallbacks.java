package flipboard.activities;

/**
 * Runs on the main thread once the reader's ad tracker received an ad: the reader places what it
 * can ({@link DetailActivity#placeAd}).
 */
class ItemCallbacks implements Runnable {
    final AdReceivedFunction function;

    ItemCallbacks(AdReceivedFunction function) {
        this.function = function;
    }

    @Override
    public void run() {
        DetailActivity activity = function.activity;
        if (!activity.isFinishing() && activity.adManager != null) {
            activity.placeAd();
        }
    }
}
