package flipboard.toolbox.rx

/**
 * The result of a fetch carried through an Rx stream; [value] is null when the fetch produced
 * nothing.
 */
class Event<T>(value: T?) : app.util.events.Event<T>(value)
