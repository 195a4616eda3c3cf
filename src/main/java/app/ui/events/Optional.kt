package app.ui.events

typealias Optional<T> = flipboard.toolbox.rx.Optional<T>
