package flipboard.app.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A bitmap holding a picture of a view, drawn over a background color.
 */
public final class Screenshot {
    private final Bitmap bitmap;
    private final int backgroundColor;

    public Screenshot(Bitmap bitmap, int backgroundColor) {
        this.bitmap = bitmap;
        this.backgroundColor = backgroundColor;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Fills the bitmap with the background color and draws the view at its top left. The width
     * and height are the area the view covers; the rest of the bitmap keeps the background.
     */
    public void draw(View view, int width, int height) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        canvas.save();
        canvas.clipRect(0, 0, Math.min(width, bitmap.getWidth()), Math.min(height, bitmap.getHeight()));
        view.draw(canvas);
        canvas.restore();
    }

    /** Whether the bitmap has the size of a screen of this size, rounded up to even values. */
    public boolean matchesSize(int screenWidth, int screenHeight) {
        int width = screenWidth % 2 == 0 ? screenWidth : screenWidth + 1;
        int height = screenHeight % 2 == 0 ? screenHeight : screenHeight + 1;
        return bitmap.getWidth() == width && bitmap.getHeight() == height;
    }
}
