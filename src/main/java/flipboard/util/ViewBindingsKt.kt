package flipboard.util

import android.view.View
import app.ui.ActivityUtils
import app.ui.events.LifecycleBinder
import flipboard.activities.FlipboardActivity
import flipboard.activities.LifecycleFragment2

/**
 * Throws a ClassCastException when the found activity is not a FlipboardActivity.
 */
val View.activity: FlipboardActivity
    get() = ActivityUtils.findActivity(context) as FlipboardActivity

/**
 * The three overloads differ only in the lifecycle owner passed to LifecycleBinder.bind.
 */
fun <T> e.b.p<T>.bindToActivity(bindable: FlipboardActivity): e.b.p<T> = a(LifecycleBinder.bind(bindable))

fun <T> e.b.p<T>.bindToView(bindable: View): e.b.p<T> = a(LifecycleBinder.bind(bindable))
fun <T> e.b.p<T>.bindToComponent(bindable: LifecycleFragment2): e.b.p<T> = a(LifecycleBinder.bind(bindable))
