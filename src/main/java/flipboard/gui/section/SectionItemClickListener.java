/*
 * Opens the board editor's show-hide franchise dialog for the given section, item and link when a
 * header item is clicked, passing along where the navigation came from.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.board.BoardEditor;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

class SectionItemClickListener implements View.OnClickListener {
    final Section section;
    final FeedItem item;
    final FeedSectionLink link;
    final String navFrom;
    final SectionHeaderView headerView;

    SectionItemClickListener(SectionHeaderView headerView, Section section, FeedItem item, FeedSectionLink link, String navFrom) {
        this.headerView = headerView;
        this.section = section;
        this.item = item;
        this.link = link;
        this.navFrom = navFrom;
    }

    @Override
    public void onClick(View v) {
        // With no section the click is ignored.
        if (section != null) {
            // The header's context is cast to FlipboardActivity, so the header must live inside
            // one.
            BoardEditor.INSTANCE.showHideFranchiseDialog((FlipboardActivity) headerView.getContext(), section, item, link, navFrom);
        }
    }
}
