package app.util.events

/**
 * A value (possibly null) delivered as one Rx event.
 */
open class Event<T>(val value: T?)
