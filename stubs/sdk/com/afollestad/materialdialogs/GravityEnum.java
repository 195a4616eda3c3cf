package com.afollestad.materialdialogs;

import android.view.Gravity;

/**
 * Stand-in for the outside material-dialogs library (0.9 API), which is not served here. It holds only the members the app calls: how the dialog's content text is aligned.
 */
public enum GravityEnum {
    START, CENTER, END;

    public int getGravityInt() {
        switch (this) {
            case CENTER:
                return Gravity.CENTER_HORIZONTAL;
            case END:
                return Gravity.END;
            default:
                return Gravity.START;
        }
    }
}
