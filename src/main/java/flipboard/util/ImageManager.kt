/*
 * Builds image requests through a chainable loader and runs them through Picasso, the download
 * cache or a Movie-based GIF decoder. Initialising the object installs the Picasso singleton that
 * every Loader later uses, backed by a shared memory LruCache and the OkHttp client. A caller gets
 * an IncompleteLoader, sets options, picks a source with load or image, then calls into,
 * observeInto, bitmap or a bytes method on the resulting CompleteLoader. Loads into a view go
 * through loadFromCache, the GIF route or plain Picasso. The GIF route shares movieCache and
 * drawableObservableCache across loaders under movieCache's lock.
 */
package flipboard.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Movie
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.util.ArrayMap
import android.util.Pair
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import flipboard.app.R
import app.ui.ActivityUtils
import app.ui.MapUtils
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.rx.Event
import app.ui.events.ViewTransformers
import com.jakewharton.picasso.OkHttp3Downloader
import com.jakewharton.rxbinding2.view.RxView
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target
import flipboard.gui.FLMediaView
import flipboard.gui.MovieDrawable
import flipboard.model.Image
import flipboard.model.ValidImage
import flipboard.service.FlipboardManager
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import okhttp3.Cache
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * A process-wide singleton whose init block runs on first access, so any use of the loader API
 * installs Picasso before Picasso.with is called.
 */
object ImageManager {
    /**
     * Preference flag read once per process start; clearing of the old cache is scheduled on every
     * start where it reads false.
     */
    private var oldCacheClearedKey: String = "has_cleared_old_glide_cache"

    /**
     * Memory cache handed to Picasso; shutdown empties it while the disk cache keeps its entries.
     */
    private lateinit var memoryCache: LruCache
    internal val logger: FlipLogger = FlipLogger.getLogger("gif_loading")
    /**
     * Global switch for the Movie-based GIF route; while false, GIF urls load through
     * loadFromCache or Picasso like any other image.
     */
    var animatedGifEnabled = false
    /**
     * Decoded movies by url, held weakly, so a hit counts only while the Movie is still alive;
     * guarded together with drawableObservableCache by locking this map.
     */
    val movieCache: ArrayMap<String, WeakReference<Movie>> = ArrayMap(16)
    /**
     * Shared decode observables by url, so loaders asking for the same GIF at once reuse one
     * download and decode.
     */
    val drawableObservableCache: MutableMap<String, Observable<out Drawable>> = ArrayMap()

    /**
     * Created on first use; the init block already touches it for the Picasso downloader, so
     * Picasso and every DownloadCache call here share this client.
     */
    val imageDownloadClient: OkHttpClient by lazy(ImageDownloadClientFactory)

    /**
     * Picasso holds targets weakly, so targets of loads in flight are kept here until they finish.
     */
    internal val pendingTargets: MutableSet<Target>

    /**
     * Lazily built disk cache; getCacheSizes reads its directory and clearDownloadCache evicts it,
     * and either creates it if it does not exist yet.
     */
    internal val downloadCache: Cache by lazy(ImageDiskCacheFactory)
    private val diskCacheDir: File? get() = downloadCache.directory()
    /**
     * Folder under the app's cache directory whose size getCacheSizes adds into the second total.
     */
    private var diskCacheName = "image_manager_disk_cache"

    init {
        val instance = FlipboardManager.instance
        val appContext = instance.appContext
        memoryCache = LruCache(appContext)
        // Picasso is built once with the shared memory cache and an OkHttp downloader;
        // setSingletonInstance throws if a singleton already exists, so nothing may call
        // Picasso.with before this runs.
        val builder = Picasso.Builder(appContext)
        builder.memoryCache(memoryCache)
        builder.downloader(OkHttp3Downloader(imageDownloadClient))
        Picasso.setSingletonInstance(builder.build())

        // Clearing is posted to the main thread with a 1000 ms delay rather than run inline during
        // initialisation.
        if (!instance.sharedPreferences.getBoolean(oldCacheClearedKey, false)) {
            instance.postToMainThreadDelayed(
                    1000,
                    OldCacheClearer(appContext))
        }

        pendingTargets = mutableSetOf()
    }

    @JvmStatic
    fun shutdown() {
        // Only the memory cache is emptied; the disk cache and both GIF caches are left as they
        // are.
        memoryCache.clear()
    }

    @JvmStatic
    fun getCacheSizes(): Pair<String, String>? {
        // Returns null when there is no disk cache. The second string is a sum, so it is never
        // smaller than the first.
        diskCacheDir?.let { diskCacheDir ->
            val picassoTotal = MapUtils.sizeOf(diskCacheDir)
            val picassoTotalStr = MapUtils.formatSize(picassoTotal)

            // A failure while measuring this folder counts as 0 bytes; e.g. a 10 MB disk cache and
            // a 3 MB folder give strings for 10 MB and 13 MB, and a failure gives 10 MB twice.
            val glideTotal = try {
                ActivityUtils.folderSize(File(FlipboardManager.instance.appContext.cacheDir, diskCacheName))
            } catch (e: Exception) {
                e.printStackTrace()
                0L
            }

            val glideTotalStr = MapUtils.formatSize(picassoTotal + glideTotal)
            return Pair(picassoTotalStr, glideTotalStr)
        } ?: return null
    }

    /**
     * Each call makes a fresh Loader; options set on a loader stay in its fields for every later
     * call on it.
     */
    @JvmStatic
    fun createLoader(application: Context): IncompleteLoader = Loader(application)

    /** The same as [createLoader]. */
    @JvmStatic
    fun from(context: Context): IncompleteLoader = createLoader(context)

    /** The same as [createLoader]. */
    @JvmStatic
    fun with(context: Context): IncompleteLoader = createLoader(context)

    /**
     * Stage of a request after a source is chosen, the only stage that can deliver results;
     * options re-declared here return CompleteLoader so a chain keeps this type.
     */
    interface CompleteLoader : IncompleteLoader {
        // In Loader, a width or height of 0 or less throws at once, before any subscription, while
        // a missing url only produces an error event.
        fun bitmap(width: Int, height: Int): Observable<Bitmap>

        // In Loader this switches the loader itself to fit-center scaling, a lasting change, and
        // requests Int.MAX_VALUE by Int.MAX_VALUE.
        fun bitmap(): Observable<Bitmap>

        /** The same as [bitmap]. */
        fun asBitmap(): Observable<Bitmap> = bitmap()

        // In Loader the route depends on the media view, network state, the memory-cache skip and
        // GIF settings; errors of the observable routes are only printed.
        fun into(view: ImageView)

        // Records the media view on the loader, which enables its priority, progress, GIF and
        // loadFromCache handling, then loads into its image view.
        fun into(view: FLMediaView)

        /** The same as [into]. */
        fun intoMediaView(view: FLMediaView) = into(view)

        // Like observeInto for an ImageView, but first records the media view, which sets its
        // content size and enables the loadFromCache route.
        fun observeInto(view: FLMediaView): Observable<View>

        /**
         * Loads into the view once subscribed and emits the view when the image is shown.
         */
        fun observeInto(view: ImageView): Observable<View>

        // Loader returns null rather than an error observable when no url fits the screen size.
        fun bytes(): Observable<Event<Pair<ByteArray, String>>>?

        fun isInCache(width: Int, height: Int): Boolean

        /** The same as [isInCache]. */
        fun isCached(width: Int, height: Int): Boolean = isInCache(width, height)

        // Loader uses the url fitting the screen size and returns null when there is none.
        fun getCachedBytes(): Pair<ByteArray, MediaType>?

        /** The same as [getCachedBytes]. */
        fun getBytesAndMediaType(): Pair<ByteArray, MediaType>? = getCachedBytes()

        // Loader errors with NullPointerException when no url fits the screen size.
        fun getBodyObservable(): Observable<ResponseBody>

        // In Loader, true when the source is not marked still and the url's extension is gif;
        // without a source the still check passes, so a plain gif url from load counts.
        fun isAnimatedGif(): Boolean

        /** Whether there is an image to load: a url or an image with one. */
        fun isValid(): Boolean

        // Has no effect besides returning the loader.
        override fun crossFade(): CompleteLoader = this
        // Sets the scale type read by applyTransformations; any scale type also turns off the
        // focus-point crop.
        fun scaleCenterCrop(): CompleteLoader
        override fun scaleFitCenter(): CompleteLoader

        /** The same as [scaleFitCenter]. */
        fun fit(): CompleteLoader = scaleFitCenter()

        // In Loader this flag only steers into and observeInto away from loadFromCache; Picasso's
        // memory cache is skipped by disableCache instead.
        fun skipMemoryCache(): CompleteLoader

        /**
         * Loads even where only cached images would be shown, e.g. after the user taps a media
         * view that waits for an on-demand load.
         */
        fun forceLoad(): CompleteLoader = skipMemoryCache()

        /** Keeps the options set so far; the loader's defaults apply to the rest. */
        fun applyDefaults(): CompleteLoader = this

        /**
         * Shows the colour resource while the image loads.
         */
        fun withColor(colorResId: Int): CompleteLoader

        /**
         * Shows the image in grey, as sources that can still be added are shown.
         */
        fun applyAddableStyle(): CompleteLoader

        // In Loader this only sets the flag that keeps ARGB_8888; the crop itself comes from
        // scaleType or the default in applyTransformations.
        override fun centerCrop(): CompleteLoader
        // In Loader, loadPicasso then adds CircleCropTransformation and keeps ARGB_8888.
        override fun circleCrop(): CompleteLoader
        override fun circle(): CompleteLoader = circleCrop()
        override fun asCircle(): CompleteLoader = circleCrop()
        override fun asAvatar(): CompleteLoader = circleCrop()
        override fun highlight(): CompleteLoader = showDefaultBackground()
        // Marks the size as set, so loadPicasso adds SizeTransformation with these values.
        override fun size(width: Int, height: Int): CompleteLoader
        override fun start(): CompleteLoader
        override fun placeholder(resId: Int): CompleteLoader
        override fun placeholder(drawable: Drawable): CompleteLoader
        override fun showDefaultBackground(): CompleteLoader
    }

    /**
     * First stage of a request: options can be set, but a source must be chosen with load or image
     * before results are asked for; Loader implements both stages and returns itself from each
     * call.
     */
    interface IncompleteLoader {
        /**
         * In Loader, a url set here is used only while no image source yields one.
         */
        fun load(url: String?): CompleteLoader
        /** The same as [image]. */
        fun load(image: Image?): CompleteLoader = image(image)
        /** The same as [image]. */
        fun load(image: ValidImage?): CompleteLoader = image(image)
        /**
         * In Loader, read only by loadPicasso, which then skips Picasso's memory cache.
         */
        fun disableCache(): IncompleteLoader
        /**
         * Keeps this loader off the Movie-based GIF route, so GIF urls load as still images.
         */
        fun disableGif(): IncompleteLoader
        fun size(width: Int, height: Int): IncompleteLoader
        /** The same as [size]. */
        fun resize(width: Int, height: Int): IncompleteLoader = size(width, height)
        fun centerCrop(): IncompleteLoader

        /**
         * Crops the image to a circle, e.g. for avatars.
         */
        fun circleCrop(): IncompleteLoader
        /** The same as [circleCrop]. */
        fun circle(): IncompleteLoader = circleCrop()
        /** The same as [circleCrop]. */
        fun asCircle(): IncompleteLoader = circleCrop()
        /** Avatars are shown as circles. */
        fun asAvatar(): IncompleteLoader = circleCrop()

        /**
         * Highlighted images show the default background behind the image.
         */
        fun highlight(): IncompleteLoader = showDefaultBackground()

        /**
         * Selects FIT_CENTER, which applyTransformations maps to Picasso's centerInside.
         */
        fun scaleFitCenter(): IncompleteLoader
        fun showDefaultBackground(): IncompleteLoader

        /** The image replaces the placeholder when it is loaded. */
        fun crossFade(): IncompleteLoader = this
        /**
         * In Loader a null image clears any earlier source, so the url from load applies again.
         */
        fun image(image: Image?): CompleteLoader
        fun image(image: ValidImage?): CompleteLoader
        /** The same as [image]. */
        fun withImage(image: Image?): CompleteLoader = image(image)
        /** The same as [image] or, for a url, [load]. */
        fun loadImage(image: Image?): CompleteLoader = image(image)
        fun loadImage(image: ValidImage?): CompleteLoader = image(image)
        fun loadImage(url: String?): CompleteLoader = load(url)
        /**
         * In Loader this marks the size as set with width 0 and height -1.
         */
        fun start(): IncompleteLoader

        /**
         * The loader itself; each of these names starts building a request on it.
         */
        fun request(): IncompleteLoader = this
        fun newRequest(): IncompleteLoader = this
        fun prepare(): IncompleteLoader = this
        fun builder(): IncompleteLoader = this
        fun picasso(): IncompleteLoader = this

        /**
         * Placeholders are chosen in order: drawable, then this resource if above 0, then the
         * source's first dominant colour.
         */
        fun placeholder(resId: Int): IncompleteLoader
        fun placeholder(drawable: Drawable): IncompleteLoader

        /**
         * Loads the bitmap at the given size; the source must have been set with load or image.
         */
        fun observeBitmap(width: Int, height: Int): Observable<Bitmap>
    }

    /**
     * Holds one request's options and source and runs it; every setter mutates this instance and
     * returns it, so copies of a chain share state.
     */
    internal class Loader(val context: Context) : CompleteLoader {
        var mediaView: FLMediaView? = null
            private set

        var isSizeSet: Boolean = false
            private set

        var width: Int = 0
            private set

        /**
         * Defaults 0 by -1 are stored again by start(), which also sets isSizeSet.
         */
        var height: Int = -1
            private set

        private var placeholderResId: Int = 0
        private var placeholderDrawable: Drawable? = null
        private var showDefaultBackgroundFlag: Boolean = false
        private var scaleType: ImageView.ScaleType? = null
        /**
         * Read only where imageSource is null or yields no url, so a source always wins over
         * load(url).
         */
        private var urlOverride: String? = null
        private var imageSource: ImageInfoBase? = null

        private var cacheEnabled: Boolean = true

        var isCenterCropEnabled: Boolean = false
            private set

        var isCircleCropEnabled: Boolean = false
            private set

        /**
         * Circles and center-cropped images keep an alpha channel.
         */
        internal val hasAlpha: Boolean
            get() = isCenterCropEnabled || isCircleCropEnabled

        private var disableGif: Boolean = false
        private var skipMemoryCache: Boolean = false

        /**
         * The source's own url, used for GIF detection and GIF downloads; imageUrl instead asks
         * for one fitted to the screen.
         */
        internal val url: String?
            get() = imageSource?.getUrl() ?: urlOverride

        override fun getCachedBytes(): Pair<ByteArray, MediaType>? =
                imageUrl?.let { imageUrl -> DownloadCache.fetchBytesWith(imageUrl, imageDownloadClient) }

        override fun getBodyObservable(): Observable<ResponseBody> =
                imageUrl?.let { imageUrl -> DownloadCache.fetchResponse(imageUrl, imageDownloadClient) }
                        ?: Observable.error(NullPointerException("url is null"))

        /**
         * For example a source not marked still whose url ends in .gif passes; disableGif and
         * animatedGifEnabled are checked by the callers, not here.
         */
        override fun isAnimatedGif(): Boolean = !(imageSource?.isStill() ?: false) && gifUrl != null

        override fun isValid(): Boolean = url != null

        /**
         * Attached media views load at HIGH, detached ones at LOW, and loads without a media view
         * at NORMAL.
         */
        internal val priority: Picasso.Priority
            get() = mediaView?.let { mediaView ->
                if (mediaView.isAttached())
                    Picasso.Priority.HIGH
                else
                    Picasso.Priority.LOW
            } ?: Picasso.Priority.NORMAL

        private val gifUrl: String?
            get() = if (MimeTypeMap.getFileExtensionFromUrl(url) == "gif") url else null

        /**
         * Url fitted to the screen size, used for bytes, bitmaps and view routing; loadPicasso
         * asks for one fitted to the view's own size instead.
         */
        private val imageUrl: String?
            get() = imageSource?.getBestFitUrl(ActivityUtils.screenWidth(), ActivityUtils.screenHeight()) ?: urlOverride

        override fun centerCrop(): Loader {
            isCenterCropEnabled = true
            return this
        }

        override fun circleCrop(): Loader {
            isCircleCropEnabled = true
            return this
        }

        private var grayscale: Boolean = false

        /**
         * The colour becomes the placeholder drawable, which takes precedence over a resource
         * placeholder in every placeholder choice.
         */
        override fun withColor(colorResId: Int): CompleteLoader = placeholder(ColorDrawable(ContextCompat.getColor(context, colorResId)))

        /**
         * Read only by loadPicasso, which then adds GrayscaleTransformation.
         */
        override fun applyAddableStyle(): CompleteLoader {
            grayscale = true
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

        /**
         * Marks the size as set with 0 by -1, so loadPicasso adds SizeTransformation(0, -1).
         */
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

        /**
         * Any call marks the size as set, even with the default values.
         */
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

        /**
         * Asks the source for the url that best fits the given size, falling back to the url from
         * load.
         */
        private fun getUrlForSize(width: Int, height: Int): String? = imageSource?.getBestFitUrl(width, height) ?: urlOverride

        override fun isInCache(width: Int, height: Int): Boolean {
            val url: String? = getUrlForSize(width, height)
            return if (url != null) {
                DownloadCache.checkUrlExists(url, imageDownloadClient)
            } else {
                false
            }
        }

        override fun bytes(): Observable<Event<Pair<ByteArray, String>>>? {
            val imageUrl = imageUrl
            return if (imageUrl == null) {
                val exception: RuntimeException = RuntimeException("No valid image to load")
                null
            } else {
                DownloadCache.loadBytes(imageUrl, imageDownloadClient)
            }
        }

        override fun bitmap(): Observable<Bitmap> = scaleFitCenter().bitmap(Int.MAX_VALUE, Int.MAX_VALUE)

        override fun observeBitmap(width: Int, height: Int): Observable<Bitmap> = bitmap(width, height)

        override fun bitmap(width: Int, height: Int): Observable<Bitmap> {
            // Sizes of 0 or less throw at call time rather than arrive as an error event.
            if (width <= 0 || height <= 0) {
                FlipLogger.MAIN.error("Width and height are %sx%s", width, height)
                throw IllegalArgumentException("Width and height must be > 0")
            } else {
                val imageUrl = imageUrl
                if (imageUrl != null) {
                    // The subscriber is created per subscription and subscribed on the main
                    // thread.
                    return Observable.create(BitmapLoadSubscriber<Any>(this, imageUrl, width, height))
                            .subscribeOn(AndroidSchedulers.mainThread())
                } else {
                    // A missing url is printed, reported to CrashReporter and delivered as an
                    // error event.
                    val error = RuntimeException("No valid image to load")
                    error.printStackTrace()
                    CrashReporter.reportCrash(error, null)
                    return Observable.error(error)
                }
            }
        }

        override fun into(view: FLMediaView) {
            this.mediaView = view
            into(view.getOrCreateImageView())
        }

        override fun observeInto(view: FLMediaView): Observable<View> {
            this.mediaView = view
            return observeView(view.getOrCreateImageView())
        }

        override fun observeInto(view: ImageView): Observable<View> = observeView(view)

        private fun observeView(imageView: ImageView): Observable<View> {
            val mediaView = mediaView
            val info = imageSource
            // The media view learns the source's dimensions before any load starts.
            if (info != null && mediaView != null) {
                mediaView.setContentSize(info.getWidth(), info.getHeight())
            }
            val imageUrl = imageUrl
            // A null or blank url shows the placeholder at once and emits the view, so subscribers
            // finish without a load.
            return if (imageUrl.isNullOrBlank()) {
                setPlaceholder(imageView)
                Observable.just(imageView as View)
            } else if (mediaView != null && !skipMemoryCache && FlipboardManager.instance.networkManager2.isConnected()) {
                loadFromCache(imageUrl, imageView, mediaView)
            } else {
                // Without a media view, with the memory-cache skip or while offline, the GIF or
                // plain route runs and waits for the view's size.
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
                // First match wins. Unlike observeView, a blank but non-null url still takes this
                // loadFromCache route.
                url != null && mediaView != null && !skipMemoryCache && FlipboardManager.instance.networkManager2.isConnected() -> loadFromCache(url, view, mediaView).subscribe(LoggingSubscriber())
                animatedGifEnabled && !disableGif && mediaView != null && isAnimatedGif() -> loadGifWithMovie(view).bindTo(view).onErrorResumeNext(loadImage(view)).subscribe(LoggingSubscriber())
                // Picasso needs the view's size to pick a url and resize, so it runs now only for
                // a laid-out view; otherwise the first layout change with both sides above 0 goes
                // to ImageLoadRetryConsumer, once.
                view.width > 0 && view.height > 0 -> loadPicasso(view)
                else -> RxView.layoutChangeEvents(view)
                        .filter { view.width > 0 && view.height > 0 }
                        .take(1)
                        .doOnNext(ImageLoadRetryConsumer<Any>(this, view))
                        .compose(ViewTransformers.bindToView(view))
                        .subscribe()
            }
        }

        /**
         * Loads the url fitting the view's current size; with loadingSubject, ImageLoadCallback
         * receives the outcome, otherwise Picasso only sets the image.
         */
        internal fun loadPicasso(imageView: ImageView, loadingSubject: Emitter<View>? = null) {
            val imageInfo = imageSource
            val creator = Picasso.with(context).load(getUrlForSize(imageView.width, imageView.height))

            creator.priority(priority)
            applyTransformations(imageView.width, imageView.height, creator)
            // Placeholder order: drawable, resource id above 0, then the source's first dominant
            // colour; otherwise no placeholder is set.
            when {
                placeholderDrawable != null -> creator.placeholder(placeholderDrawable!!)
                placeholderResId > 0 -> creator.placeholder(placeholderResId)
                imageInfo != null -> {
                    val colors = imageInfo.getDominantColors()
                    if (colors.isNotEmpty()) {
                        creator.placeholder(ColorDrawable(colors[0]))
                    }
                }
            }
            if (!cacheEnabled) {
                creator.skipMemoryCache()
            }

            // Custom transformations run in the order added, after the focus crop or resize set by
            // applyTransformations.
            if (isSizeSet) creator.transform(SizeTransformation(width, height))
            if (isCircleCropEnabled) creator.transform(CircleCropTransformation)
            if (grayscale) creator.transform(GrayscaleTransformation)

            // Only loads that need alpha keep ARGB_8888. RGB_565 halves memory: a 1000x1000 bitmap
            // takes 2 MB instead of 4 MB, and it has no alpha.
            creator.config(if (hasAlpha) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)

            if (loadingSubject != null) {
                creator.into(imageView, ImageLoadCallback(loadingSubject, imageView))
            } else {
                creator.into(imageView)
            }
        }

        /**
         * Chooses between the focus crop and a plain resize for the given target size.
         */
        internal fun applyTransformations(width: Int, height: Int, creator: RequestCreator) {
            val info = imageSource
            val focusPoint = info?.getFocusPoint()
            // Default to the focus crop.
            if (focusPoint != null && scaleType == null) {
                // The focus crop needs a real target size, so e.g. 300 x 0 throws.
                if (!(width > 0 && height > 0)) {
                    throw IllegalArgumentException("Invalid width or height " + width + " x " + height)
                }
                creator.transform(FocusCropTransform(width, height, focusPoint))
            } else {
                // onlyScaleDown keeps Picasso from enlarging: a 200x200 source for a 400x400
                // target stays 200x200.
                creator.resize(width, height)
                creator.onlyScaleDown()

                // An explicit CENTER_CROP and the absence of a scale type both center-crop;
                // FIT_CENTER maps to centerInside.
                when (scaleType) {
                    ImageView.ScaleType.CENTER_CROP -> creator.centerCrop()
                    ImageView.ScaleType.FIT_CENTER -> creator.centerInside()
                    else -> if (scaleType == null) {
                        creator.centerCrop()
                    }
                }
            }
        }

        /**
         * The url goes through ValidKeyFilter on an io thread, then back to the main thread before
         * CacheAwareImageLoader gets the views.
         */
        private fun loadFromCache(imageUrl: String, imageView: ImageView, mediaView: FLMediaView): Observable<View> =
                Observable.just(imageUrl)
                        .subscribeOn(Schedulers.io())
                        .map(ValidKeyFilter)
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(CacheAwareImageLoader(this, imageView, mediaView))

        /**
         * Completes the emitter of an earlier load stored on the view, then loads once the view
         * passes ImageViewSizePredicate, either now or after a layout change.
         */
        private fun loadImage(imageView: ImageView): Observable<View> {
            val imageUrl = imageUrl
            if (imageUrl == null) {
                return Observable.error(RuntimeException("No valid image to load"))
            }

            val loadSubject = imageView.getTag(R.id.image_load_subscriber_tag) as Emitter<*>?
            loadSubject?.onComplete()
            // One mutable holder shared by ImageViewMapper2 and ClearImageTagAction, so both see
            // the same emitter.
            val loadingSubjectRef = Ref.ObjectRef<Emitter<View>?>()
            loadingSubjectRef.element = null
            // The view is emitted first, so a laid-out view loads without waiting for a layout
            // change; take(1) allows only one load.
            return Observable.just(imageView)
                    .concatWith(RxView.layoutChanges(imageView)
                            .map(ImageViewMapper<Any, Any>(imageView))
                    )
                    .filter(ImageViewSizePredicate.INSTANCE)
                    .take(1L)
                    .flatMap(ImageViewMapper2(this, loadingSubjectRef, imageView))
                    .doFinally(ClearImageTagAction(loadingSubjectRef, imageView))
                    .bindTo(imageView)
        }

        /**
         * Shows a placeholder, then serves a cached Movie or joins or starts a shared download and
         * decode for the url.
         */
        private fun loadGifWithMovie(imageView: ImageView): Observable<View> {
            val placeholderDrawable = placeholderDrawable
            val placeholderResId = placeholderResId
            // Unlike loadPicasso, no dominant-colour placeholder is used here.
            when {
                placeholderDrawable != null -> imageView.setImageDrawable(placeholderDrawable)
                placeholderResId > 0 -> imageView.setImageResource(placeholderResId)
            }

            // Progress restarts at 0; the new updater tags the image view, so an older updater for
            // the same view stops reporting.
            mediaView?.setDownloadProgress(0f)
            val progressUpdater = mediaView?.let { ProgressUpdater(it, imageView) }

            // Uses url, not the screen-fitted imageUrl, so the source's own GIF file is fetched.
            return url?.let { gifUrl ->
                val movieDrawable =
                        synchronized(movieCache) {
                            // A live cached Movie gets a new MovieDrawable per call; a collected
                            // one counts as a miss.
                            movieCache.get(gifUrl)?.get()?.let { MovieDrawable(it) }
                        }
                (if (movieDrawable != null) {
                    logger.debug("Already had drawable for url: %s", gifUrl)
                    Observable.just(movieDrawable)
                } else {
                    // Lookup and insertion share one lock, so two loaders missing the same url end
                    // up with the same observable.
                    synchronized(movieCache) {
                        // share() gives all subscribers one download and decode; decoding runs on
                        // the computation pool and results arrive on the main thread.
                        val drawableObservable = drawableObservableCache[gifUrl] ?:
                                DownloadCache.fetchResponse(gifUrl, imageDownloadClient)
                                        .observeOn(Schedulers.computation())
                                        .map(MovieDecoder(gifUrl, progressUpdater))
                                        .doFinally(RemoveObservableAction(gifUrl, progressUpdater))
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .share()
                        logger.debug("Caching observable for url: %s, %d cached", gifUrl, drawableObservableCache.size)
                        // Stored even on a hit, which leaves the map unchanged.
                        drawableObservableCache[gifUrl] = drawableObservable
                        drawableObservable
                    }
                })
                .doOnNext(ImageLoadResultConsumer<Any>(this, gifUrl, imageView))
                .map(ImageViewMapper3<Any, Any>(imageView))
            } ?: Observable.error(NullPointerException("gifUrl is null"))
        }

        /**
         * The Movie route needs the global switch, no disableGif, a media view and a GIF url; on
         * failure the load falls back to loadImage.
         */
        internal fun loadView(imageView: ImageView): Observable<View> =
                if (animatedGifEnabled && !disableGif && mediaView != null && isAnimatedGif()) {
                    loadGifWithMovie(imageView).bindTo(imageView)
                            .onErrorResumeNext(loadImage(imageView))
                } else {
                    loadImage(imageView)
                }

        /**
         * Same order as loadPicasso's placeholder, but with nothing available the image is
         * cleared.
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
     * Reports GIF download progress from any thread by posting itself to the main thread, where
     * run updates the media view.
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
                // Once another load has tagged the view, this updater drops both references and
                // ignores all later calls.
                if (imageView?.getTag(R.id.animated_gif_loading_tag) === this) {
                    this.progress = progress
                    // Each post reads the field when it runs, so several posts may show the same,
                    // latest value.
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

    /**
     * Overrides only onError, printing the error.
     */
    class LoggingSubscriber : ObserverAdapter<View>() {
        override fun onError(e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Evicts every entry of the disk cache; I/O and interruption failures are printed, not thrown.
     */
    @JvmStatic
    fun clearDownloadCache() {
        try {
            downloadCache.evictAll()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}
