/*
 * Receives the result of signing in the Facebook account and passes the follow-up to
 * SectionLoginRunnable through runAsync. handleLogin then opens the stored section and finishes
 * the activity or stays open, depending on the fragment's flags.
 */
package flipboard.activities;

import app.ui.ResultCallback;
import flipboard.gui.section.SectionNavigator;
import flipboard.service.FlipboardManager;
import flipboard.service.LoginHelper;
import flipboard.service.Section;

class SocialLoginObserver implements ResultCallback<FlipboardManager, Section, Object> {
    final FacebookAuthFragment fragment;

    SocialLoginObserver(FacebookAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(final FlipboardManager fm, final Section section, Object ob) {
        fm.runAsync(new SectionLoginRunnable(this, section));
    }

    void handleLogin(FlipboardActivity activity) {
        // Reads fragment.section, which SectionLoginRunnable sets just before calling here.
        if (fragment.startSectionAfterSuccess) {
            SectionNavigator.forSection(fragment.section).openSection(activity, "social_login");
        }

        if (fragment.finishActivityOnComplete) {
            activity.finish();
        } else {
            // When the activity stays open, only the dialog tagged "loading" is dismissed.
            LoginHelper.dismissDialog(activity, "loading");
        }
    }
}
