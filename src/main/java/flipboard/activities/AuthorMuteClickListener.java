/*
 * Mirrors a mute-list checkbox into its Author entry on each click by copying the checked state
 * into selected.
 */
package flipboard.activities;

import android.view.View;
import android.widget.CheckBox;

class AuthorMuteClickListener implements View.OnClickListener {
    final MuteActivity.MuteListAdapter adapter;
    final MuteActivity.MuteListAdapter.Author author;
    final CheckBox checkBox;

    AuthorMuteClickListener(MuteActivity.MuteListAdapter adapter, MuteActivity.MuteListAdapter.Author author, CheckBox checkBox) {
        this.adapter = adapter;
        this.author = author;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        this.author.selected = this.checkBox.isChecked();
        // This is set on every click, even when the box returns to its earlier state, so changed
        // records that the row was touched, not that selected now differs.
        this.author.changed = true;
    }
}
