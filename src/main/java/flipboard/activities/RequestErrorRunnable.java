/*
 * Redraws the contributors list of the screen owning the observer, from the adapter's current
 * data.
 */
package flipboard.activities;

class RequestErrorRunnable implements Runnable {

    final RequestObserver owner;

    RequestErrorRunnable(RequestObserver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.owner.contributorsAdapter.notifyDataSetChanged();
    }
}
