package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the outside material-dialogs library (0.9 API), which is not served here. It holds only the members the app calls: a dialog with a title (and icon), a content text or custom view, an optional list of items
 * (plain or single choice, or a RecyclerView adapter) and up to three buttons. A button tap calls
 * the builder's button callback, then dismisses the dialog when the builder auto-dismisses.
 */
public class MaterialDialog extends Dialog {

    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    protected final Builder builder;
    private int selectedIndex;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.selectedIndex = builder.selectedIndex;
        setCancelable(builder.cancelable);
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
    }

    public final Builder getBuilder() {
        return builder;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildView());
    }

    private View buildView() {
        Context context = getContext();
        int padding = dp(24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, padding, 0, dp(8));

        if (builder.title != null || builder.icon != null) {
            LinearLayout titleRow = new LinearLayout(context);
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            titleRow.setPadding(padding, 0, padding, dp(12));
            if (builder.icon != null) {
                ImageView iconView = new ImageView(context);
                iconView.setImageDrawable(builder.icon);
                titleRow.addView(iconView, new LinearLayout.LayoutParams(dp(32), dp(32)));
            }
            if (builder.title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(builder.title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                if (builder.mediumTypeface != null) {
                    titleView.setTypeface(builder.mediumTypeface);
                }
                titleView.setPadding(builder.icon != null ? dp(12) : 0, 0, 0, 0);
                titleRow.addView(titleView);
            }
            root.addView(titleRow);
        }

        if (builder.content != null) {
            TextView contentView = new TextView(context);
            contentView.setText(builder.content);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            contentView.setGravity(builder.contentGravity.getGravityInt());
            if (builder.regularTypeface != null) {
                contentView.setTypeface(builder.regularTypeface);
            }
            contentView.setPadding(padding, 0, padding, dp(12));
            root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (builder.customView != null) {
            if (builder.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            View custom = builder.customView;
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.setPadding(padding, 0, padding, 0);
                scrollView.addView(custom);
                custom = scrollView;
            }
            root.addView(custom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        if (builder.items != null) {
            root.addView(buildList(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else if (builder.adapter != null) {
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(builder.layoutManager);
            recyclerView.setAdapter(builder.adapter);
            root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(dp(8), dp(8), dp(8), 0);
        addButton(buttons, builder.neutralText, builder.neutralColor, DialogInterface.BUTTON_NEUTRAL);
        View spacer = new View(context);
        buttons.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
        addButton(buttons, builder.negativeText, builder.negativeColor, DialogInterface.BUTTON_NEGATIVE);
        addButton(buttons, builder.positiveText, builder.positiveColor, DialogInterface.BUTTON_POSITIVE);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private ListView buildList() {
        final Context context = getContext();
        final boolean singleChoice = builder.singleChoiceCallback != null;
        final ListView listView = new ListView(context);
        int layout = singleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
        listView.setAdapter(new ArrayAdapter<>(context, layout, builder.items));
        if (singleChoice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (selectedIndex >= 0 && selectedIndex < builder.items.length) {
                listView.setItemChecked(selectedIndex, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CharSequence text = builder.items[position];
                if (singleChoice) {
                    boolean changed = position != selectedIndex;
                    selectedIndex = position;
                    if (changed || builder.alwaysCallSingleChoiceCallback) {
                        builder.singleChoiceCallback.onSelection(MaterialDialog.this, view, position, text);
                    }
                } else {
                    if (builder.listCallback != null) {
                        builder.listCallback.onSelection(MaterialDialog.this, view, position, text);
                    }
                    if (builder.autoDismiss) {
                        dismiss();
                    }
                }
            }
        });
        return listView;
    }

    private void addButton(LinearLayout bar, CharSequence text, int color, final int which) {
        if (text == null) {
            return;
        }
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        if (color != 0) {
            button.setTextColor(color);
        }
        if (builder.mediumTypeface != null) {
            button.setTypeface(builder.mediumTypeface);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.callback != null) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        builder.callback.onPositive(MaterialDialog.this);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        builder.callback.onNegative(MaterialDialog.this);
                    } else {
                        builder.callback.onNeutral(MaterialDialog.this);
                    }
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
            }
        });
        bar.addView(button);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    /** Collects the dialog's parts; build() makes the dialog and show() also shows it. */
    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected int positiveColor;
        protected int negativeColor;
        protected int neutralColor;
        protected Typeface mediumTypeface;
        protected Typeface regularTypeface;
        protected Drawable icon;
        protected View customView;
        protected boolean wrapInScrollView;
        protected GravityEnum contentGravity = GravityEnum.START;
        protected CharSequence[] items;
        protected ListCallback listCallback;
        protected ListCallbackSingleChoice singleChoiceCallback;
        protected int selectedIndex = -1;
        protected boolean alwaysCallSingleChoiceCallback;
        protected RecyclerView.Adapter<?> adapter;
        protected RecyclerView.LayoutManager layoutManager;
        protected DialogInterface.OnCancelListener cancelListener;
        protected DialogInterface.OnDismissListener dismissListener;
        protected boolean cancelable = true;
        protected ButtonCallback callback;
        /** Whether a button or list item tap dismisses the dialog. */
        public boolean autoDismiss = true;

        public Builder(Context context) {
            this.context = context;
        }

        public final Context getContext() {
            return context;
        }

        public Builder typeface(Typeface medium, Typeface regular) {
            mediumTypeface = medium;
            regularTypeface = regular;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder neutralColor(int color) {
            neutralColor = color;
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            return positiveColor(ContextCompat.getColor(context, colorRes));
        }

        public Builder negativeColorRes(int colorRes) {
            return negativeColor(ContextCompat.getColor(context, colorRes));
        }

        public Builder neutralColorRes(int colorRes) {
            return neutralColor(ContextCompat.getColor(context, colorRes));
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder neutralText(CharSequence text) {
            neutralText = text;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder contentGravity(GravityEnum gravity) {
            contentGravity = gravity;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        public Builder adapter(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
            return this;
        }

        public Builder alwaysCallSingleChoiceCallback() {
            alwaysCallSingleChoiceCallback = true;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            singleChoiceCallback = callback;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
