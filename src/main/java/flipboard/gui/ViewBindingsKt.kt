package flipboard.gui

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.support.annotation.IdRes
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The receiver is the view id. The Nothing return type means a call always throws and never
 * returns.
 */
fun Int.throwViewNotFound(property: KProperty<*>): Nothing = reportMissingView(this, property)

/**
 * Throws an [IllegalStateException] indicating that a view with [id] being bound to property [property] is not found.
 */
private fun reportMissingView(@IdRes id: Int, property: KProperty<*>): Nothing =
        throw IllegalStateException("View ID $id for \'${property.name}\' not found.")

/**
 * Lazily loads the value for [id] on first access.
 */
fun View.bindViewResIdLazy(id: Int): Lazy<Int> = lazy(ViewResIdLazyInit(this, id))

/**
 * Lazily loads the value for [id] on first access.
 */
fun View.bindViewValueLazy(id: Int): Lazy<Int> = lazy(ViewValueLazyInit(this, id))

/**
 * Lazily loads the string for [id] on first access.
 */
fun View.bindViewStringLazy(id: Int): Lazy<String> = lazy(ViewStringLazyInit(this, id))

/**
 * Lazily loads the string for [id] on first access.
 */
fun Context.bindContextStringLazy(id: Int): Lazy<String> = lazy(ContextStringLazyInit(this, id))

/**
 * Bind a view property to a lazy property so it is only loaded on first access.
 */
@Suppress("UNCHECKED_CAST")
fun <V : View> View.bindViewProperty(@IdRes id: Int): ReadOnlyProperty<View, V> =
        bindViewPropertyLazy<View, V>(id, viewFinder()) as ReadOnlyProperty<View, V>

/**
 * Same as bindViewProperty, but ids are resolved through the activity.
 */
@Suppress("UNCHECKED_CAST")
fun <V : View> Activity.bindActivityView(@IdRes id: Int): ReadOnlyProperty<Activity, V> =
        bindViewPropertyLazy<Activity, V>(id, activityFinder()) as ReadOnlyProperty<Activity, V>

/**
 * Lazily loads the value for [id] on first access.
 */
fun Context.bindContextResId(id: Int): Lazy<Int>
        = lazy(ContextResIdInit(this, id))

/**
 * Lazily loads the value for [id] on first access.
 */
fun Context.bindContextIntLazy(id: Int): Lazy<Int>
        = lazy(ContextIntLazyInit(this, id))

/**
 * Lazily loads the value for [id] on first access.
 */
fun Context.bindContextValueLazy(id: Int): Lazy<Int>
        = lazy(ContextValueLazyInit(this, id))

/**
 * Lazily loads the value for [id] on first access.
 */
fun Resources.bindResourcesDimen(id: Int): Lazy<Int>
        = lazy(ResourcesDimenInit(this, id))

/**
 * Each call creates its own LazyValue. The view is looked up through finder on first access, not
 * when the property is declared.
 */
private fun <T, V : View> bindViewPropertyLazy(@IdRes id: Int, finder: (T, Int) -> View): LazyValue<T, V> {
    return LazyValue(ViewPropertyFinder(finder, id))
}

/**
 * Same as bindViewPropertyLazy, but several ids yield one List property.
 */
private fun <T, V : View> bindViewPropertyList(ids: IntArray, finder: (T, Int) -> View): LazyValue<T, List<V>> {
    return LazyValue(ViewListPropertyFinder(ids, finder))
}

/**
 * The receivers are not used. They only select the finder that matches the owner type T.
 */
private fun View.viewFinder(): (View, Int) -> View = ViewFindViewFunction
private fun Activity.activityFinder(): (Activity, Int) -> View = ActivityFindViewFunction

/**
 * Bind a view property to a lazy property so it is only loaded on first access.
 */
@Suppress("UNCHECKED_CAST")
fun <V : View> ViewHolder.bindViewHolderProperty(@IdRes id: Int): ReadOnlyProperty<ViewHolder, V> =
        bindViewPropertyLazy<ViewHolder, V>(id, this.viewHolderFinder()) as ReadOnlyProperty<ViewHolder, V>

/**
 * Binds several ids to a single List property on a ViewHolder.
 */
@Suppress("UNCHECKED_CAST")
fun <V : View> ViewHolder.bindViewHolderViews(vararg ids: Int): ReadOnlyProperty<ViewHolder, List<V>> =
        bindViewPropertyList<ViewHolder, V>(ids, viewHolderFinder()) as ReadOnlyProperty<ViewHolder, List<V>>

/**
 * Lazily loads the value for [id] on first access.
 */
fun ViewHolder.bindViewHolderResIdLazy(id: Int): Lazy<Int> = lazy(ViewHolderResIdLazyInit(this, id))

/**
 * Lazily loads the value for [id] on first access.
 */
fun ViewHolder.bindViewHolderResId(id: Int): Lazy<Int> = lazy(ViewHolderResIdInit(this, id))

/**
 * Lazily loads the string for [id] on first access.
 */
fun ViewHolder.bindViewHolderStringLazy(id: Int): Lazy<String> = lazy(ViewHolderStringLazyInit(this, id))

/**
 * The receiver only selects the ViewHolder finder and is otherwise not used.
 */
private fun ViewHolder.viewHolderFinder(): (ViewHolder, Int) -> View = ViewHolderFindViewFunction

/**
 * Same as bindViewProperty: the view [id] inside this view, looked up on first access.
 */
fun <V : View> View.bindView(@IdRes id: Int): ReadOnlyProperty<View, V> = bindViewProperty(id)

/**
 * Same as bindViewHolderProperty: the view [id] inside the holder's item view.
 */
fun <V : View> ViewHolder.bindView(@IdRes id: Int): ReadOnlyProperty<ViewHolder, V> = bindViewHolderProperty(id)

/**
 * Same as bindActivityView: the view [id] in the activity's content.
 */
fun <V : View> Activity.bindView(@IdRes id: Int): ReadOnlyProperty<Activity, V> = bindActivityView(id)

/**
 * The view [id] inside [view], looked up on first access, for any owner of the property.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("bindViewOf")
fun <V : View> bindView(view: View, @IdRes id: Int): ReadOnlyProperty<Any?, V> =
        LazyValue<Any?, V> { _, property -> (view.findViewById<View>(id) ?: id.throwViewNotFound(property)) as V }

/**
 * Binds several ids inside the holder's item view to one List property.
 */
fun <V : View> ViewHolder.bindViews(vararg ids: Int): ReadOnlyProperty<ViewHolder, List<V>> = bindViewHolderViews(*ids)

/**
 * Lazily loads the value of resource [id] (colour, dimension in pixels, integer) on first access.
 */
fun View.bindViewResId(id: Int): Lazy<Int> = lazy(ViewResIdLazyInit(this, id))

/**
 * Lazily loads the value of resource [id] on first access.
 */
fun View.bindResId(id: Int): Lazy<Int> = lazy(ViewResIdLazyInit(this, id))

/**
 * Lazily loads dimension [id] in pixels on first access.
 */
fun View.bindDimen(id: Int): Lazy<Int> = lazy(ResourcesDimenInit(resources, id))

/**
 * Lazily loads colour [id] on first access.
 */
fun View.bindColor(id: Int): Lazy<Int> = lazy(ViewResIdLazyInit(this, id))

/**
 * Lazily loads string [id] on first access.
 */
fun View.bindString(id: Int): Lazy<String> = lazy(ViewStringLazyInit(this, id))

/**
 * The view bindings for callers that name the view explicitly.
 */
object ViewBindings {

    @JvmStatic
    fun <V : View> bindView(view: View, @IdRes id: Int): ReadOnlyProperty<Any?, V> = flipboard.gui.bindView(view, id)

    @JvmStatic
    fun bindString(view: View, id: Int): Lazy<String> = view.bindString(id)
}

/**
 * Lazily loads string [id] through [view]'s context on first access.
 */
@JvmName("bindViewStringLazyOf")
fun bindViewStringLazy(view: View, id: Int): Lazy<String> = view.bindViewStringLazy(id)

/**
 * Lazily loads colour [id] on first access.
 */
fun Context.bindColor(id: Int): Lazy<Int> = lazy(ContextResIdInit(this, id))

/**
 * Lazily loads string [id] on first access.
 */
fun Context.bindString(id: Int): Lazy<String> = lazy(ContextStringLazyInit(this, id))

/**
 * Lazily loads integer resource [id] on first access.
 */
fun Context.bindInteger(id: Int): Lazy<Int> = lazy(ContextIntLazyInit(this, id))

/**
 * Lazily loads integer resource [id] on first access.
 */
fun Context.contextResIntLazy(id: Int): Lazy<Int> = lazy(ContextIntLazyInit(this, id))
