package flipboard.settings

/**
 * The settings of the linked Facebook account. The account settings screen lists a service only
 * when its settings class exists, and shows each public field of an instance as one setting; the
 * values are kept in [Settings.getPrefsFor] under the field's name.
 */
class Facebook {
    /** Whether likes are shared to Facebook as well; the user answers this once. */
    @JvmField
    var implicit_share_facebook: Boolean = false

    companion object {
        /** The stored answer (false until the user gives one). */
        @JvmStatic
        val implicit_share_facebook: Boolean
            get() = Settings.getPrefsFor(Facebook::class.java).getBoolean("implicit_share_facebook", false)
    }
}
