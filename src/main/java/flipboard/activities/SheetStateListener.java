/*
 * Finishes CommentsActivity once its bottom sheet becomes hidden, then unregisters itself from the
 * sheet, so this listener finishes the activity at most once.
 */
package flipboard.activities;

import com.flipboard.bottomsheet.BottomSheetLayout;

class SheetStateListener implements BottomSheetLayout.OnSheetStateChangeListener {
    private final BottomSheetLayout sheet;
    private final CommentsActivity activity;

    SheetStateListener(CommentsActivity activity, BottomSheetLayout sheet) {
        this.activity = activity;
        this.sheet = sheet;
    }

    @Override
    public void onSheetStateChanged(BottomSheetLayout.State state) {
        if (state == BottomSheetLayout.State.HIDDEN) {
            this.activity.finish();
            this.sheet.removeOnSheetStateChangeListener(this);
        }
    }
}
