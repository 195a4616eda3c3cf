/*
 * Copies a mute-list checkbox's checked state into its Domain entry on each click.
 */
package flipboard.activities;

import android.view.View;
import android.widget.CheckBox;

class DomainMuteClickListener implements View.OnClickListener {
    final MuteActivity.MuteListAdapter adapter;
    final MuteActivity.MuteListAdapter.Domain domain;
    final CheckBox checkBox;

    DomainMuteClickListener(MuteActivity.MuteListAdapter adapter, MuteActivity.MuteListAdapter.Domain domain, CheckBox checkBox) {
        this.adapter = adapter;
        this.domain = domain;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        // Unlike the author listener, no changed flag is set here; only selected records the
        // choice.
        this.domain.selected = this.checkBox.isChecked();
    }
}
