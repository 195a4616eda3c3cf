package flipboard.util

import android.view.View
import app.ui.ActivityUtils
import app.ui.events.LifecycleBinder
import flipboard.activities.FlipboardActivity
import flipboard.activities.LifecycleFragment2
import flipboard.gui.FLChameleonImageView
import io.reactivex.Observable

/**
 * Throws a ClassCastException when the found activity is not a FlipboardActivity.
 */
val View.activity: FlipboardActivity
    get() = ActivityUtils.findActivity(context) as FlipboardActivity

/**
 * The same as [activity].
 */
@JvmName("activityOf")
fun View.getActivity(): FlipboardActivity = activity

@JvmName("getActivityOfView")
fun getActivity(view: View): FlipboardActivity = view.activity

/**
 * The same as [getActivity].
 */
fun findActivity(view: View): FlipboardActivity = view.activity

/**
 * The three overloads differ only in the lifecycle owner passed to LifecycleBinder.bind.
 */
fun <T> Observable<T>.bindToActivity(bindable: FlipboardActivity): Observable<T> = compose(LifecycleBinder.bind<T>(bindable))

fun <T> Observable<T>.bindToView(bindable: View): Observable<T> = compose(LifecycleBinder.bind<T>(bindable))
fun <T> Observable<T>.bindToComponent(bindable: LifecycleFragment2): Observable<T> = compose(LifecycleBinder.bind<T>(bindable))

/**
 * The same as [bindToView].
 */
fun <T> Observable<T>.bindTo(view: View): Observable<T> = bindToView(view)

/**
 * The same as [bindToActivity].
 */
fun <T> Observable<T>.bindTo(activity: FlipboardActivity): Observable<T> = bindToActivity(activity)

/**
 * Ends the stream when the view is detached; the same as [bindToView].
 */
fun <T> Observable<T>.autoDispose(view: View): Observable<T> = bindToView(view)

/**
 * Colours the button white on dark backgrounds and black otherwise, with the brand colour when
 * checked.
 */
@JvmName("applyChameleonStyleTo")
fun FLChameleonImageView.applyChameleonStyle(toDark: Boolean, isChecked: Boolean) = FlipboardUtils.applyChameleonStyle(this, toDark, isChecked)

fun applyChameleonStyle(imageView: FLChameleonImageView, toDark: Boolean, isChecked: Boolean) = FlipboardUtils.applyChameleonStyle(imageView, toDark, isChecked)

/**
 * The same as [FlipboardUtils.getTextDirection].
 */
fun getTextDirection(itemLocale: String?): Int = FlipboardUtils.getTextDirection(itemLocale)
