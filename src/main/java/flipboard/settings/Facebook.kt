package flipboard.settings

/**
 * The settings of the linked Facebook account. The account settings screen lists a service only
 * when its settings class exists.
 */
object Facebook {
    /** Whether likes are shared to Facebook as well; the user answers this once. */
    @JvmStatic
    val implicit_share_facebook: Boolean
        get() = Settings.getPrefsFor(Facebook::class.java).getBoolean("implicit_share_facebook", false)
}
