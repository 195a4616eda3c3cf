package com.nispok.snackbar.listeners;

import com.nispok.snackbar.Snackbar;

/**
 * Stand-in for the outside nispok snackbar library, which is not served here. It holds only the members the app calls.
 */
public interface ActionClickListener {
    void onActionClicked(Snackbar snackbar);
}
