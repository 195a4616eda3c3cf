/*
 * Shows one image full-screen over a dimmed backdrop: it zooms out of the screen rectangle it was
 * launched from and shrinks back into that rectangle when dismissed. The activity reads the URL,
 * rectangle, colour and source URL from intent extras written by createIntent. It decides whether
 * the download button works and registers a pre-draw listener on the root. showImagePopup builds
 * PopupViewContainer, which holds a dim layer and the image view and sends every touch through
 * scale, pan, dismiss and tap listeners. Those listeners share the view's current scale and
 * translation and the container's targetScale. The isShowing and isAnimating flags gate touches
 * and the back key.
 */
package flipboard.activities

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ScaleGestureDetectorCompat
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import flipboard.app.R
import app.ui.ActivityUtils
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter as ImageLoadObserver
import flipboard.gui.CompositeTouchListener
import flipboard.gui.FLMediaView
import flipboard.gui.bindActivityView
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.util.ImageManager
import flipboard.util.SaveImageChecker
import java.util.concurrent.TimeUnit

/**
 * An activity that overlays an image view on top of another activity.
 *
 * The image view handles double tap to zoom, pinch to zoom, pan and swipe to dismiss on top of
 * a dimmed background.
 */
class ImagePopupActivity : FlipboardActivity() {

    //region Member Variables
    private lateinit var imgUrl: String
    /**
     * Bounds of the image when the popup opened, in the root view's coordinates. The image view is
     * sized to this rect, starts offset onto it, and the container paints it in the background
     * colour.
     */
    private lateinit var imgRect: Rect
    /**
     * Synthetic item built in onCreate only to ask SaveImageChecker about savability; getFeedItem
     * in the companion exposes it.
     */
    private lateinit var feedItemFacade: FeedItem

    val root: ViewGroup by bindActivityView(R.id.popup_root)
    private val downloadButton: View by bindActivityView(R.id.download_button)
    val chrome: ViewGroup by bindActivityView(R.id.chrome)

    /**
     * Null until showImagePopup runs. While it is null, animateOut does nothing and back presses
     * fall through to the default behaviour.
     */
    private var popupViewContainer: PopupViewContainer? = null

    /**
     * Taken from the intent, with white if the extra is absent. It fills the image view's
     * background and the rect painted by the container.
     */
    private var backgroundColor = 0

    //   Requested orientation saved on creation and restored in applyOrientation.
    private var orientation = 0
    //endregion

    //region Initialization
    override fun getScreenName(): String =
        "view_image"

    /**
     * Reads the extras, builds the savability facade, wires the download button and defers
     * building the popup until a pre-draw callback. At that point the root has been laid out and
     * has a real size.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //  Bail out early if the activity is already finishing.
        if (isFinishing) {
            // Returning here skips every lateinit assignment below. Reading imgUrl, imgRect or
            // feedItemFacade afterwards, including through the companion getters, throws
            // UninitializedPropertyAccessException.
            return
        }

        setContentView(R.layout.activity_image_popup)
        // The current orientation is captured here so applyOrientation can keep requesting the
        // same one later.
        orientation = ActivityUtils.getOrientation(this)
        autoRotate = false

        imgUrl = intent.getStringExtra("extra_image_url")
        imgRect = intent.getParcelableExtra("extra_image_rect")
        backgroundColor = intent.getIntExtra("extra_background_color", Color.WHITE)
        val sourceUrl = intent.getStringExtra("extra_source_url")

        //   Synthesize a fake feed item to check image savability.
        feedItemFacade = FeedItem("synthetic-client-unknown-item-type")
        // Only the third constructor argument carries data, the image URL; the facade holds just
        // this image and the source URL.
        feedItemFacade.image = Image(null, null, imgUrl, null, null)
        feedItemFacade.sourceURL = sourceUrl
        // When the image is not savable, the button is removed from layout (GONE) and never gets a
        // click listener.
        if (!SaveImageChecker.isImageSavable(feedItemFacade)) {
            downloadButton.visibility = View.GONE
        } else {
            downloadButton.setOnClickListener(ImagePopupClickListener(this))
        }

        // The listener receives the activity so it can reach the root and the popup after layout.
        // Building the container earlier would read a zero parent width and height.
        root.viewTreeObserver.addOnPreDrawListener(
            ImagePopupPreDrawListener(this)
        )
        // The chrome starts fully transparent; nothing in this file fades it back in.
        chrome.alpha = 0.0f
        hideSystemUi()
    }

    /**
     * The LAYOUT_* flags let content extend under the status and navigation bars, so the root
     * covers the whole screen. The HIDE_* flags hide the bars. IMMERSIVE keeps them hidden until
     * the user swipes in from an edge, and hides them without clearing the flags on other touches.
     */
    private fun hideSystemUi() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    /**
     * Creates the popup view container and starts loading the image into it.
     */
    fun showImagePopup() {
        // This media view is the one that gets scaled, rotated and translated. Its background
        // colour shows until a bitmap is set.
        val image = FLMediaView(this)
        image.setBackgroundColor(backgroundColor)

        val display = windowManager.defaultDisplay
        // Converts the display's Surface rotation constant to degrees, with 0 for any unknown
        // value. The container hands this to its orientation listener.
        val orientation: Int = when (display.rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

        // The constructor reads root.width and root.height, so this must run after the root is
        // laid out. With a zero-sized root both the offsets and targetScale come out wrong.
        popupViewContainer =
            PopupViewContainer(
                root,
                image,
                imgRect,
                backgroundColor,
                orientation
            ).apply {
                // The container fills the root and is added on top of its existing children.
                root.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // Receives WILL_DISMISS when a dismiss starts, from a back press, a single tap or
                // a dismiss drag.
                onDismissListener = ImagePopupStateListener(this@ImagePopupActivity)
            }

        val loader = ImageManager.createLoader(image.context)
        // Loads a bitmap with a five-second timeout and delivers results on the main thread.
        // Failure goes to ImageLoadErrorListener and success to ImageLoadSuccessListener;
        // subscribe only starts the chain.
        loader.load(imgUrl)
            .asBitmap()
            .timeout(5, TimeUnit.SECONDS)
            .observeOnMainThread()
            .doOnError(ImageLoadErrorListener(this))
            .doOnNext(ImageLoadSuccessListener(this, image))
            .subscribe(ImageLoadObserver())
    }
    //endregion

    /**
     * Animates the popup out if there is one.
     */
    fun animateOut() = popupViewContainer?.animateDismiss()

    override fun applyOrientation() {
        // Requests the orientation captured in onCreate.
        requestedOrientation = orientation
    }

    override fun onBackPressed() {
        // While the popup is up and idle, back animates it out instead of finishing. During an
        // animation, or before the container exists, the default back handling runs.
        if (isContainerShowing() && !isContainerAnimating()) {
            animateOut()
        } else {
            super.onBackPressed()
        }
    }

    private fun isContainerAnimating(): Boolean {
        return popupViewContainer?.isAnimating ?: false
    }

    private fun isContainerShowing(): Boolean {
        return popupViewContainer?.isShowing ?: false
    }

    /**
     * A view container encapsulating the full-screen background and delegating touch events for zooming, panning
     * and dismissing.
     */
    @SuppressLint("ViewConstructor")
    class PopupViewContainer(parent: ViewGroup, view: View, private val imageRect: Rect, backgroundColor: Int, orientation: Int) : FrameLayout(view.context) {

        /**
         * animateDismiss and the dismiss drag send WILL_DISMISS to onDismissListener.
         */
        enum class State {
            SHOWING, DISMISSED, WILL_DISMISS
        }

        /**
         * Paints imageRect in the background colour from onDraw, but only while the popup is
         * showing or animating.
         */
        private val paint: Paint
        val parentView: View
        val dimView: View
        val view: View
        /**
         * Holds the last ten values passed to setRotation; the oldest entry is dropped first.
         */
        private val rotationHistory: MutableList<Float>
        /**
         * Offset from the centred position to imageRect. The view starts here and animateDismiss
         * returns it here.
         */
        private val initialTranslationX: Float
        private val initialTranslationY: Float
        /**
         * Height over width of imageRect; for example, a 400x300 rect gives 0.75.
         */
        private val aspectRatio: Float
        var isShowing: Boolean = false
        var isAnimating: Boolean = false
        private val touchListener: View.OnTouchListener
        var onDismissListener: ((from: View, newState: State) -> Unit)? = null
        /**
         * Scale at which the image just fits the parent for the current rotation. It is the
         * minimum zoom, double tap doubles it, the pinch maximum is four times it, and dismiss
         * drags start only at exactly this value.
         */
        var targetScale: Float

        /**
         * Distance a touch has to travel before it starts a pan or dismiss drag.
         */
        val touchSlop: Float

        /**
         * Last rotation accepted by setRotation; animateIn rotates the view to it.
         */
        private var targetRotation: Float
        private val orientationListener: OrientationEventListener

        init {
            this.view = view
            rotationHistory = ArrayList()
            parentView = parent
            dimView = View(context)
            dimView.setBackgroundColor(Color.BLACK)
            dimView.alpha = 0f
            addView(dimView)
            // The image view is laid out at exactly imageRect's size and centred. Fitting the
            // screen is done purely through scale.
            val params = FrameLayout.LayoutParams(imageRect.width(), imageRect.height())
            params.gravity = Gravity.CENTER
            addView(this.view, params)
            //   Start the view over the rect it was opened from.
            val centerX = parent.width / 2
            val centerY = parent.height / 2
            // Example with a 1080x1920 parent and a rect at left 100, top 500, size 400x300. The
            // centred left edge is 540 - 200 = 340, giving X = -240. The centred top is 960 - 150
            // = 810, giving Y = -310. centerX and centerY use integer division.
            initialTranslationX = imageRect.left - (centerX - imageRect.width() / 2f)
            initialTranslationY = imageRect.top - (centerY - imageRect.height() / 2f)
            this.view.translationX = initialTranslationX
            this.view.translationY = initialTranslationY
            // The view stays hidden until animateIn makes it visible.
            this.view.visibility = View.INVISIBLE
            aspectRatio = imageRect.height().toFloat() / imageRect.width()
            // Picks the limiting side. Example: a 400x300 rect in a 1080x1920 parent gives 0.75 *
            // 1080 = 810 < 1920, so the scale is 1080 / 400 = 2.7. In a 1920x1080 parent, 1440 is
            // not below 1080, so the scale is 1080 / 300 = 3.6.
            targetScale = if (aspectRatio * parent.width < parent.height) {
                parent.width.toFloat() / imageRect.width()
            } else {
                parent.height.toFloat() / imageRect.height()
            }
            paint = Paint()
            paint.color = backgroundColor
            // FrameLayout skips onDraw by default; without this call the imageRect fill would
            // never be drawn.
            setWillNotDraw(false)
            // Five times the platform slop, so a slight finger wobble does not start a pan or
            // dismiss drag.
            touchSlop = (ViewConfiguration.get(context).scaledTouchSlop * 5).toFloat()
            // Every container touch goes to these four listeners in this order. Each one returns
            // whether it is handling the current gesture.
            touchListener = CompositeTouchListener(
                ScaleTouchListener(),
                PanTouchListener(),
                DismissTouchListener(),
                TapTouchListener()
            )
            targetRotation = 0f
            // An OrientationEventListener sends nothing until enable() is called. animateIn
            // enables it; animateDismiss and detaching disable it.
            orientationListener = PopupOrientationListener(this, orientation, context)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (isShowing || isAnimating) {
                // Drawn under the children, so the image view and dim view appear above this rect.
                canvas.drawRect(imageRect, paint)
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Touches are handled only while the popup is showing and not animating. In that case
            // the event is always consumed, even if no listener claimed it. Otherwise false lets
            // the event go back up to the parent.
            return if (isShowing && !isAnimating) {
                touchListener.onTouch(this, event)
                true
            } else {
                false
            }
        }

        /**
         * Because of this, the image view and dim view never receive touches. Every event reaches
         * this container's onTouchEvent instead.
         */
        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            //   Intercept all touch events to prevent them seeping into the underlying view.
            return true
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            orientationListener.disable()
        }

        /**
         * Overridden so the container itself never rotates; each value is treated as a request to
         * rotate the image view. A new angle is accepted only after it fills the whole history.
         * With the history full of 0s, a reading of 90 must arrive ten times in a row; on the very
         * first call, one reading is enough.
         */
        override fun setRotation(newRotation: Float) {
            rotationHistory.add(newRotation)
            if (rotationHistory.size > 10) {
                rotationHistory.removeAt(0)
            }
            if (targetRotation != newRotation && allEqualTo(rotationHistory, newRotation)) {
                targetRotation = newRotation
                // At 90 or 270 degrees the image's width lies along the parent's height. Example:
                // a 400x300 rect in a 1080x1920 parent gives 0.75 * 1920 = 1440, not below 1080,
                // so the scale is 1080 / 300 = 3.6. The rotated image is then 1440 tall and 1080
                // wide.
                targetScale = if (targetRotation % 180 == 0f) {
                    if (aspectRatio * parentView.width < parentView.height) {
                        parentView.width / imageRect.width().toFloat()
                    } else {
                        parentView.height / imageRect.height().toFloat()
                    }
                } else {
                    if (aspectRatio * parentView.height < parentView.width) {
                        parentView.height / imageRect.width().toFloat()
                    } else {
                        parentView.width / imageRect.height().toFloat()
                    }
                }
                // Re-runs the zoom so the view animates to the new rotation and fit scale.
                animateIn()
            }
        }

        /**
         * Returns true for an empty list.
         */
        private fun <T> allEqualTo(collection: List<T>, t: T): Boolean {
            for (c in collection) {
                if (c != t) {
                    return false
                }
            }
            return true
        }

        /**
         * Gives every animation in the popup the same 500 ms length and a strongly decelerating
         * curve. It returns the started animator so callers can attach listeners.
         */
        fun startAnimation(anim: ObjectAnimator): ObjectAnimator {
            anim.duration = 500
            anim.interpolator = DecelerateInterpolator(3f)
            anim.start()
            return anim
        }

        /** Shows the loaded image, zooming it from where it was opened. */
        fun show() = animateIn()

        /**
         * Animates the view back to its initial location and size and fades out the dim background.
         */
        fun animateDismiss() {
            // The listener is told before any animation starts.
            onDismissListener?.invoke(this, State.WILL_DISMISS)

            // Blocks touch handling and the back shortcut. Nothing in this method clears the flag
            // again.
            isAnimating = true
            startAnimation(ObjectAnimator.ofFloat(dimView, View.ALPHA, 0f))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0f))
            }
            startAnimation(ObjectAnimator.ofFloat(view, View.ROTATION, 0f))
            startAnimation(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f))
            startAnimation(ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f))
            startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, initialTranslationX))
            // All these animators share one duration, so the end of this one marks the end of the
            // whole dismiss animation.
            val shrinkAnimation = startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, initialTranslationY))
            shrinkAnimation.addListener(PopupDismissAnimatorListener(this))

            // Stops rotation readings so setRotation cannot start animateIn while the popup is
            // shrinking.
            orientationListener.disable()
        }

        /**
         * Animates the view to the center of the container at the target scale and rotation and fades in the
         * dim background.
         */
        fun animateIn() {
            // Made visible first; on the first show the view is still INVISIBLE from the
            // constructor.
            view.visibility = View.VISIBLE
            val dp = resources.displayMetrics.density
            isAnimating = true
            startAnimation(ObjectAnimator.ofFloat(dimView, View.ALPHA, 1f))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Raises the view 33 dp so it casts a shadow over the dimmed background.
                startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 33 * dp))
            }
            startAnimation(ObjectAnimator.ofFloat(view, View.ROTATION, targetRotation))
            startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f))
            startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f))
            startAnimation(ObjectAnimator.ofFloat(view, View.SCALE_X, targetScale))
            val zoomAnimation = startAnimation(ObjectAnimator.ofFloat(view, View.SCALE_Y, targetScale))
            // Only the final SCALE_Y animator gets the show listener, because it ends together
            // with the other animators.
            zoomAnimation.addListener(PopupShowAnimatorListener(this))

            // Rotation changes are watched only while the popup is in or moving into the shown
            // state.
            orientationListener.enable()
        }

        /**
         * Sets the translation of the view bounded against the container view.
         *
         * @param x x target to translate to.
         * @param y y target to translate to.
         */
        fun setTranslationBounded(x: Float, y: Float) {
            // Zero here means the axis is inside its bounds and the raw value is used.
            var dx = 0f
            var dy = 0f
            //   Compute how far the scaled image extends past the container on each side;
            //   on small images, bothWidth and bothHeight are negative.
            //   Movement beyond those bounds is damped.
            val bothWidth = (view.width * view.scaleX - width) / 2f
            val bothHeight = (view.height * view.scaleY - height) / 2f
            val maxWidth = Math.max(0f, bothWidth)
            val maxHeight = Math.max(0f, bothHeight)
            val minWidth = -maxWidth
            val minHeight = -maxHeight
            // Past a bound, only a fifth of the overshoot is applied. Example: a 400-wide view at
            // scale 5.4 in a 1080 container gives a bound of 540, so x = 640 becomes 560. At scale
            // 2.7 the bound is 0, so x = 100 becomes 20.
            if (x > maxWidth) {
                dx = (x - maxWidth) / 5 + maxWidth
            } else if (x < minWidth) {
                dx = minWidth - (minWidth - x) / 5
            }
            if (y > maxHeight) {
                dy = (y - maxHeight) / 5 + maxHeight
            } else if (y < minHeight) {
                dy = minHeight - (minHeight - y) / 5
            }
            view.translationX = if (dx == 0f) x else dx
            view.translationY = if (dy == 0f) y else dy
        }

        /**
         * Makes sure the view still fills the container by animating its translation to stay within the container.
         */
        fun snapToBounds() {
            // The bounds are computed from the current scale, the same way as in
            // setTranslationBounded.
            val bothWidth = (view.width * view.scaleX - width) / 2f
            val bothHeight = (view.height * view.scaleY - height) / 2f
            val maxWidth = Math.max(0f, bothWidth)
            val maxHeight = Math.max(0f, bothHeight)
            val minWidth = -maxWidth
            val minHeight = -maxHeight
            // Only an axis that is out of range is animated, and it goes back to its nearest
            // bound; an axis within range is left where it is.
            if (view.translationX > maxWidth) {
                startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, maxWidth))
            } else if (view.translationX < minWidth) {
                startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, minWidth))
            }
            if (view.translationY > maxHeight) {
                startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, maxHeight))
            } else if (view.translationY < minHeight) {
                startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, minHeight))
            }
        }

        /**
         * Handles zoom pinch gestures.
         */
        private inner class ScaleTouchListener : View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

            /**
             * The gesture detector interpreting the raw touch events.
             */
            private val scaleDetector: ScaleGestureDetector = ScaleGestureDetector(context, this)

            //   Values captured from the view at the beginning of the gesture.
            private var startScale: Float = 0.toFloat()
            private var startTranslationX: Float = 0.toFloat()
            private var startTranslationY: Float = 0.toFloat()
            private var startFocusX: Float = 0.toFloat()
            private var startFocusY: Float = 0.toFloat()

            init {
                // Quick scale allows zooming by double-tapping and then dragging one finger.
                ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, true)
            }

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                scaleDetector.onTouchEvent(event)
                // The listener claims the event only while a pinch is in progress.
                return scaleDetector.isInProgress
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                // Captured once per pinch so onScale can compute everything from the gesture's
                // start, not step by step.
                startTranslationX = view.translationX
                startTranslationY = view.translationY
                startFocusX = detector.focusX
                startFocusY = detector.focusY
                startScale = view.scaleX
                return true
            }

            fun getMinScale(): Float {
                return targetScale //non-zoomed-in scale
            }

            fun getMaxScale(): Float {
                return 4 * targetScale //largest zoomed-in scale
            }

            override fun onScale(detector: ScaleGestureDetector): Boolean {
                //Past the max or min scale, only a fifth of the scale increment is applied.
                val ratio = view.scaleX

                // Damping applies only when this step moves further past a limit; a step back
                // toward the range is applied in full. Example: at the maximum of 10.8 with a
                // factor of 1.1, the new scale is 1.02 * 10.8 = 11.016 instead of 11.88.
                val zoomedAboveMax = detector.scaleFactor * ratio > getMaxScale() && detector.scaleFactor * ratio > ratio
                val zoomedBelowMin = detector.scaleFactor * ratio < getMinScale() && detector.scaleFactor * ratio < ratio
                val newScale = if (zoomedAboveMax || zoomedBelowMin) {
                    (1 + (detector.scaleFactor - 1) / 5) * ratio
                } else {
                    detector.scaleFactor * ratio
                }

                view.scaleX = newScale
                view.scaleY = newScale
                // The starting focus relative to the image centre, which is the container centre
                // plus the translation.
                val startViewFocusX = startFocusX - width / 2 - startTranslationX
                val startViewFocusY = startFocusY - this@PopupViewContainer.height / 2 - startTranslationY
                val ratioScale = newScale / startScale
                // Scaling about the view centre would move the focus point by (ratio - 1) times
                // its offset, so the translation subtracts that amount. Example: a point 100 px
                // right of centre, with the scale doubled, would shift 100 px, so X is reduced by
                // 100. The finger movement since the start is then added.
                val scaleTranslationAdjustmentX = ratioScale * startViewFocusX - startViewFocusX
                val scaleTranslationAdjustmentY = ratioScale * startViewFocusY - startViewFocusY
                val newTranslationX = startTranslationX + (detector.focusX - startFocusX) + -scaleTranslationAdjustmentX
                val newTranslationY = startTranslationY + (detector.focusY - startFocusY) + -scaleTranslationAdjustmentY

                // Routed through the bounded setter so over-panning during a pinch rubber-bands
                // too.
                setTranslationBounded(newTranslationX, newTranslationY)
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                val scale = view.scaleX
                //If the new scale is bigger than the max, animate toward the max
                if (scale > getMaxScale()) {
                    startAnimation(ObjectAnimator.ofFloat(view, View.SCALE_X, getMaxScale()))
                    startAnimation(ObjectAnimator.ofFloat(view, View.SCALE_Y, getMaxScale()))
                } else if (scale < getMinScale() || Math.abs(scale - getMinScale()) < 0.1) {
                    //If the new scale is smaller than the min or within 0.1 of it, animate toward the min
                    startAnimation(ObjectAnimator.ofFloat(view, View.SCALE_X, getMinScale()))
                    startAnimation(ObjectAnimator.ofFloat(view, View.SCALE_Y, getMinScale()))
                }
                // Runs straight away, using the scale the view has at this moment.
                snapToBounds()
            }
        }

        private inner class TapTouchListener : View.OnTouchListener {

            private val gestureDetector: GestureDetector = GestureDetector(context, GestureListener())

            /**
             * Double tap zooms to twice the fit scale, half of the pinch maximum.
             */
            val zoomedInScale: Float
                get() = 2 * targetScale

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Pass the raw touchevents to the gesture detector to make sense of them.
                return gestureDetector.onTouchEvent(event)
            }

            /**
             * Interprets tap or double tap gestures and handles zooming or dismissing accordingly.
             */
            inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

                /**
                 * Called for the events inside a double tap; it acts only on the second tap's UP.
                 */
                override fun onDoubleTapEvent(event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_UP) {
                        // Any zoom above the fit scale counts as zoomed in, so a double tap
                        // returns to the fit scale and the centre.
                        if (view.scaleX > targetScale) {
                            // already zoomed, touch to zoom out
                            startAnimation(ObjectAnimator.ofFloat(view, View.SCALE_X, targetScale))
                            startAnimation(ObjectAnimator.ofFloat(view, View.SCALE_Y, targetScale))
                            startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f))
                            startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f))
                        } else {
                            // zoom towards the touch focus point by animating the
                            // x/y translation when new scale set
                            startAnimation(ObjectAnimator.ofFloat(view, View.SCALE_X, zoomedInScale))
                            startAnimation(ObjectAnimator.ofFloat(view, View.SCALE_Y, zoomedInScale))
                            val maxWidth = Math.max(
                                0f,
                                (view.width * zoomedInScale - width) / 2f
                            )
                            val maxHeight = Math.max(
                                0f,
                                (view.height * zoomedInScale - height) / 2f
                            )
                            // Moves the tapped point toward the parent's centre, limited to the
                            // bounds at the new scale. Example: with a 1080-wide parent, a tap at
                            // x = 800 gives -260. With a 400-wide view at 5.4, the bound is 540,
                            // so -260 is kept.
                            var targetTranslationX = parentView.width / 2 - event.x
                            var targetTranslationY = parentView.height / 2 - event.y
                            targetTranslationX = Math.min(Math.max(targetTranslationX, -maxWidth), maxWidth)
                            targetTranslationY = Math.min(Math.max(targetTranslationY, -maxHeight), maxHeight)
                            startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, targetTranslationX))
                            startAnimation(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, targetTranslationY))
                        }
                        return true
                    }
                    return false
                }

                /**
                 * Fires only after the double-tap timeout passes with no second tap, so dismissing
                 * never competes with the double-tap zoom.
                 */
                override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                    animateDismiss()
                    return true
                }
            }
        }

        private inner class DismissTouchListener : View.OnTouchListener {

            private val dismissThreshold: Float
            private var dismissing: Boolean = false

            /**
             * Remembers the initial location of a touch event.
             */
            private var startX: Float = 0.toFloat()
            private var startY: Float = 0.toFloat()

            init {
                val dp = resources.displayMetrics.density
                // A drag must travel 50 dp to dismiss; at a density of 3 that is 150 px.
                dismissThreshold = dp * 50f
            }

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    startY = event.y
                    startX = event.x
                }

                //How much the touch events have traveled so far
                var dx = event.x - startX
                var dy = event.y - startY

                //Dismiss drags only start while the image is not zoomed in
                val currentScale = view.scaleX
                // A drag already in progress continues even if the scale changes. A new drag
                // starts only when scaleX equals targetScale exactly, so any zoom above it leaves
                // the gesture to panning.
                val dismissDragDown = dismissing || currentScale == this@PopupViewContainer.targetScale
                if (dismissDragDown) {
                    val wasDismissing = dismissing
                    if (!wasDismissing) {
                        dismissing = Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop
                    }
                    if (dismissing) {
                        // On the first event past the slop, the origin is reset so the image does
                        // not jump. The listener is notified, the background fades, and the image
                        // shrinks to 90 % as a cue.
                        if (!wasDismissing) {
                            startX = event.x
                            startY = event.y
                            onDismissListener?.invoke(this@PopupViewContainer, State.WILL_DISMISS)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                startAnimation(ObjectAnimator.ofFloat(dimView, View.ALPHA, 0f))
                            } else {
                                startAnimation(ObjectAnimator.ofFloat(dimView, View.ALPHA, 0.1f))
                            }

                            startAnimation(ObjectAnimator.ofFloat(this@PopupViewContainer.view, View.SCALE_X, targetScale * 0.9f))
                            startAnimation(ObjectAnimator.ofFloat(this@PopupViewContainer.view, View.SCALE_Y, targetScale * 0.9f))
                            dx = 0f
                            dy = 0f
                        }

                        // On release, a drag beyond the threshold on either axis dismisses. A
                        // shorter one runs animateIn, which restores the scale, position and dim.
                        if (event.action == MotionEvent.ACTION_UP) {
                            dismissing = false
                            if (Math.abs(dx) > dismissThreshold || Math.abs(dy) > dismissThreshold) {
                                animateDismiss()
                            } else {
                                animateIn()
                            }
                        } else if (event.action == MotionEvent.ACTION_CANCEL) {
                            dismissing = false
                            animateIn()
                        } else {
                            // While the drag continues, the image follows the finger directly with
                            // no bounds or damping.
                            this@PopupViewContainer.view.translationX = dx
                            this@PopupViewContainer.view.translationY = dy
                        }
                    }
                }
                // True claims the event for the dismiss drag.
                return dismissing
            }
        }

        /**
         * Handles panning gestures.
         */
        inner class PanTouchListener : View.OnTouchListener {

            //   Whether a pan gesture is currently in progress
            private var panning: Boolean = false

            private var startX: Float = 0.toFloat()
            private var startY: Float = 0.toFloat()
            private var startTranslationX: Float = 0.toFloat()
            private var startTranslationY: Float = 0.toFloat()

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    startY = event.y
                    startX = event.x
                    startTranslationX = view.translationX
                    startTranslationY = view.translationY
                }

                //  How much the touch events have traveled so far
                var dx = event.x - startX
                var dy = event.y - startY

                //  Panning only starts while the image is zoomed in
                val currentScale = view.scaleX
                val dismissDragDown = panning || currentScale > this@PopupViewContainer.targetScale
                if (dismissDragDown) {
                    val wasPanning = panning
                    if (!wasPanning) {
                        // The slop check runs only until the pan starts; after that, every move
                        // pans.
                        panning = Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop
                    }
                    if (panning) {
                        //  When the pan begins, reset the origin so the image doesn't jump by the slop distance
                        if (!wasPanning) {
                            // The translation captured on DOWN is kept, so the image continues
                            // from where it was.
                            startX = event.x
                            startY = event.y
                            dx = 0f
                            dy = 0f
                        }

                        //  When the gesture ends, snap back within bounds
                        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                            panning = false
                            snapToBounds()
                        } else {
                            val newTranslationX = startTranslationX + dx
                            val newTranslationY = startTranslationY + dy
                            // The bounded setter damps movement past the edges of the zoomed
                            // image.
                            setTranslationBounded(newTranslationX, newTranslationY)
                        }
                    }
                }
                return panning
            }
        }
    }

    companion object {

        /**
         * Static accessors for the activity's private state. The lateinit-backed getters throw if
         * they are called before onCreate assigns the values.
         */
        fun getFeedItem(activity: ImagePopupActivity): FeedItem = activity.feedItemFacade

        fun getImageUrl(activity: ImagePopupActivity): String = activity.imgUrl

        fun getPopupViewContainer(activity: ImagePopupActivity): PopupViewContainer? = activity.popupViewContainer

        fun setPopupViewContainer(activity: ImagePopupActivity, container: PopupViewContainer?) {
            activity.popupViewContainer = container
        }

        /**
         * The extra keys must match the ones read in onCreate. JvmStatic exposes this as a static
         * method to Java callers.
         */
        @JvmStatic
        fun createIntent(context: Context, imageUrl: String, sourceUrl: String, imageRect: Rect, backgroundColor: Int): Intent {
            val intent = Intent(context, ImagePopupActivity::class.java)
            intent.putExtra("extra_image_url", imageUrl)
            intent.putExtra("extra_source_url", sourceUrl)
            intent.putExtra("extra_image_rect", imageRect)
            intent.putExtra("extra_background_color", backgroundColor)
            return intent
        }
    }

}

/** The same as [ImagePopupActivity.PopupViewContainer.isShowing]. */
var ImagePopupActivity.PopupViewContainer.showing: Boolean
    get() = isShowing
    set(value) {
        // Writing this also changes whether the container accepts touches, whether it paints
        // imageRect, and whether back animates out.
        isShowing = value
    }

/** The same as [ImagePopupActivity.PopupViewContainer.isAnimating]. */
var ImagePopupActivity.PopupViewContainer.animating: Boolean
    get() = isAnimating
    set(value) {
        // While this is true, touches and the back shortcut are ignored; setting it to false turns
        // them back on.
        isAnimating = value
    }
