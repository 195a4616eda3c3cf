package app.usage

import io.reactivex.functions.Predicate

/** Passes the network changes that report a connected network (a `true` state). */
class SearchPlaceholderItem : Predicate<Any> {
    override fun test(connected: Any): Boolean = connected == true

    companion object {
        @JvmField
        val INSTANCE = SearchPlaceholderItem()
    }
}
