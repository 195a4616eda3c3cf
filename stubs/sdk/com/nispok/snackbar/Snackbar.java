package com.nispok.snackbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;

/**
 * Stand-in for the outside nispok snackbar library, which is not served here. It holds only the members the app calls: a dark bar with a text and an optional action at the bottom of a parent view (the activity's
 * content by default), shown for a duration (optionally sliding in and out), then removed.
 */
public class Snackbar extends LinearLayout {

    public enum SnackbarDuration {
        LENGTH_SHORT(2000), LENGTH_LONG(3500), LENGTH_INDEFINITE(-1);

        private final long duration;

        SnackbarDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }
    }

    private final TextView textView;
    private final TextView actionView;
    private long duration = SnackbarDuration.LENGTH_LONG.getDuration();
    private boolean animated = true;
    private ActionClickListener actionClickListener;
    private EventListener eventListener;
    private boolean showing;
    private boolean swipeToDismiss = true;
    private float downX;

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Snackbar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF323232);
        int padding = dp(16);
        setPadding(padding, dp(14), padding, dp(14));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionView = new TextView(context);
        actionView.setTextColor(0xFFFFC107);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        actionView.setPadding(padding, 0, 0, 0);
        actionView.setVisibility(GONE);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onActionClicked(Snackbar.this);
                }
                dismiss();
            }
        });
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (!swipeToDismiss) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                return true;
            case android.view.MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - downX);
                return true;
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
                if (Math.abs(getTranslationX()) > getWidth() / 3f) {
                    dismiss();
                } else {
                    animate().translationX(0f).setDuration(150).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(int resId) {
        textView.setText(resId);
        return this;
    }

    public Snackbar text(CharSequence text) {
        textView.setText(text);
        return this;
    }

    public Snackbar textColor(int color) {
        textView.setTextColor(color);
        return this;
    }

    public Snackbar textTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
        return this;
    }

    public Snackbar color(int color) {
        setBackgroundColor(color);
        return this;
    }

    public Snackbar colorResource(int colorResId) {
        return color(getResources().getColor(colorResId));
    }

    public Snackbar textColorResource(int colorResId) {
        return textColor(getResources().getColor(colorResId));
    }

    public Snackbar actionColorResource(int colorResId) {
        return actionColor(getResources().getColor(colorResId));
    }

    /** Whether a horizontal swipe dismisses the snackbar. */
    public Snackbar swipeToDismiss(boolean swipeToDismiss) {
        this.swipeToDismiss = swipeToDismiss;
        return this;
    }

    /** Dismisses the snackbar as soon as the list is scrolled. */
    public Snackbar attachToAbsListView(AbsListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    dismiss();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return this;
    }

    public Snackbar actionLabel(int resId) {
        return actionLabel(getContext().getText(resId));
    }

    public Snackbar actionLabel(CharSequence label) {
        actionView.setText(label);
        actionView.setVisibility(label != null && label.length() > 0 ? VISIBLE : GONE);
        return this;
    }

    public Snackbar actionColor(int color) {
        actionView.setTextColor(color);
        return this;
    }

    public Snackbar actionLabelTypeface(Typeface typeface) {
        actionView.setTypeface(typeface);
        return this;
    }

    public Snackbar actionListener(ActionClickListener listener) {
        actionClickListener = listener;
        return this;
    }

    public Snackbar eventListener(EventListener listener) {
        eventListener = listener;
        return this;
    }

    public Snackbar duration(long durationMillis) {
        duration = durationMillis;
        return this;
    }

    public Snackbar duration(SnackbarDuration snackbarDuration) {
        duration = snackbarDuration.getDuration();
        return this;
    }

    public Snackbar animation(boolean withAnimation) {
        animated = withAnimation;
        return this;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Shows at the bottom of the activity's content view. */
    public void show() {
        show(false);
    }

    void showByReplace() {
        show(true);
    }

    private void show(boolean byReplace) {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null) {
            show(content, byReplace);
        }
    }

    public void show(Activity activity) {
        show((ViewGroup) activity.findViewById(android.R.id.content), false);
    }

    public void show(ViewGroup parent) {
        show(parent, false);
    }

    private void show(ViewGroup parent, boolean byReplace) {
        if (eventListener != null) {
            if (byReplace) {
                eventListener.onShowByReplace(this);
            } else {
                eventListener.onShow(this);
            }
        }
        ViewGroup.LayoutParams params;
        if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        parent.addView(this, params);
        showing = true;
        if (animated) {
            setTranslationY(dp(80));
            animate().translationY(0f).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    shown();
                }
            }).start();
        } else {
            shown();
        }
    }

    private void shown() {
        if (eventListener != null) {
            eventListener.onShown(this);
        }
        if (duration > 0) {
            postDelayed(dismissRunnable, duration);
        }
    }

    public void dismiss() {
        dismiss(false);
    }

    void dismissByReplace() {
        dismiss(true);
    }

    private void dismiss(boolean byReplace) {
        final ViewGroup parent = (ViewGroup) getParent();
        if (!showing || parent == null) {
            return;
        }
        showing = false;
        removeCallbacks(dismissRunnable);
        if (eventListener != null) {
            if (byReplace) {
                eventListener.onDismissByReplace(this);
            } else {
                eventListener.onDismiss(this);
            }
        }
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                parent.removeView(Snackbar.this);
                if (eventListener != null) {
                    eventListener.onDismissed(Snackbar.this);
                }
            }
        };
        if (animated && !byReplace) {
            animate().translationY(getHeight()).setDuration(250).withEndAction(remove).start();
        } else {
            remove.run();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
