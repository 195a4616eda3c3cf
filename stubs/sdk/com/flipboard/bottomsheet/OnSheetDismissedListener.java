package com.flipboard.bottomsheet;

/**
 * Stand-in for the outside bottomsheet library, which is not served here. It holds only the members the app calls.
 */
public interface OnSheetDismissedListener {
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
