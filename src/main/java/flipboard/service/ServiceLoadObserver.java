package flipboard.service;

import flipboard.toolbox.rx.ObserverAdapter;

/**
 * Reacts to a CachedFile load. A success marks the file ready and calls onLoaded without reading
 * the response body; a failure schedules a retry.
 */
class ServiceLoadObserver extends ObserverAdapter<retrofit2.Response<okhttp3.ResponseBody>> {
    final CachedFile loader;

    ServiceLoadObserver(CachedFile loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess(retrofit2.Response<okhttp3.ResponseBody> response) {

        CachedFile.log.info("%s: ready", loader.name);
        loader.setReady(true);
        loader.onLoaded();
    }

    @Override
    public void onError(Throwable e) {
        // A maintenance outage first passes the message to each registered observer, then retries
        // with 60000.
        if (e instanceof FlapService.ServiceDownForMaintenanceException) {
            for (CachedFile.Observer observer: loader.observers) {
                observer.onError(e.getMessage());
            }
            loader.scheduleRetry(60000);


        } else {
            // Retry the request after a delay, a longer one when already retrying
            CachedFile.log.debug("failed to load %s: %s", loader.name, e.getMessage());
            // While retrying is true the delay is 60000; otherwise it is 5000.
            loader.scheduleRetry(loader.retrying ? 60000 : 5000);
        }
    }
}
