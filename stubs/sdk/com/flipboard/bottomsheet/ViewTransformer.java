package com.flipboard.bottomsheet;

import android.view.View;

/**
 * Stand-in for the outside bottomsheet library, which is not served here. It holds only the members the app calls: moves or fades the content view as the sheet rises, and tells how dark the dim over the
 * content is.
 */
public interface ViewTransformer {
    void transformView(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent, View view);

    float getDimAlpha(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent, View view);
}
