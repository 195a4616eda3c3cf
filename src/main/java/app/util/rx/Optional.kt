package app.util.rx

typealias Optional<T> = flipboard.toolbox.rx.Optional<T>
