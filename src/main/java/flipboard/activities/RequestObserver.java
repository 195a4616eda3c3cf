/*
 * Observer for a contributors request. Success does nothing. An error shows a retry message while
 * the activity is active, resets the adapter to the fragment's section and posts a follow-up
 * runnable to the main thread.
 */
package flipboard.activities;

import java.util.Map;

import flipboard.app.R.string;
import flipboard.gui.MessageHelper;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;

class RequestObserver implements FlapService.TypedResultObserver<Map<String, Object>> {
    final MagazineContributorsFragment owner;

    RequestObserver(MagazineContributorsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Map<String, Object> result) {
    }

    @Override
    public void onError(String error) {
        FlipboardActivity context = owner.getBaseActivity();
        // A null or inactive activity skips only the message, and the adapter reset still runs.
        if (context != null && context.isActive()) {
            MessageHelper.showMessage(context, context.getString(string.please_try_again_later));
        }

        owner.contributorsAdapter.setSection(owner.section);
        FlipboardManager.getInstance().postToMainThread(new RequestErrorRunnable(this));
    }
}
