/*
 * Opens the section for the user row's current link when the row is clicked, passing the adapter's
 * source tag.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.model.FeedSectionLink;

class UserRowClickListener implements View.OnClickListener{
    final UserListAdapter.UserRowViewHolder holder;
    final UserListAdapter adapter;
    final View rowView;

    UserRowClickListener(UserListAdapter.UserRowViewHolder holder, UserListAdapter adapter, View rowView) {
        this.holder = holder;
        this.adapter = adapter;
        this.rowView = rowView;
    }

    @Override
    public void onClick(View view) {
        // The link is null until the holder is first bound; clicks before that do nothing.
        if (holder.link != null) {
            SectionNavigator.forFeedSectionLink(holder.link).openSection(rowView.getContext(), adapter.from);
        }
    }
}
