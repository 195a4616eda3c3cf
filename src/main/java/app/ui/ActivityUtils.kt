package app.ui

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.graphics.ColorUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import java.io.File

/**
 * Screen, unit, keyboard, intent and threading helpers shared by the activities and views.
 * Screen sizes come from the system display metrics.
 */
object ActivityUtils {

    /** False until the screen size is first read; the application resets it at start. */
    @JvmField
    var initialized = false

    private var userAgentPair: Pair<String, String>? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    val displayMetrics: DisplayMetrics
        get() = Resources.getSystem().displayMetrics

    /** The screen size is read each time, as it changes with the orientation. */
    @JvmStatic
    fun getScreenWidth(): Int {
        initialized = true
        return displayMetrics.widthPixels
    }

    @JvmStatic
    fun getScreenHeight(): Int {
        initialized = true
        return displayMetrics.heightPixels
    }

    @JvmStatic
    fun screenWidth(): Int = getScreenWidth()

    @JvmStatic
    fun screenHeight(): Int = getScreenHeight()

    @JvmStatic
    fun getWidth(): Int = getScreenWidth()

    @JvmStatic
    fun getHeight(): Int = getScreenHeight()

    /** The width of the activity's window, which differs from the screen in split screen. */
    @JvmStatic
    fun getDisplayWidth(activity: Activity): Int {
        val size = Point()
        activity.windowManager.defaultDisplay.getSize(size)
        return size.x
    }

    @JvmStatic
    fun getOrientation(activity: Activity): Int = activity.requestedOrientation

    /** A cover keeps a 16:9 shape across the screen width. */
    @JvmStatic
    fun computeCoverHeight(): Int = getScreenWidth() * 9 / 16

    /** How far a bottom sheet rises when peeking: two thirds of the screen height. */
    @JvmStatic
    fun peekSheetTranslation(): Float = getScreenHeight() * 2f / 3f

    @JvmStatic
    fun dpToPx(dp: Float): Int = dpToPxFloat(dp, null).toInt()

    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Int = dpToPxFloat(dp, context).toInt()

    @JvmStatic
    fun dpToPx(dp: Float, context: Context?): Int = dpToPxFloat(dp, context).toInt()

    @JvmStatic
    fun dpToPxFloat(dp: Float, context: Context?): Float {
        val metrics = context?.resources?.displayMetrics ?: displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
    }

    /** Converts dp to px, but no more than [maxPx]. */
    @JvmStatic
    fun dpToPxWithin(dp: Float, maxPx: Int): Int = Math.min(dpToPx(dp), maxPx)

    @JvmStatic
    fun pxToDp(px: Int, context: Context): Int = Math.round(px / context.resources.displayMetrics.density)

    /** Pixels of the screen to density-independent units, as web content measures them. */
    @JvmStatic
    fun convertUnits(px: Int, context: Context): Int = pxToDp(px, context)

    /** The scale at which an image of this size fits the screen whole. */
    @JvmStatic
    fun fitScale(width: Int, height: Int): Float {
        if (width <= 0 || height <= 0) {
            return 1f
        }
        return Math.min(getScreenWidth().toFloat() / width, getScreenHeight().toFloat() / height)
    }

    @JvmStatic
    fun scaledPx(px: Float): Int = Math.round(px)

    @JvmStatic
    fun scaledPxWithin(px: Float, maxPx: Int): Int = Math.min(scaledPx(px), maxPx)

    /** Draws [foreground] (usually translucent) over [background]. */
    @JvmStatic
    fun blendColors(foreground: Int, background: Int): Int = ColorUtils.compositeColors(foreground, background)

    @JvmStatic
    fun interpolateColor(from: Int, to: Int, fraction: Float): Int = ArgbEvaluator().evaluate(fraction, from, to) as Int

    @JvmStatic
    fun applyFontDefaults(context: Context, paint: Paint) {
        paint.isAntiAlias = true
        paint.isSubpixelText = true
        paint.isLinearText = context.resources.displayMetrics.density < 2f
    }

    @JvmStatic
    fun configurePaint(context: Context, paint: Paint) = applyFontDefaults(context, paint)

    @JvmStatic
    fun addPrefix(prefix: String, text: String?): String = prefix + (text ?: "")

    /** Sets the text, and hides the view when there is none. */
    @JvmStatic
    fun setText(textView: TextView, text: CharSequence?) {
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    @JvmStatic
    fun findActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) {
                return c
            }
            c = c.baseContext
        }
        return null
    }

    @JvmStatic
    fun getActivity(context: Context?): Activity? = findActivity(context)

    @JvmStatic
    fun <T> findAncestorOfType(view: View, type: Class<T>): T? {
        var parent = view.parent
        while (parent != null) {
            if (type.isInstance(parent)) {
                return type.cast(parent)
            }
            parent = parent.parent
        }
        return null
    }

    /** Whether the view and its parents are visible and part of it is inside the screen. */
    @JvmStatic
    fun isShownOnScreen(view: View): Boolean = view.isShown && view.getGlobalVisibleRect(Rect())

    /** A view shaking sideways, to mark invalid input. */
    @JvmStatic
    fun createErrorAnimator(view: View): Animator {
        val offset = dpToPx(8f, view.context).toFloat()
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, offset, -offset, offset, -offset, 0f).setDuration(400)
    }

    /**
     * Slides [newView] in over [oldView] (from the right when [forward], from the left otherwise)
     * while the old view slides out.
     */
    @JvmStatic
    fun animateTransition(oldView: View, newView: View, forward: Boolean) {
        val width = (if (newView.width > 0) newView.width else getScreenWidth()).toFloat()
        val direction = if (forward) 1 else -1
        newView.translationX = direction * width
        newView.animate().translationX(0f).setDuration(300).start()
        oldView.animate().translationX(-direction * width).setDuration(300).withEndAction { oldView.translationX = 0f }.start()
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        if (activity == null) {
            return
        }
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideSoftKeyboard(activity: Activity?) = hideKeyboard(activity)

    @JvmStatic
    fun openKeyboard(context: Context, view: View, flags: Int) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, flags)
    }

    @JvmStatic
    fun showKeyboard(activity: Activity, view: View, flags: Int) = openKeyboard(activity, view, flags)

    private const val IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

    @JvmStatic
    fun enterImmersiveMode(activity: Activity) {
        activity.window.decorView.systemUiVisibility = IMMERSIVE_FLAGS
    }

    @JvmStatic
    fun exitImmersiveMode(activity: Activity) {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    @JvmStatic
    fun hideSystemUi(activity: Activity) = enterImmersiveMode(activity)

    @JvmStatic
    fun showSystemUi(activity: Activity) = exitImmersiveMode(activity)

    @JvmStatic
    fun copyToClipboard(context: Context?, text: CharSequence?) {
        if (context == null || text == null) {
            return
        }
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.primaryClip = ClipData.newPlainText(text, text)
    }

    @JvmStatic
    fun canHandleIntent(context: Context, intent: Intent): Boolean =
            context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()

    @JvmStatic
    fun canResolve(context: Context, intent: Intent): Boolean = canHandleIntent(context, intent)

    /**
     * An intent that opens [url] in another app, leaving out this app and the [blacklist]ed
     * packages: null when no app is left, that app's intent when one is, else a chooser titled
     * [chooserTitle].
     */
    @JvmStatic
    fun buildViewIntent(context: Context, url: String, chooserTitle: String, blacklist: Collection<String>?): Intent? {
        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val targets = context.packageManager.queryIntentActivities(viewIntent, 0)
                .map { it.activityInfo.packageName }
                .distinct()
                .filter { it != context.packageName && (blacklist == null || it !in blacklist) }
                .map { Intent(viewIntent).setPackage(it) }
        if (targets.isEmpty()) {
            return null
        }
        if (targets.size == 1) {
            return targets[0]
        }
        val chooser = Intent.createChooser(targets[0], chooserTitle)
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.subList(1, targets.size).toTypedArray())
        return chooser
    }

    @JvmStatic
    fun openUri(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w("ActivityUtils", "no activity to open $uri")
        }
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivity.activeNetworkInfo?.isConnected == true
    }

    /** Whether the app came preloaded on the device image rather than installed by the user. */
    @JvmStatic
    fun isBundleInstalled(context: Context): Boolean =
            context.applicationInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0

    /** Whether this is the main thread; otherwise [message] is logged as a warning. */
    @JvmStatic
    fun isMainThread(message: String?): Boolean {
        val main = Looper.myLooper() == Looper.getMainLooper()
        if (!main) {
            Log.w("ActivityUtils", "not on the main thread: $message")
        }
        return main
    }

    @JvmStatic
    fun postOnMainThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    /** Runs now when already on the main thread, otherwise posts to it. */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    @JvmStatic
    fun evaluateJavascript(webView: WebView, script: String) {
        runOnMainThread(Runnable { webView.evaluateJavascript(script, null) })
    }

    @JvmStatic
    fun executeJavascript(webView: WebView, script: String) = evaluateJavascript(webView, script)

    /** A new, empty file [name] in the cache folder [folder]; null when it cannot be made. */
    @JvmStatic
    fun createFile(context: Context, folder: String, name: String): File? {
        val dir = File(context.cacheDir, folder)
        if (!dir.isDirectory && !dir.mkdirs()) {
            return null
        }
        val file = File(dir, name)
        return try {
            if (file.exists() || file.createNewFile()) file else null
        } catch (e: java.io.IOException) {
            null
        }
    }

    /** The total size in bytes of the files under [folder]. */
    @JvmStatic
    fun folderSize(folder: File): Long {
        val files = folder.listFiles() ?: return if (folder.isFile) folder.length() else 0L
        return files.sumByLong { if (it.isDirectory) folderSize(it) else it.length() }
    }

    private inline fun <T> Array<T>.sumByLong(selector: (T) -> Long): Long {
        var sum = 0L
        for (element in this) {
            sum += selector(element)
        }
        return sum
    }

    /**
     * The app's user agent (label/version, Android release and device model) paired with the
     * system web view's user agent.
     */
    @JvmStatic
    fun getUserAgentPair(context: Context): Pair<String, String> {
        userAgentPair?.let { return it }
        val appContext = context.applicationContext
        val label = appContext.applicationInfo.loadLabel(appContext.packageManager).toString().replace(' ', '_')
        val version = try {
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "0"
        }
        val appAgent = "$label/$version (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
        val webAgent = try {
            WebSettings.getDefaultUserAgent(appContext)
        } catch (e: RuntimeException) {
            System.getProperty("http.agent") ?: appAgent
        }
        val pair = Pair(appAgent, webAgent)
        userAgentPair = pair
        return pair
    }

    @JvmStatic
    fun getUserAgentInfo(context: Context): Pair<String, String> = getUserAgentPair(context)
}
