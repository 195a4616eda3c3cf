package app.ads

/** Told on the main thread once an ad impression has been logged. */
fun interface ImpressionListener {
    fun onImpressionLogged()
}
