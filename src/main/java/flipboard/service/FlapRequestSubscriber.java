package flipboard.service;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Performs a request of the older API client on the thread it is delivered on.
 */
final class FlapRequestSubscriber implements Observer<FlapService.FlapRequest> {
    private final FlapService.FlapRequest request;

    FlapRequestSubscriber(FlapService.FlapRequest request) {
        this.request = request;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(FlapService.FlapRequest value) {
        value.performRequest();
    }

    @Override
    public void onError(Throwable e) {
        FlapService.log.warn("flap request %s failed: %s", request, e);
    }

    @Override
    public void onComplete() {
    }
}
