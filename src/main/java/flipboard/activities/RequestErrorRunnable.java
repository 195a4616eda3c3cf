package flipboard.activities;

/**
 * After a failed contributor removal the contributor is back in the adapter, so the list is
 * redrawn on the main thread.
 */
class RequestErrorRunnable implements Runnable {
    final RequestObserver observer;

    RequestErrorRunnable(RequestObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.owner.contributorsAdapter.notifyDataSetChanged();
    }
}
