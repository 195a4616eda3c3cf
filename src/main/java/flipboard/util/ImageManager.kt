package flipboard.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Movie
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Pair
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import flipboard.app.R
import app.ui.ActivityUtils
import app.ui.MapUtils
import app.ui.events.ObserverAdapter
import app.ui.events.OptionalValue
import app.ui.events.ViewTransformers
import flipboard.gui.FLMediaView
import flipboard.gui.MovieDrawable
import flipboard.model.Image
import flipboard.model.ValidImage
import flipboard.service.FlipboardManager
import kotlin.jvm.internal.Ref
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Shared state lives here. The first access builds the memory cache and the download client and
 * may schedule the one-time old-cache clearing.
 */
object ImageManager {
    private var oldCacheClearedKey: String = "has_cleared_old_glide_cache"

    private lateinit var memoryCache: c.j.b.u
    internal val logger: FlipLogger = FlipLogger.getLogger("gif_loading")
    var animatedGifEnabled = false
    /**
     * Holds at most 16 entries, each behind a weak reference, so a decoded Movie can be collected
     * and then has to be fetched and decoded again. Reads and writes are guarded by
     * synchronized(movieCache).
     */
    val movieCache: a.b.j.g.b_2<String, WeakReference<Movie>> = a.b.j.g.b_2(16)
    /**
     * Keyed by GIF url. It is read and written only while holding the movieCache lock, so
     * concurrent loads of one url share one observable.
     */
    val drawableObservableCache: MutableMap<String, e.b.p<out Drawable>> = a.b.j.g.b_2()

    val imageDownloadClient: OkHttpClient by lazy(HttpClientFactory2.instance)

    private val requestSet: MutableSet<c.j.b.P>

    private val downloadCache: Cache by lazy(ImageDiskCacheFactory.instance)
    private var diskCacheDir: File? = null
    private var diskCacheName = "image_manager_disk_cache"

    init {
        val instance = FlipboardManager.instance
        val appContext = instance.appContext
        memoryCache = c.j.b.u(appContext)
        val builder = c.j.b.C.Builder(appContext)
        builder.a(memoryCache)
        builder.a(c.g.a.a_2(imageDownloadClient))
        c.j.b.C.a(builder.a())

        // Runs only while the flag in currentEdition is unset. The clearer is posted to the main
        // thread 1000 ms later, never from inside this initializer.
        if (!instance.currentEdition.getBoolean(oldCacheClearedKey, false)) {
            instance.postToMainThreadDelayedFn(
                    1000,
                    OldCacheClearer(appContext))
        }

        requestSet = mutableSetOf()
    }

    @JvmStatic
    fun shutdown() {
        memoryCache.b()
    }

    @JvmStatic
    fun getCacheSizes(): Pair<String, String>? {
        // Returns null until diskCacheDir is set. The second string is a sum, so it is never
        // smaller than the first.
        diskCacheDir?.let { diskCacheDir ->
            val picassoTotal = MapUtils.sizeOf(diskCacheDir)
            val picassoTotalStr = MapUtils.formatSize(picassoTotal)

            // A failed folder scan counts as 0 bytes, so the sum below still formats.
            val glideTotal = try {
                ActivityUtils.folderSize(diskCacheDir)
            } catch (e: Exception) {
                e.printStackTrace()
                0L
            }

            // For example, 10 MB plus 5 MB formats as 15 MB.
            val glideTotalStr = MapUtils.formatSize(picassoTotal + glideTotal)
            return Pair(picassoTotalStr, glideTotalStr)
        } ?: return null
    }

    @JvmStatic
    fun createLoader(application: Context): IncompleteLoader = Loader(application)

    /**
     * Reached once load() or image() has set a source. The overrides narrow return types so
     * chained calls keep the full loader type.
     */
    interface CompleteLoader : IncompleteLoader {
        fun bitmap(width: Int, height: Int): e.b.p<Bitmap>?

        fun bitmap(): e.b.p<Bitmap>?

        fun into(view: ImageView)

        fun into(view: FLMediaView)

        fun observeInto(view: FLMediaView): e.b.p<View>?

        fun bytes(): e.b.p<OptionalValue<Pair<ByteArray, String>>>?

        fun isInCache(width: Int, height: Int): Boolean

        fun getCachedBytes(): Pair<ByteArray, g.F>?

        fun getBodyObservable(): e.b.p<g.U>?

        fun isAnimatedGif(): Boolean
        fun scaleCenterCrop(): CompleteLoader
        override fun scaleFitCenter(): CompleteLoader
        fun skipMemoryCache(): CompleteLoader
        override fun size(width: Int, height: Int): CompleteLoader
        override fun start(): CompleteLoader
        override fun placeholder(resId: Int): CompleteLoader
        override fun placeholder(drawable: Drawable): CompleteLoader
        override fun showDefaultBackground(): CompleteLoader
    }

    /**
     * Options set before a source is chosen. load() or image() moves the chain on to
     * CompleteLoader.
     */
    interface IncompleteLoader {
        fun load(url: String?): CompleteLoader
        fun disableCache(): IncompleteLoader
        fun disableGif(): IncompleteLoader
        fun size(width: Int, height: Int): IncompleteLoader
        fun centerCrop(): IncompleteLoader
        fun scaleFitCenter(): IncompleteLoader
        fun showDefaultBackground(): IncompleteLoader
        fun image(image: Image?): CompleteLoader
        fun image(image: ValidImage?): CompleteLoader
        fun start(): IncompleteLoader
        fun placeholder(resId: Int): IncompleteLoader
        fun placeholder(drawable: Drawable): IncompleteLoader
    }

    /**
     * Every builder call mutates this one instance and returns it, so options stay in effect for
     * all later loads through it.
     */
    internal class Loader(val context: Context) : CompleteLoader {
        var mediaView: FLMediaView? = null
            private set

        var isSizeSet: Boolean = false
            private set

        var width: Int = 0
            private set

        /**
         * A height of -1 marks "no height". start() resets the size to 0 x -1 but still marks it
         * as set.
         */
        var height: Int = -1
            private set

        private var placeholderResId: Int = 0
        private var placeholderDrawable: Drawable? = null
        private var showDefaultBackgroundFlag: Boolean = false
        private var scaleType: ImageView.ScaleType? = null
        private var urlOverride: String? = null
        private var imageSource: ImageInfoBase? = null

        private var cacheEnabled: Boolean = true

        var isCenterCropEnabled: Boolean = false
            private set

        private var disableGif: Boolean = false
        private var skipMemoryCache: Boolean = false

        /**
         * The source's own url wins over load(). imageUrl below instead picks the best fit for the
         * screen.
         */
        private val url: String?
            get() = imageSource?.url ?: urlOverride

        override fun getCachedBytes(): Pair<ByteArray, g.F>? =
                imageUrl?.let { imageUrl -> DownloadCache.fetchBytesWith(imageUrl, imageDownloadClient) }

        override fun getBodyObservable(): e.b.p<g.U> =
                imageUrl?.let { imageUrl -> DownloadCache.fetchResponse(imageUrl, imageDownloadClient) }
                        ?: e.b.p.b(NullPointerException("url is null"))

        /**
         * A null source counts as not still, so a plain load() of a .gif url is animated.
         */
        override fun isAnimatedGif(): Boolean = !(imageSource?.isStill ?: false) && gifUrl != null

        /**
         * HIGH when the media view is attached, LOW when it is detached, and NORMAL without a
         * media view.
         */
        private val priority: c.j.b.C.Priority
            get() = mediaView?.let { mediaView ->
                if (mediaView.isAttached)
                    c.j.b.C.Priority.HIGH
                else
                    c.j.b.C.Priority.LOW
            } ?: c.j.b.C.Priority.NORMAL

        /**
         * getFileExtensionFromUrl drops any query or fragment. Only an extension of exactly "gif"
         * matches.
         */
        private val gifUrl: String?
            get() = if (MimeTypeMap.getFileExtensionFromUrl(url) == "gif") url else null

        private val imageUrl: String?
            get() = imageSource?.getBestFitUrl(ActivityUtils.screenWidth(), ActivityUtils.screenHeight()) ?: urlOverride

        override fun centerCrop(): Loader {
            isCenterCropEnabled = true
            return this
        }

        override fun disableGif(): Loader {
            disableGif = true
            return this
        }

        override fun size(width: Int, height: Int): CompleteLoader = setSize(width, height)

        override fun skipMemoryCache(): Loader {
            skipMemoryCache = true
            return this
        }

        override fun disableCache(): Loader {
            cacheEnabled = false
            return this
        }

        override fun start(): CompleteLoader = startLoad()

        fun startLoad(): Loader {
            setSize(0, -1)
            return this
        }

        override fun placeholder(resId: Int) = apply { placeholderResId = resId }
        override fun placeholder(drawable: Drawable) = apply { placeholderDrawable = drawable }
        override fun showDefaultBackground(): Loader {
            showDefaultBackgroundFlag = true
            return this
        }

        override fun load(url: String?): CompleteLoader {
            this.urlOverride = url
            return this
        }

        fun setSize(width: Int, height: Int): Loader {
            this.isSizeSet = true
            this.width = width
            this.height = height
            return this
        }

        override fun scaleCenterCrop(): Loader {
            scaleType = ImageView.ScaleType.CENTER_CROP
            return this
        }

        override fun scaleFitCenter(): Loader {
            scaleType = ImageView.ScaleType.FIT_CENTER
            return this
        }

        /**
         * Passing null clears an earlier source, so url falls back to the one given to load().
         */
        override fun image(image: Image?): CompleteLoader = this.apply {
            imageSource = image?.let {
                ImageInfo(image)
            }
        }

        override fun image(validImage: ValidImage?): CompleteLoader {
            imageSource = validImage?.let {
                ValidImageInfo(it)
            }
            return this
        }

        private fun getUrlForSize(width: Int, height: Int): String? = imageSource?.getBestFitUrl(width, height) ?: urlOverride

        override fun isInCache(width: Int, height: Int): Boolean {
            val url: String? = getUrlForSize(width, height)
            return if (url != null) {
                DownloadCache.checkUrlExists(url, imageDownloadClient)
            } else {
                false
            }
        }

        override fun bytes(): e.b.p<OptionalValue<Pair<ByteArray, String>>>? {
            val imageUrl = imageUrl
            return if (imageUrl == null) {
                val exception: RuntimeException = RuntimeException("No valid image to load")
                null
            } else {
                DownloadCache.loadBytes(imageUrl, imageDownloadClient)
            }
        }

        /**
         * Passing Int.MAX_VALUE for both sizes passes the positive-size check. This also leaves
         * FIT_CENTER set on the loader.
         */
        override fun bitmap(): e.b.p<Bitmap> = scaleFitCenter().bitmap(Int.MAX_VALUE, Int.MAX_VALUE)

        override fun bitmap(width: Int, height: Int): e.b.p<Bitmap> {
            // Non-positive sizes throw at once instead of producing an error observable.
            if (width <= 0 || height <= 0) {
                FlipLogger.MAIN.error("Width and height are %sx%s", width, height)
                throw IllegalArgumentException("Width and height must be > 0")
            } else {
                val imageUrl = imageUrl
                if (imageUrl != null) {
                    return e.b.p.a(BitmapLoadSubscriber(this, imageUrl, width, height))
                            .b(e.b.a.b.b_2.a())
                } else {
                    // A missing url is reported as a crash and also emitted as the stream's error.
                    val error = RuntimeException("No valid image to load")
                    error.printStackTrace()
                    CrashReporter.reportCrash(error, null)
                    return e.b.p.b(error)
                }
            }
        }

        override fun into(view: FLMediaView) {
            this.mediaView = view
            // mediaView must be set first, because into(ImageView) uses it to choose the cache and
            // GIF paths.
            into(view.orCreateImageView)
        }

        override fun observeInto(view: FLMediaView): e.b.p<View> {
            this.mediaView = view
            return observeView(view.orCreateImageView)
        }

        private fun observeView(imageView: ImageView): e.b.p<View> {
            val mediaView = mediaView
            val info = imageSource
            if (info != null && mediaView != null) {
                // The content size comes from the source before any pixels load.
                mediaView.setContentSize(info.getWidth(), info.getHeight())
            }
            val imageUrl = imageUrl
            // A null or blank url shows the placeholder and emits the view at once, with no
            // download.
            return if (imageUrl.isNullOrBlank()) {
                setPlaceholder(imageView)
                e.b.p.b(imageView as View)
            } else if (mediaView != null && !skipMemoryCache && FlipboardManager.instance.networkManager2.isConnected()) {
                loadFromCache(imageUrl, imageView, mediaView)
            } else {
                loadView(imageView)
            }
        }

        override fun into(view: ImageView) {
            val info = imageSource
            val mediaView = mediaView
            if (info != null && mediaView != null) {
                mediaView.setContentSize(info.getWidth(), info.getHeight())
            }
            val url = imageUrl
            when {
                // Branch order matters: cache first, then animated GIF, then a direct load if the
                // view is laid out, otherwise wait for layout.
                url != null && mediaView != null && !skipMemoryCache && FlipboardManager.instance.networkManager2.isConnected() -> loadFromCache(url, view, mediaView).a(LoggingSubscriber())
                animatedGifEnabled && !disableGif && mediaView != null && isAnimatedGif() -> loadGifWithMovie(view).bindTo(view).d(loadImage(view)).a(LoggingSubscriber())
                // The view's measured size picks the url and feeds the transformations, and the
                // focus crop throws on zero.
                view.width > 0 && view.height > 0 -> loadPicasso(view)
                else -> c.g.b.b.b_2.c(view)
                        .a { view.width > 0 && view.height > 0 }
                        .e()
                        .a(ImageLoadRetryConsumer(this, view))
                        .a(ViewTransformers.bindToView(view))
                        .b()
            }
        }

        private fun loadPicasso(imageView: ImageView, loadingSubject: e.b.f_2<View>? = null) {
            val imageInfo = imageSource
            val creator = c.j.b.C.a(context).a(getUrlForSize(imageView.width, imageView.height))

            creator.a(priority)
            applyTransformations(imageView.width, imageView.height, creator)
            // The placeholder comes first from the drawable, then from a resource id above 0, then
            // from the first dominant color. With no colors there is none.
            when {
                placeholderDrawable != null -> creator.a(placeholderDrawable!!)
                placeholderResId > 0 -> creator.a(placeholderResId)
                imageInfo != null -> {
                    val colors = imageInfo.getDominantColors()
                    if (colors.isNotEmpty()) {
                        creator.a(ColorDrawable(colors[0]))
                    }
                }
            }
            if (!cacheEnabled) {
                creator.c()
            }

            if (isSizeSet) creator.a(SizeTransformation(width, height))

            // Only center-cropped loads keep ARGB_8888. RGB_565 halves memory: a 1000x1000 bitmap
            // takes 2 MB instead of 4 MB, and it has no alpha.
            creator.a(if (isCenterCropEnabled) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)

            // With a subject, the callback reports the result to it.
            if (loadingSubject != null) {
                creator.a(imageView, ImageLoadCallback(loadingSubject, imageView))
            } else {
                creator.a(imageView)
            }
        }

        private fun applyTransformations(width: Int, height: Int, creator: c.j.b.J) {
            val info = imageSource
            val focusPoint = info?.getFocusPoint()
            // Default to the focus crop.
            if (focusPoint != null && scaleType == null) {
                if (!(width > 0 && height > 0)) {
                    throw IllegalArgumentException("Invalid width or height " + width + " x " + height)
                }
                creator.a(FocusCropTransform(width, height, focusPoint))
            } else {
                creator.a(width, height)
                creator.d()

                // With no scale type, this falls through to the same call as CENTER_CROP. Other
                // scale types add nothing.
                when (scaleType) {
                    ImageView.ScaleType.CENTER_CROP -> creator.a()
                    ImageView.ScaleType.FIT_CENTER -> creator.b()
                    else -> if (scaleType == null) {
                        creator.a()
                    }
                }
            }
        }

        private fun loadFromCache(imageUrl: String?, imageView: ImageView, mediaView: FLMediaView): e.b.p<View> =
                e.b.p.b(imageUrl)
                        .b(e.b.i.b_2.b())
                        .d(ValidKeyFilter.instance)
                        .a(e.b.a.b.b_2.a())
                        .c(CacheAwareImageLoader(this, imageView, mediaView))

        private fun loadImage(imageView: ImageView): e.b.p<View> {
            val imageUrl = imageUrl
            if (imageUrl == null) {
                return e.b.p.b(RuntimeException("No valid image to load"))
            }

            // Any subject left on the view tag by an earlier load is signalled before a new one
            // starts.
            val loadSubject = imageView.getTag(R.id.image_load_subscriber_tag) as e.b.f_2<out Any?>?
            loadSubject?.a()
            // The ref lets the mapper and the cleanup action share the subject that is created
            // later.
            val loadingSubjectRef = Ref.ObjectRef<e.b.f_2<*>?>()
            loadingSubjectRef.element = null
            return e.b.p.b(imageView)
                    .c(c.g.b.b.b_2.d(imageView)
                            .d(ImageViewMapper(imageView))
                    )
                    .a(ImageViewSizePredicate.instance)
                    .c(1L)
                    .c(ImageViewMapper2(this, loadingSubjectRef, imageView))
                    .b(ClearImageTagAction(loadingSubjectRef, imageView))
                    .bindTo(imageView)
        }

        private fun loadGifWithMovie(imageView: ImageView): e.b.p<View> {
            val placeholderDrawable = placeholderDrawable
            val placeholderResId = placeholderResId
            when {
                // The placeholder is set at once. Unlike setPlaceholder, there is no
                // dominant-color fallback here.
                placeholderDrawable != null -> imageView.setImageDrawable(placeholderDrawable)
                placeholderResId > 0 -> imageView.setImageResource(placeholderResId)
            }

            // Progress restarts at 0 for each GIF load.
            mediaView?.setDownloadProgress(0f)
            val progressUpdater = mediaView?.let { ProgressUpdater(it, imageView) }

            // The raw url is used, not the screen best-fit one. Callers reach this only after
            // isAnimatedGif().
            return url?.let { gifUrl ->
                val movieDrawable =
                        synchronized(movieCache) {
                            // A collected Movie yields null here and leads to a fresh download.
                            movieCache.get(gifUrl)?.get()?.let { MovieDrawable(it) }
                        }
                (if (movieDrawable != null) {
                    logger.debug("Already had drawable for url: %s", gifUrl)
                    e.b.p.b(movieDrawable)
                } else {
                    // Lookup and insertion share the lock, so overlapping requests for one url
                    // reuse a single in-flight observable.
                    synchronized(movieCache) {
                        val drawableObservable = drawableObservableCache[gifUrl] ?:
                                DownloadCache.fetchResponse(gifUrl, imageDownloadClient)
                                        .a(e.b.i.b_2.a())
                                        .d(MovieDecoder(gifUrl, progressUpdater))
                                        .b(RemoveObservableAction(gifUrl, progressUpdater))
                                        .a(e.b.a.b.b_2.a())
                                        .j()
                        logger.debug("Caching observable for url: %s, %d cached", gifUrl, drawableObservableCache.size)
                        drawableObservableCache[gifUrl] = drawableObservable
                        drawableObservable
                    }
                })
                .c(ImageLoadResultConsumer(this, gifUrl, imageView))
                .d(ImageViewMapper3(imageView))
            } ?: e.b.p.b(NullPointerException("gifUrl is null"))
        }

        private fun loadView(imageView: ImageView): e.b.p<View> =
                if (animatedGifEnabled && !disableGif && mediaView != null && isAnimatedGif()) {
                    loadGifWithMovie(imageView).bindTo(imageView)
                            .d(loadImage(imageView))
                } else {
                    loadImage(imageView)
                }

        /**
         * Clears the image when no placeholder applies, so a reused view stops showing its
         * previous drawable.
         */
        private fun setPlaceholder(imageView: ImageView) {
            val defaultImageInfo = imageSource
            when {
                placeholderDrawable != null -> imageView.setImageDrawable(placeholderDrawable!!)
                placeholderResId > 0 -> imageView.setImageResource(placeholderResId)

                (defaultImageInfo != null && defaultImageInfo.getDominantColors().isNotEmpty()) -> {
                    imageView.setImageDrawable(ColorDrawable(defaultImageInfo.getDominantColors()[0]))
                }
                else -> imageView.setImageDrawable(null)
            }
        }
    }

    /**
     * Tags the image view with itself. Only the newest updater for a view may report progress.
     */
    class ProgressUpdater(
            private var mediaView: FLMediaView?,
            private var imageView: ImageView?
    ) : Runnable {
        private var progress = 0F

        init {
            imageView?.setTag(R.id.animated_gif_loading_tag, this)
        }

        fun setProgress(progress: Float) {
            if (mediaView != null) {
                // A newer load replaces the tag. A stale updater then drops both references for
                // good and ignores later calls.
                if (imageView?.getTag(R.id.animated_gif_loading_tag) === this) {
                    this.progress = progress
                    // run() touches the view, so it is posted to the main thread. Quick updates
                    // may show only the latest progress.
                    FlipboardManager.instance.postToMainThread(this)
                } else {
                    this.mediaView = null
                    this.imageView = null
                }
            }
        }

        override fun run() {
            mediaView?.setDownloadProgress(progress)
        }
    }

    class LoggingSubscriber : ObserverAdapter<View>() {
        override fun a(e: Throwable) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun clearDownloadCache() {
        // Failures are only printed. The call never throws these to the caller.
        try {
            downloadCache.b()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}
