/*
 * Shows one image or video inside a FrameLayout and creates each child view on first use: the
 * image view, a busy spinner for download progress, a download button for on-demand loading, and a
 * video component. setContentSize supplies the media's pixel size, which onMeasure uses to keep
 * the aspect ratio; reset clears it. setAttached, also reached through setPageActive, starts or
 * stops an animated drawable and passes the flag to the video component. onAttachedToWindow sets
 * up a subscription to flip events for an animated image.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import flipboard.app.R
import app.ui.rx.ViewBinder
import app.ui.view.Attachable
import flipboard.app.screenshot.FlipView2
import flipboard.util.ImageManager.CompleteLoader
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * A media view displays a single image, and allows the image to be loaded on demand.
 *
 */
class FLMediaView : FrameLayout, Attachable, View.OnClickListener {

    /**
     * Last value passed to setAttached; separate from attachedToWindow, which only
     * onAttachedToWindow sets.
     */
    private var attached: Boolean = false
    private var attachedToWindow: Boolean = false
    /**
     * Held while the download button is showing; a click consumes the loader and clears this
     * field.
     */
    private var onDemandLoader: CompleteLoader? = null

    private var imageView: ImageView? = null
    private var busyView: FLBusyView? = null
    private var loadView: FLChameleonImageView? = null
    /**
     * Zero or less means unknown, and onMeasure then leaves measuring to FrameLayout.
     */
    private var contentWidth: Int = 0
    private var contentHeight: Int = 0
    private var videoComponent: VideoPlayerView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun startDrawableAnimation() {
        val iv = imageView

        // No subscription is made unless the view is on a window and its current drawable is
        // Animatable. Each flip event passing FlipStartedFilter goes to AnimationStopper on the
        // main thread, and the chain is bound to this view through ViewBinder.bind.
        if (attachedToWindow && iv != null && iv.drawable is Animatable) {
            FlipView2.events().filter(FlipStartedFilter)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(AnimationStopper(iv))
                    .compose(ViewBinder.bind(this))
                    .subscribe()
        }
    }

    private fun getOrCreateBusyView(): FLBusyView {
        var v = busyView
        if (v == null) {
            // Created once, centered, at a square size taken from the fltoolbar_busyview_size
            // dimension.
            v = FLBusyView(context, null, android.R.style.Widget_Holo_Light_ProgressBar_Large)
            val size = resources.getDimensionPixelSize(R.dimen.fltoolbar_busyview_size)
            val lp = LayoutParams(size, size, Gravity.CENTER)
            v.layoutParams = lp
            addView(v)
            busyView = v
        }

        return v!!
    }

    private val orCreateLoadView: View
        get() {
            var lv = loadView
            if (lv == null) {
                lv = FLChameleonImageView(context)
                lv.setImageResource(R.drawable.icon_download)
                // With setDefaultAndPressedColor the icon is white normally and gray_light while
                // pressed, checked or not.
                lv.setDefaultAndPressedColor(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.gray_light))

                val lp = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
                lv.layoutParams = lp
                // Clicks reach onClick, which starts the on-demand load.
                lv.setOnClickListener(this)
                addView(lv)

                loadView = lv
            }

            return lv!!
        }

    /**
     * Clears any colour filter a previous bind left on the image.
     */
    fun resetColors() {
        imageView?.clearColorFilter()
        imageView?.imageTintList = null
    }

    fun setContentSize(width: Int, height: Int) {
        contentWidth = width
        contentHeight = height
    }

    fun isAttached(): Boolean {
        return attached
    }

    fun getDrawable(): Drawable? {
        return if (imageView != null) imageView!!.drawable else null
    }

    fun getOrCreateImageView(): ImageView {
        val iv: ImageView
        if (imageView == null) {
            iv = ImageView(context)
            imageView = iv
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            addView(iv)
        } else {
            iv = imageView!!
        }

        return iv
    }

    fun getVideoComponent(): VideoPlayerView {
        var vpc = videoComponent
        if (vpc == null) {
            // Created only when first requested; until then setScaleType and onMeasure act on the
            // image view alone.
            vpc = VideoPlayerView.create(this)
            videoComponent = vpc
        }

        return vpc!!
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        attachedToWindow = true
        startDrawableAnimation()
    }

    override fun onClick(v: View) {
        if (onDemandLoader != null) {
            // The loader is told to force the load and deliver into this view; nulling the field
            // afterwards makes later clicks do nothing until setOnDemandImageUrl supplies a new
            // loader.
            onDemandLoader!!.forceLoad()
            onDemandLoader!!.into(this)
            loadView?.visibility = View.INVISIBLE
            onDemandLoader = null
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without a known content size the ratios below would divide by zero, so FrameLayout
        // measures normally.
        if (contentWidth <= 0 || contentHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val width: Int
        val height: Int

        // Figure out our measurements here
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec)
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                height = MeasureSpec.getSize(heightMeasureSpec)
            } else {
                // Example: content 400x300, width EXACTLY 800, height AT_MOST 500: desiredHeight =
                // 800 * 300 / 400 = 600, capped to 500, giving 800x500; with an UNSPECIFIED height
                // it stays 600. Integer division truncates.
                val desiredHeight = width * contentHeight / contentWidth
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                    height = Math.min(desiredHeight, MeasureSpec.getSize(heightMeasureSpec))
                } else {
                    height = desiredHeight
                }
            }
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec)
            val desiredWidth = height * contentWidth / contentHeight
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                width = Math.min(desiredWidth, MeasureSpec.getSize(widthMeasureSpec))
            } else {
                width = desiredWidth
            }
        } else {
            // With neither side fixed, the content's own size is used and each side is capped
            // separately by its AT_MOST limit, which can change the aspect ratio.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                width = Math.min(contentWidth, MeasureSpec.getSize(widthMeasureSpec))
            } else {
                width = contentWidth
            }
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(contentHeight, MeasureSpec.getSize(heightMeasureSpec))
            } else {
                height = contentHeight
            }
        }

        // We have our measurements, measure children
        if (imageView != null) {
            // The image fills the computed box exactly; the video component gets it only as an
            // upper bound, and the busy and download views are measured against the parent's
            // original specs.
            imageView!!.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }

        if (videoComponent != null) {
            videoComponent!!.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            )
        }

        if (busyView != null) {
            measureChild(busyView!!, widthMeasureSpec, heightMeasureSpec)
        }

        if (loadView != null) {
            measureChild(loadView!!, widthMeasureSpec, heightMeasureSpec)
        }

        setMeasuredDimension(width, height)
    }

    fun setBitmap(resId: Int) {
        getOrCreateImageView().setImageResource(resId)
    }

    fun setDownloadProgress(percentComplete: Float) {
        // Values in [0, 1) show progress; anything else, such as 1.0 or a negative value, hides an
        // existing spinner without creating one.
        if (percentComplete >= 0 && percentComplete < 1) {
            getOrCreateBusyView().setProgressPercent(percentComplete)
        } else if (busyView != null) {
            busyView!!.visibility = View.INVISIBLE
        }
    }

    fun setDrawable(drawable: Drawable?) {
        getOrCreateImageView().setImageDrawable(drawable)
    }

    override fun setForeground(d: Drawable?) {
        super.setForeground(d)
    }

    fun setImageResource(resId: Int) {
        getOrCreateImageView().setImageResource(resId)
    }

    fun setOnDemandImageUrl(onDemandLoader: CompleteLoader) {
        this.onDemandLoader = onDemandLoader
        // Creates the download button if needed and shows it; no image loads until it is clicked.
        orCreateLoadView.visibility = View.VISIBLE
    }

    fun setScaleType(scaleType: ImageView.ScaleType) {
        // Once a video component exists, scale changes go to it and the image view keeps its
        // previous scale type.
        if (videoComponent != null) {
            videoComponent!!.setScaleType(scaleType)
        } else {
            getOrCreateImageView().scaleType = scaleType
        }
    }

    fun setBitmap(bitmap: Bitmap) {
        getOrCreateImageView().setImageBitmap(bitmap)
    }

    fun reset() {
        // Clears content and state for reuse but keeps every child view; zeroing the content size
        // sends onMeasure back to FrameLayout's measuring until setContentSize is called again.
        if (imageView != null) {
            imageView!!.setImageDrawable(null)
        }

        if (videoComponent != null) {
            videoComponent!!.clear()
        }

        if (null != busyView) {
            busyView!!.visibility = View.INVISIBLE
        }

        onDemandLoader = null

        if (loadView != null) {
            loadView!!.visibility = View.INVISIBLE
        }

        contentWidth = 0
        contentHeight = 0
    }

    /**
     * The page showing this view became active or inactive: an animated image or a video plays
     * only while it is active.
     */
    fun setPageActive(active: Boolean) {
        setAttached(active)
    }

    override fun setAttached(attached: Boolean): Boolean {
        this.attached = attached

        if (imageView != null) {
            val drawable = imageView!!.drawable

            if (null != drawable) {
                (drawable as? Animatable)?.let {
                    if (this.attached) {
                        it.start()
                    } else {
                        it.stop()
                    }
                }
            }
        }

        if (videoComponent != null) {
            videoComponent!!.setAttached(this.attached)
        }
        return attached
    }
}
