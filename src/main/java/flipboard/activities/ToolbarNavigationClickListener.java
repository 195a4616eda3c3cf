package flipboard.activities;

/**
 * The toolbar's home button: goes back the same way the system back gesture does
 * ({@link BackClickListener}).
 */
class ToolbarNavigationClickListener extends BackClickListener {
    ToolbarNavigationClickListener(FlipboardActivity activity) {
        super(activity);
    }
}
