package com.flipboard.bottomsheet;

import android.view.View;

/**
 * Stand-in for the outside bottomsheet library, which is not served here. It holds only the members the app calls: a view transformer whose dim darkens with the sheet up to 70% at full height.
 */
public abstract class BaseViewTransformer implements ViewTransformer {
    public static final float MAX_DIM_ALPHA = 0.7f;

    @Override
    public float getDimAlpha(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent, View view) {
        return maxTranslation <= 0 ? 0f : MAX_DIM_ALPHA * Math.min(translation / maxTranslation, 1f);
    }
}
