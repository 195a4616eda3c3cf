/*
 * Process-wide pool of screen-sized bitmaps wrapped as Screenshot objects, so views can be
 * snapshotted without allocating a bitmap each time. The single instance is created by the first
 * getInstance call, fills two bitmaps sized to the display rounded up to even values, and
 * subscribes to lifecycle messages and configuration broadcasts. ScreenshotLifecycleListener and
 * ConfigChangeReceiver then clear, refill or resize the pool. Callers take bitmaps with
 * captureFromPool or acquire and return them through recycle. Every change to bitmapPool happens
 * while holding its monitor.
 */
package flipboard.app.screenshot;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import app.ui.ActivityLifecycleTracker;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.LinkedList;

public final class ScreenshotPool {
    /**
     * Created lazily by getInstance and never reset afterwards.
     */
    private static ScreenshotPool instance = null;
    /**
     * Optional hook that receives the error when allocating a pool bitmap runs out of memory.
     */
    public static Function1<OutOfMemoryError, Unit> onOutOfMemory = null;
    /**
     * Read by ScreenshotLifecycleListener; while false, lifecycle messages leave the pool
     * untouched.
     */
    public static boolean enabled;
    /**
     * Display size in pixels that pooled bitmaps are sized from; changed only by resize.
     */
    private int HostiScreenHeight;
    private int HostiScreenWidth;
    /**
     * Idle Screenshots ready for reuse; the list is also the lock for every pool mutation.
     */
    final LinkedList<Screenshot> bitmapPool;
    /**
     * Forwarded to each Screenshot constructor. The number of pooled bitmaps stays at 2 whatever
     * this value is.
     */
    private final int poolSize;

    private ScreenshotPool(Context context, int poolSize) {
        this.poolSize = poolSize;
        this.HostiScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.HostiScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.bitmapPool = new LinkedList<>();
        // Starts with two bitmaps; if either display dimension is not positive, fillPool adds
        // none.
        fillPool(2);
        ActivityLifecycleTracker.INSTANCE.getMessages().subscribe(new ScreenshotLifecycleListener(this));
        context.registerReceiver(new ConfigChangeReceiver(this), new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
    }

    public Screenshot captureFromPool(View view) {
        // A view with zero width or height cannot be drawn, so this returns null instead of taking
        // a bitmap from the pool.
        if (view.getHeight() == 0 || view.getWidth() == 0) {
            Log.w("flipping", "Trying to create a screenshot from a view with no height or no width");
            return null;
        }
        Screenshot bitmap;
        synchronized (this.bitmapPool) {
            bitmap = this.bitmapPool.poll();
        }
        // Null means the pool was empty; unlike acquire, this method never allocates a new bitmap.
        if (bitmap == null) {
            Log.i("flipping", "Unable to make screenshot of the view, there are no bitmaps available.");
            return null;
        }
        // bitmap dimensions are rounded up to even values
        bitmap.draw(view, view.getWidth() % 2 == 0 ? view.getWidth() : view.getWidth() + 1,
                view.getHeight() % 2 == 0 ? view.getHeight() : view.getHeight() + 1);
        // The returned Screenshot has left the pool; only recycle makes it available again.
        return bitmap;
    }

    /**
     * Context and poolSize matter only on the first call, which builds the pool from the
     * application context. Later calls return the same instance and ignore both arguments.
     */
    public static synchronized ScreenshotPool getInstance(Context context, int poolSize) {
        ScreenshotPool screenshotPool;
        synchronized (ScreenshotPool.class) {
            if (instance == null) {
                instance = new ScreenshotPool(context.getApplicationContext(), poolSize);
            }
            screenshotPool = instance;
        }
        return screenshotPool;
    }

    public static void recycle(Screenshot bitmap) {
        // The bitmap is kept only when a pool exists, fewer than two bitmaps are idle and
        // matchesSize accepts the current display width and height; otherwise the bitmap is not
        // kept.
        if (instance != null && instance.bitmapPool.size() < 2 && bitmap.matchesSize(instance.HostiScreenWidth, instance.HostiScreenHeight)) {
            synchronized (instance.bitmapPool) {
                instance.bitmapPool.add(bitmap);
            }
        }
    }

    /**
     * Called with a display size. When the size differs from the stored one, the old bitmaps are
     * dropped and two new ones are allocated at the new size; an equal size leaves the pool
     * unchanged.
     */
    void resize(int width, int height) {
        if (this.HostiScreenWidth != width || this.HostiScreenHeight != height) {
            this.HostiScreenWidth = width;
            this.HostiScreenHeight = height;
            synchronized (this.bitmapPool) {
                this.bitmapPool.clear();
                fillPool(2);
            }
        }
    }

    public boolean hasAvailable() {
        boolean z;
        synchronized (this.bitmapPool) {
            z = !this.bitmapPool.isEmpty();
        }
        return z;
    }

    void fillPool(int n) {
        int width;
        int height;
        // Nothing is allocated until both display dimensions are positive.
        if (this.HostiScreenWidth > 0 && this.HostiScreenHeight > 0) {
            synchronized (this.bitmapPool) {
                for (int i2 = 0; i2 < n; i2++) {
                    // Example: a 1080x2339 display gives 1080x2340 bitmaps, the same even rounding
                    // applied to views when they are drawn.
                    width = this.HostiScreenWidth % 2 == 0 ? this.HostiScreenWidth : this.HostiScreenWidth + 1;
                    height = this.HostiScreenHeight % 2 == 0 ? this.HostiScreenHeight : this.HostiScreenHeight + 1;
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        this.bitmapPool.add(new Screenshot(bitmap, this.poolSize));
                    } catch (OutOfMemoryError e) {
                        if (onOutOfMemory != null) {
                            onOutOfMemory.invoke(e);
                        }
                        Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        this.bitmapPool.add(new Screenshot(bitmap2, this.poolSize));
                    }
                }
            }
        }
    }

    public Screenshot capture(View view) {
        if (view.getHeight() == 0 || view.getWidth() == 0) {
            // Unlike captureFromPool, a zero-sized view is not rejected here: it is measured and
            // laid out at exactly the display size so it can be drawn.
            Log.w("flipping", "Creating a screenshot from a view width no height or width. Shouldn't happen. Doing a layout myself to fix it");
            view.measure(View.MeasureSpec.makeMeasureSpec(this.HostiScreenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.HostiScreenHeight, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, this.HostiScreenWidth, this.HostiScreenHeight);
        }
        int width = view.getWidth() % 2 == 0 ? view.getWidth() : view.getWidth() + 1;
        int height = view.getHeight() % 2 == 0 ? view.getHeight() : view.getHeight() + 1;
        // Always allocates a new bitmap sized to the view and bypasses the pool; it joins the pool
        // later only if recycle accepts it.
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Screenshot screenshot = new Screenshot(bm, this.poolSize);
        screenshot.draw(view, width, height);
        return screenshot;
    }

    public Screenshot acquire() {
        Screenshot screenshot;
        synchronized (this.bitmapPool) {
            // An empty pool does not make this return null: a display-sized bitmap is allocated on
            // the spot and handed out without being added to the pool.
            if (this.bitmapPool.isEmpty()) {
                int width = this.HostiScreenWidth % 2 == 0 ? this.HostiScreenWidth : this.HostiScreenWidth + 1;
                int height = this.HostiScreenHeight % 2 == 0 ? this.HostiScreenHeight : this.HostiScreenHeight + 1;
                screenshot = new Screenshot(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), this.poolSize);
            } else {
                screenshot = this.bitmapPool.poll();
            }
        }
        return screenshot;
    }
}
