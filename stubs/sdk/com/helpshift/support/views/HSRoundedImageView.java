package com.helpshift.support.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the support SDK's image view of an attachment (the SDK is not served): it shows
 * the image file at a local path, or nothing for no path. Corners are not rounded.
 */
public class HSRoundedImageView extends ImageView {
    public HSRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String filePath) {
        if (filePath == null) {
            setImageDrawable(null);
        } else {
            setImageBitmap(BitmapFactory.decodeFile(filePath));
        }
    }
}
