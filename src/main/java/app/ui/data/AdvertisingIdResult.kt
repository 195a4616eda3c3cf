package app.ui.data

/** The outcome of an advertising id lookup: its value, or null when there is none. */
open class AdvertisingIdResult<T>(val value: T?)
