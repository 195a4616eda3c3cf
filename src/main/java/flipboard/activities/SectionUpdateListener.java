/*
 * Section observer that reacts only to END_UPDATE by posting a SectionUpdateRunnable to the main
 * thread. Other messages and the old value are ignored.
 */
package flipboard.activities;

import app.util.Observer;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

class SectionUpdateListener implements Observer<Section, Section.Message, Object> {
    final JsonExplorerActivity activity;

    SectionUpdateListener(JsonExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotify(Section section, Section.Message msg, Object oldVal) {
        if (msg == Section.Message.END_UPDATE) {
            // Posting means the follow-up runs on the main thread whichever thread sent the
            // notification.
            FlipboardManager.getInstance().postToMainThread(new SectionUpdateRunnable(this));
        }
    }
}
