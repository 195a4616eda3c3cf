package com.nispok.snackbar;

/**
 * Stand-in for the outside nispok snackbar library, which is not served here. It holds only the members the app calls: shows one snackbar at a time, replacing the one shown before.
 */
public final class SnackbarManager {
    private static Snackbar current;

    private SnackbarManager() {
    }

    public static void show(Snackbar snackbar) {
        Snackbar previous = current;
        current = snackbar;
        if (previous != null && previous != snackbar && previous.isShowing()) {
            previous.dismissByReplace();
            snackbar.showByReplace();
        } else {
            snackbar.show();
        }
    }

    public static Snackbar getCurrentSnackbar() {
        return current;
    }

    public static void dismiss() {
        if (current != null) {
            current.dismiss();
        }
    }
}
