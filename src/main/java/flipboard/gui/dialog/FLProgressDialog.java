/*
 * A cancelable dialog showing a progress spinner, a message and an optional dismiss button, built
 * from progress_layout in the constructor. show defers the real show to the main thread through
 * FlipboardManager and then moves the window. By default y is set to minus a quarter of the
 * display height; the protected position and gravity fields override that wherever they are not
 * -1.
 */
package flipboard.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R.id;
import flipboard.app.R.layout;
import flipboard.app.R.style;
import app.ui.ColorUtils;

import flipboard.service.FlipboardManager;
import flipboard.util.FlipLogger;

/**
 * Progress dialog
 */
public class FLProgressDialog extends Dialog {
    /**
     * -1 means unset for these three fields; show only applies values that differ from it.
     */
    protected int verticalPosition = -1;
    protected int horizontalPosition = -1;
    protected int gravity = -1;
    private final TextView messageView;
    private final ImageButton dismissButton;

    public FLProgressDialog(Activity activity, int messageResource) {
        this(activity, activity.getResources().getString(messageResource));
    }

    @Override
    public void show() {
        // Showing and positioning run inside FlipboardManager.postToMainThread.
        FlipboardManager.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FLProgressDialog.super.show();
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    if (verticalPosition == -1) {
                        // Example: on a display 1920 pixels high, y becomes -480.
                        params.y = -(((WindowManager) getContext().getSystemService("window")).getDefaultDisplay().getHeight() / 4);
                    } else {
                        params.y = verticalPosition;
                    }

                    if (horizontalPosition != -1) {
                        params.x = horizontalPosition;
                    }

                    if (gravity != -1) {
                        params.gravity = gravity;
                    }

                    getWindow().setAttributes(params);
                } catch (IllegalStateException | WindowManager.BadTokenException e) {
                    FlipLogger.MAIN.debugThrowable(e);
                }
            }
        });
    }

    public FLProgressDialog(Activity activity, String message) {
        super(activity, style.ProgressDialog);
        // The content view must be set before the findViewById calls below, and messageView must
        // be set before setMessage.
        setContentView(layout.progress_layout);
        this.messageView = (TextView) findViewById(id.text);
        this.setMessage(message);
        this.dismissButton = (ImageButton) this.findViewById(id.dimiss_button);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar progressBar = (ProgressBar) findViewById(id.progress_bar);
            progressBar.getIndeterminateDrawable().setColorFilter(ColorUtils.colorFilterFor(-1));
        }
        setCancelable(true);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void showDismissButton() {
        dismissButton.setVisibility(View.VISIBLE);
        // A tap on the button dismisses the dialog.
        dismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FLProgressDialog.this.dismiss();
            }
        });
    }
}
