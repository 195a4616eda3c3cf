package app.json

internal
/**
 * Collects the remaining elements into a list, then closes the iterator.
 */
inline fun<T> JsonIterator<T>.toListAndClose(): List<T> {
    val results = asSequence().toList()
    // Called only after toList() has drained every remaining element into results.
    close()
    return results
}
