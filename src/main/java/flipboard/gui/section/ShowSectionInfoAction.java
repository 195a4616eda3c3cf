/*
 * Shows a bottom sheet listing the section's followers when invoked as a Kotlin callback from the
 * header.
 */
package flipboard.gui.section;

import android.content.Context;

import flipboard.gui.userlist.FollowersView;
import flipboard.service.Section;

class ShowSectionInfoAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    final SectionHeaderView headerView;
    final Section section;

    ShowSectionInfoAction(SectionHeaderView headerView, Section section) {
        this.headerView = headerView;
        this.section = section;
    }

    @Override
    public kotlin.Unit invoke() {
        Context c = headerView.getContext();
        final android.support.design.widget.BottomSheetDialog userListView =
                new android.support.design.widget.BottomSheetDialog(c);
        // A new FollowersView is built each time from the section's id and title, so every
        // invocation shows a fresh list.
        userListView.setContentView(new FollowersView(c, section.getSectionId(), section.getTitle()).createView());
        userListView.show();

        return null;
    }
}
