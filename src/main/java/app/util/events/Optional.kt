package app.util.events

typealias Optional<T> = flipboard.toolbox.rx.Optional<T>
