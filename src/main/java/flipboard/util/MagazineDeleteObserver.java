/*
 * Receives the result of a magazine delete. On success it removes the magazine from the user and
 * posts MAGAZINE_REMOVED on the user event bus. On error it posts DeleteFailureNotifier to the
 * main thread and logs the error type.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.service.Account2;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import java.util.Map;

final class MagazineDeleteObserver implements FlapService.TypedResultObserver<Map<String, Object>> {
    final FlipboardManager service;
    final String magazineTarget;
    final FlipboardActivity activity;

    MagazineDeleteObserver(FlipboardManager service, String magazineTarget, FlipboardActivity activity) {
        this.service = service;
        this.magazineTarget = magazineTarget;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Map<String, Object> map) {
        MagazineActions.log.debug("magazine deleted %s", map);
        // The local copy is removed only after the server reports success.
        this.service.getUser().removeMagazine(this.magazineTarget);
        User.eventBus.post(new Account2.UserEvent(Account2.Message.MAGAZINE_REMOVED, FlipboardManager.getInstance().getUser(), null));
    }

    @Override
    public void onError(String errorType) {
        FlipboardManager.getInstance().postToMainThread(new DeleteFailureNotifier(this));
        MagazineActions.log.debug("deleting magazine failed %s", errorType);
    }
}
