package com.nispok.snackbar.listeners;

import com.nispok.snackbar.Snackbar;

/**
 * Stand-in for the outside nispok snackbar library, which is not served here. It holds only the members the app calls: told as a snackbar appears and goes.
 */
public interface EventListener {
    void onShow(Snackbar snackbar);

    void onShowByReplace(Snackbar snackbar);

    void onShown(Snackbar snackbar);

    void onDismiss(Snackbar snackbar);

    void onDismissByReplace(Snackbar snackbar);

    void onDismissed(Snackbar snackbar);
}
