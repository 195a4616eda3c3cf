/*
 * Click listener that passes its stored road block and block ID to the detail activity's
 * handleRoadBlock, always with true as the third argument.
 */
package flipboard.activities;

import android.view.View;

import flipboard.gui.RoadBlock;

class RoadBlockClickListener implements View.OnClickListener {
    final DetailActivity activity;
    final RoadBlock roadBlock;
    final String blockId;

    RoadBlockClickListener(DetailActivity activity, RoadBlock roadBlock, String blockId) {
        this.activity = activity;
        this.roadBlock = roadBlock;
        this.blockId = blockId;
    }

    @Override public void onClick(View view) {
        activity.handleRoadBlock(this.roadBlock, this.blockId, true);
    }
}
