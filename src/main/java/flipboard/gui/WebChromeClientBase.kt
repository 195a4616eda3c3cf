package flipboard.gui

import android.webkit.WebChromeClient

/**
 * Base chrome client of the app's web views; subclasses follow the page load progress.
 */
open class WebChromeClientBase : WebChromeClient()
