package com.flipboard.bottomsheet;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the outside bottomsheet library, which is not served here. It holds only the members the app calls. A layout holding the content view and, on demand, one sheet view that rises from the
 * bottom over a dim: first to the peek height, then (expandSheet) to its full height. A tap on
 * the dim dismisses the sheet. Dragging the sheet is not part of this stand-in.
 */
public class BottomSheetLayout extends FrameLayout {

    public enum State {
        HIDDEN, PREPARING, PEEKED, EXPANDED
    }

    public interface OnSheetStateChangeListener {
        void onSheetStateChanged(State state);
    }

    private static final long ANIMATION_DURATION = 300;

    private final CopyOnWriteArraySet<OnSheetStateChangeListener> stateListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnSheetDismissedListener> dismissedListeners = new CopyOnWriteArraySet<>();
    private final View dimView;
    private View contentView;
    private View sheetView;
    private ViewTransformer viewTransformer;
    private ViewTransformer defaultViewTransformer;
    private OnSheetDismissedListener onSheetDismissedListener;
    private State state = State.HIDDEN;
    private float peekSheetTranslation = -1;
    private float sheetTranslation;
    private boolean shouldDimContentView = true;
    private ValueAnimator animator;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimView = new View(context);
        dimView.setBackgroundColor(Color.BLACK);
        dimView.setAlpha(0f);
        dimView.setVisibility(GONE);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The first child added (from XML or setContentView) is the content view.
        if (contentView == null && child != dimView) {
            contentView = child;
        }
        super.addView(child, index, params);
    }

    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = null;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return contentView;
    }

    public View getSheetView() {
        return sheetView;
    }

    public State getState() {
        return state;
    }

    public boolean isSheetShowing() {
        return state != State.HIDDEN;
    }

    public void setPeekSheetTranslation(float translation) {
        peekSheetTranslation = translation;
    }

    /** The peek height: the one set, else (none or 0) two thirds of this layout, but never above the sheet. */
    public float getPeekSheetTranslation() {
        float peek = peekSheetTranslation > 0 ? peekSheetTranslation : getHeight() * 2f / 3f;
        return Math.min(peek, getMaxSheetTranslation());
    }

    public float getMaxSheetTranslation() {
        return sheetView == null ? 0f : Math.min(sheetView.getHeight(), getHeight());
    }

    public void setDefaultViewTransformer(ViewTransformer transformer) {
        defaultViewTransformer = transformer;
    }

    public void setShouldDimContentView(boolean shouldDim) {
        shouldDimContentView = shouldDim;
    }

    public void addOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        stateListeners.add(listener);
    }

    public void removeOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        stateListeners.remove(listener);
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.add(listener);
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.remove(listener);
    }

    public void showWithSheetView(View sheetView) {
        showWithSheetView(sheetView, null, null);
    }

    public void showWithSheetView(View sheetView, ViewTransformer viewTransformer) {
        showWithSheetView(sheetView, viewTransformer, null);
    }

    /**
     * Shows [sheetView] peeking from the bottom; a sheet already shown is replaced (its dismissed
     * listeners are told first).
     */
    public void showWithSheetView(final View sheetView, ViewTransformer viewTransformer, OnSheetDismissedListener onSheetDismissedListener) {
        if (this.sheetView != null) {
            removeSheet();
        }
        this.viewTransformer = viewTransformer;
        this.onSheetDismissedListener = onSheetDismissedListener;
        this.sheetView = sheetView;
        if (dimView.getParent() == null) {
            super.addView(dimView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        dimView.setVisibility(shouldDimContentView ? VISIBLE : INVISIBLE);
        ViewGroup.LayoutParams given = sheetView.getLayoutParams();
        LayoutParams params = new LayoutParams(given != null ? given.width : LayoutParams.MATCH_PARENT,
                given != null ? given.height : LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        sheetView.setVisibility(INVISIBLE);
        super.addView(sheetView, -1, params);
        setState(State.PREPARING);
        // The sheet is measured in the next layout pass; only then is its peek height known.
        post(new Runnable() {
            @Override
            public void run() {
                if (BottomSheetLayout.this.sheetView == sheetView) {
                    setSheetTranslation(0);
                    sheetView.setVisibility(VISIBLE);
                    peekSheet();
                }
            }
        });
    }

    public void peekSheet() {
        if (sheetView == null) {
            return;
        }
        animateTo(getPeekSheetTranslation(), State.PEEKED);
    }

    public void expandSheet() {
        if (sheetView == null) {
            return;
        }
        animateTo(getMaxSheetTranslation(), State.EXPANDED);
    }

    public void dismissSheet() {
        if (sheetView == null || state == State.HIDDEN) {
            return;
        }
        cancelAnimation();
        animator = ValueAnimator.ofFloat(sheetTranslation, 0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSheetTranslation((Float) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() >= 1f) {
                    removeSheet();
                }
            }
        });
        animator.start();
    }

    private void animateTo(float translation, final State endState) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(sheetTranslation, translation);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSheetTranslation((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
        setState(endState);
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void setSheetTranslation(float translation) {
        sheetTranslation = translation;
        if (sheetView == null) {
            return;
        }
        sheetView.setTranslationY(sheetView.getHeight() - translation);
        ViewTransformer transformer = viewTransformer != null ? viewTransformer : defaultViewTransformer;
        float max = getMaxSheetTranslation();
        float peek = getPeekSheetTranslation();
        float dim;
        if (transformer != null) {
            if (contentView != null) {
                transformer.transformView(translation, max, peek, this, contentView);
            }
            dim = transformer.getDimAlpha(translation, max, peek, this, contentView);
        } else {
            dim = max <= 0 ? 0f : BaseViewTransformer.MAX_DIM_ALPHA * Math.min(translation / max, 1f);
        }
        dimView.setAlpha(dim);
    }

    /** Takes the sheet away at once and tells the dismissed listeners. */
    private void removeSheet() {
        cancelAnimation();
        View removed = sheetView;
        sheetView = null;
        sheetTranslation = 0;
        if (removed != null) {
            super.removeView(removed);
        }
        dimView.setAlpha(0f);
        dimView.setVisibility(GONE);
        viewTransformer = null;
        setState(State.HIDDEN);
        OnSheetDismissedListener once = onSheetDismissedListener;
        onSheetDismissedListener = null;
        if (once != null) {
            once.onDismissed(this);
        }
        for (OnSheetDismissedListener listener : dismissedListeners) {
            listener.onDismissed(this);
        }
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (OnSheetStateChangeListener listener : stateListeners) {
            listener.onSheetStateChanged(newState);
        }
    }
}
