/*
 * Clickable span for a section link inside text. A click does nothing while the manager reports a
 * current touch. In the briefing with a pending account it launches account login first. Otherwise
 * it opens the section through SectionNavigator with the link, ad, section and account target.
 */
package flipboard.util;

import android.text.TextPaint;
import android.view.View;

import app.ui.ActivityUtils;

import flipboard.activities.AccountLoginActivity;
import flipboard.activities.SimpleTabItem;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.section.SectionNavigator;
import flipboard.model.Ad;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

final class SectionLinkSpan extends TextHelper.FLClickableSpan {
    final Ad ad;
    final String accountTarget;
    final Section section;
    final FeedSectionLink sectionLink;
    final FlipboardManager service;

    SectionLinkSpan(int searchHighlightColor, FlipboardManager service, String accountTarget, FeedSectionLink link, Ad ad, Section section) {
        super(searchHighlightColor);
        this.service = service;
        this.accountTarget = accountTarget;
        this.sectionLink = link;
        this.ad = ad;
        this.section = section;
    }

    @Override
    public void onClick(View widget) {
        if (!this.service.hasCurrentTouch()) {
            FlipboardActivity activity = (FlipboardActivity) ActivityUtils.getActivity(widget.getContext());
            // In the briefing with a pending account, the user must log in first. The callback
            // receives this span and the clicked view for after the login.
            if (FlipboardManager.getInstance().isInBriefing() && LoginManager.hasPendingAccount()) {
                AccountLoginActivity.launch(activity, this.accountTarget, new SimpleTabItem(this.sectionLink.title), new SectionLinkLoginCallback(this, widget));
            } else {
                SectionNavigator.forFeedSectionLink(this.sectionLink, this.ad, this.section).openSection(activity, this.accountTarget);
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the color is set, and super is not called, so the span is drawn without the default
        // underline.
        ds.setColor(getLinkColor());
    }
}
