/*
 * Click listener that opens one fixed section: each click calls openSection on the detail activity
 * with the section ID the listener was built with.
 */
package flipboard.activities;

import android.view.View;

class DetailClickListener2 implements View.OnClickListener {
    final DetailActivity activity;
    final String sectionId;

    DetailClickListener2(DetailActivity activity, String sectionId) {
        this.activity = activity;
        this.sectionId = sectionId;
    }

    @Override
    public void onClick(View v) {
        this.activity.openSection(this.sectionId);
    }
}
