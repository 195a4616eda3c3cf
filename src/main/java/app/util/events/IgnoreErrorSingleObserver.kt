package app.util.events

/** A single observer that ignores the result and the error alike. */
open class IgnoreErrorSingleObserver<T : Any> : IgnoreErrorObserver<T>()
