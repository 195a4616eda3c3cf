/*
 * Wraps the material-dialogs library behind an AlertDialog-style API. Builder forwards each setter
 * to a MaterialDialogBuilder, a library builder subclass that also keeps the three DialogInterface
 * button listeners, because the library's own button callback has a different shape. create calls
 * MaterialDialogBuilder.build, which installs a ButtonCallbackAdapter when any button listener is
 * set and then constructs an FLAlertDialog. List and single-choice clicks are adapted by
 * ListClickCallback and SingleChoiceClickCallback. The dialog differs from the library's only in
 * onCreate, which sets it cancelable and makes the window focusable for text input.
 */
package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import flipboard.app.R.color;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.service.FlipboardManager;

public class FLAlertDialog extends MaterialDialog {

    /**
     * Protected, so instances come from MaterialDialogBuilder.build.
     */
    protected FLAlertDialog(MaterialDialogBuilder builder) {
        super(builder);
    }

    /**
     * Maps Android gravity to GravityEnum: CENTER and CENTER_HORIZONTAL give CENTER, START and END map
     * across, and anything else is logged and falls back to START. Gravity.LEFT (3) differs from
     * Gravity.START, so it takes the fallback.
     */
    static GravityEnum resolveGravity(int gravity) {
        // Example: Gravity.CENTER gives CENTER, Gravity.END gives END, and Gravity.TOP takes the
        // logged fallback to START.
        if (gravity != Gravity.CENTER_HORIZONTAL && gravity != Gravity.CENTER) {
            if (gravity != Gravity.START) {
                if (gravity != Gravity.END) {
                    Log.e("FLAlertDialog", "Invalid gravity param");
                    return GravityEnum.START;
                }
                return GravityEnum.END;
            }
            return GravityEnum.START;
        }
        return GravityEnum.CENTER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog.onCreate runs once, on the first show; here the dialog is made cancelable after
        // the library's own setup.
        setCancelable(true);
        final Window window = getWindow();
        // Clearing both flags lets the window take focus and interact with the input method, so an
        // edit text in a custom view can raise the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    static class MaterialDialogBuilder extends MaterialDialog.Builder {
        /**
         * Set by Builder's button setters and read at click time by ButtonCallbackAdapter; null
         * means that button has no listener.
         */
        DialogInterface.OnClickListener negativeListener = null;
        DialogInterface.OnClickListener neutralListener = null;
        DialogInterface.OnClickListener positiveListener = null;

        public MaterialDialogBuilder(Context context) {
            super(context);
            // Sets the medium and normal typefaces and link_blue positive and negative colors;
            // Builder's constructor applies the same settings again and adds the neutral color.
            typeface(FlipboardManager.getInstance().getMedium2(), FlipboardManager.getInstance().getNormal2());
            positiveColor(ContextCompat.getColor(context, color.link_blue));
            negativeColor(ContextCompat.getColor(context, color.link_blue));
        }

        public FLAlertDialog build() {
            // The callback is installed only when some button listener exists; with none, button
            // presses are left entirely to the library.
            if (positiveListener != null || negativeListener != null || neutralListener != null) {
                this.callback(new ButtonCallbackAdapter(this));
            }
            return new FLAlertDialog(this);
        }

        /** Whether the dialog dismisses itself after a button press (the library keeps it protected). */
        boolean isAutoDismiss() {
            // Lets ButtonCallbackAdapter, which is not a subclass, read this field.
            return autoDismiss;
        }
    }


    /**
     * Builder with AlertDialog-style setter names. Every setter returns this for chaining, and
     * nothing is built until create or show is called.
     */
    public static class Builder {

        private final MaterialDialogBuilder materialBuilder;
        /**
         * Used to resolve string, array and color resources and to inflate layouts.
         */
        private final Context context;

        public Builder(Context context) {
            this.materialBuilder = new MaterialDialogBuilder(context);
            this.context = context;
            materialBuilder.typeface(FlipboardManager.getInstance().getMedium2(), FlipboardManager.getInstance().getNormal2());
            materialBuilder.positiveColorRes(color.link_blue);
            materialBuilder.negativeColorRes(color.link_blue);
            materialBuilder.neutralColorRes(color.link_blue);
        }

        public Builder setIcon(Drawable icon) {
            materialBuilder.icon(icon);
            return this;
        }

        public Builder setTitle(int resId) {
            materialBuilder.title(resId);
            return this;
        }

        /**
         * Resolves the text now and delegates to the CharSequence overload, as the other
         * resource-id button setters do.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            setPositiveButton(context.getString(textId), listener);
            return this;
        }

        public Builder setCustomView(int resId) {
            // Inflated with a null parent, so layout attributes on the resource's root view are
            // dropped.
            View view = View.inflate(context, resId, null);
            setCustomView(view);
            return this;
        }

        public Builder setMessage(int resId) {
            materialBuilder.content(resId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            materialBuilder.title(title);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
            materialBuilder.positiveText(text);
            // Stored for ButtonCallbackAdapter, which calls it with BUTTON_POSITIVE; passing null
            // leaves the button without a listener.
            materialBuilder.positiveListener = onClickListener;
            return this;
        }

        public Builder setMessage(CharSequence text) {
            materialBuilder.content(text);
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            setNeutralButton(context.getString(textId), listener);
            return this;
        }

        public Builder setCustomView(View view) {
            // These view types scroll on their own, so they are passed with false, telling the
            // library not to wrap them in its scroll view; any other view is wrapped.
            boolean supportsScrolling = !(view instanceof ScrollView) &&
                    !(view instanceof AdapterView) &&
                    !(view instanceof WebView);
            materialBuilder.customView(view, supportsScrolling);
            return this;
        }

        public Builder setNeutralButton(CharSequence neutralText, DialogInterface.OnClickListener neutralListener) {
            materialBuilder.neutralText(neutralText);
            materialBuilder.neutralListener = neutralListener;
            return this;
        }

        public Builder setGravity(int gravity) {
            // The library's gravity is an enum, so the Android value goes through resolveGravity.
            materialBuilder.contentGravity(resolveGravity(gravity));
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            materialBuilder.items(items);
            // Tapping an item calls the listener with the dialog and the item's position.
            materialBuilder.itemsCallback(new ListClickCallback(this, listener));
            return this;
        }

        public Builder setButtonColor(int whichButton, int colorResource) {
            // Resolves the color resource to a color value and sets it through setButtonText,
            // which rejects anything but the three DialogInterface button ids.
            setButtonText(whichButton, ContextCompat.getColor(context, colorResource));
            return this;
        }


        public FLAlertDialog show() {
            // Builds and shows in one step, returning the shown dialog so the caller can dismiss
            // it later.
            FLAlertDialog d = create();
            d.show();

            return d;
        }

        public Builder setAdapter(RecyclerView.Adapter adapter) {
            materialBuilder.adapter(adapter, null);
            return this;
        }

        public Builder setSingleChoiceItems(int itemArrayId, int selectedIndex, DialogInterface.OnClickListener listener) {
            // Loads the array and delegates; selectedIndex is passed on unchanged.
            CharSequence[] items = context.getResources().getTextArray(itemArrayId);
            setSingleChoiceItems(items, selectedIndex, listener);
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] texts, int selectedIndex, DialogInterface.OnClickListener listener) {
            materialBuilder.items(texts);
            // Makes the library call the single-choice callback on each tap instead of only on a
            // positive press.
            materialBuilder.alwaysCallSingleChoiceCallback();
            materialBuilder.itemsCallbackSingleChoice(selectedIndex, new SingleChoiceClickCallback(this, listener));
            return this;
        }

        public Builder setNegativeButton(int resourceId, DialogInterface.OnClickListener listener) {
            setNegativeButton(context.getString(resourceId), listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener negativeListener) {
            materialBuilder.negativeText(negativeText);
            materialBuilder.negativeListener = negativeListener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            materialBuilder.cancelListener(onCancelListener);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            materialBuilder.dismissListener(onDismissListener);
            return this;
        }

        /**
         * whichButton must be BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; any other value
         * throws a RuntimeException.
         */
        public Builder setButtonText(int whichButton, int color) {
            switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE:
                    materialBuilder.positiveColor(color);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    materialBuilder.negativeColor(color);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    materialBuilder.neutralColor(color);
                    break;
                default:
                    throw new RuntimeException("Invalid button");
            }

            return this;
        }

        /**
         * With false, tapping a button leaves the dialog open.
         */
        public Builder setAutoDismiss(boolean autoDismiss) {
            materialBuilder.autoDismiss(autoDismiss);
            return this;
        }

        public Builder setCancelable2(boolean cancelable) {
            materialBuilder.cancelable(cancelable);
            return this;
        }

        public FLAlertDialog create() {
            // Each call builds a new dialog from the same library builder.
            return materialBuilder.build();
        }
    }
}
