package app.ui.events

typealias OptionalValue<T> = flipboard.toolbox.rx.Optional<T>
