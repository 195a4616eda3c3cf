package support.lib.design;

/**
 * The view ids of the design support library that the app looks up inside its views (the
 * snackbar's text and action).
 */
public final class DesignIds {
    public static final int snackbar_text = android.support.design.R.id.snackbar_text;
    public static final int snackbar_action = android.support.design.R.id.snackbar_action;

    private DesignIds() {
    }
}
