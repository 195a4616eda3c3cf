package app.util.events

/** An observer that ignores results and errors alike. */
open class SubscribeIgnoreErrors<T : Any> : IgnoreErrorObserver<T>()
