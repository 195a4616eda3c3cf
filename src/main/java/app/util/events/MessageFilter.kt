/*
 * Lets through only events whose message appears in the given array; EventBus.eventsFor uses it.
 */
package app.util.events

import io.reactivex.functions.Predicate

internal class MessageFilter<T : EventBus.Event<*>>(private val messages: Array<out Enum<*>>) : Predicate<T> {

    override fun test(t: T): Boolean {
        return messages.contains(t.message)
    }
}
