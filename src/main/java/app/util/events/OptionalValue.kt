package app.util.events

typealias OptionalValue<T> = flipboard.toolbox.rx.Optional<T>
