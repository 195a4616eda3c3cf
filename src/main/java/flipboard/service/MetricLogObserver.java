package flipboard.service;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * Logs the outcome of an ad metric report; the answer is not read.
 */
final class MetricLogObserver implements Observer<ResponseBody> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(ResponseBody body) {
        body.close();
    }

    @Override
    public void onError(Throwable e) {
        AdMetricsTracker.log.warn("ad metric report failed: %s", e);
    }

    @Override
    public void onComplete() {
    }
}
