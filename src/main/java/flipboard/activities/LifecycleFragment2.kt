/*
 * Base fragment that republishes its own lifecycle callbacks as a stream of FragmentEvent values
 * and tags every intent it starts. Each callback pushes its event into a BehaviorSubject, so a
 * late subscriber to lifecycle() first receives the most recent event; create, view-created,
 * attach and start events are sent after the super call, while stop, destroy-view, destroy and
 * detach events are sent before it. Fragments that declare an options menu get toolbar menu clicks
 * routed back into onOptionsItemSelected. Two nested delegates read string and boolean fragment
 * arguments by key or property name.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import flipboard.app.R
import core.util.lifecycle.FragmentLifecycleProvider
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import flipboard.gui.actionbar.FLToolbar
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

open class LifecycleFragment2 : Fragment(), FragmentLifecycleProvider
{
    private
    // True from onDetach until the next onAttach.
    var detached: Boolean = false

    val baseActivity: FlipboardActivity?
        get() = activityOrNull

    // The nullable cast yields null while there is no activity, but throws ClassCastException if
    // the host is not a FlipboardActivity.
    val activityOrNull: FlipboardActivity?
        get() = activity as FlipboardActivity?

    private
    val lifecycleSubject = BehaviorSubject.create<FragmentEvent>()

    override
    fun startActivity(intent: Intent)
    {
        // An extra that is already present keeps its value; otherwise it is set to true.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true)
        }

        super.startActivity(intent)
    }

    override
    fun lifecycle(): Observable<FragmentEvent>
    {
        // hide() returns a view that cannot be cast back to the subject, so callers can observe
        // events but never push them.
        return lifecycleSubject.hide()
    }

    override
    fun onDestroy()
    {
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override
    fun onDestroyView()
    {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)

        super.onDestroyView()
    }

    override
    fun onDetach()
    {
        detached = true
        lifecycleSubject.onNext(FragmentEvent.DETACH)

        super.onDetach()
    }

    override
    fun onStart()
    {
        super.onStart()

        lifecycleSubject.onNext(FragmentEvent.START)
    }

    override
    fun onStop()
    {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    override
    fun startActivityForResult(intent: Intent, requestCode: Int)
    {
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true)
        }
        super.startActivityForResult(intent, requestCode)
    }

    override
    fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }

    override
    fun onViewCreated(view: View, bundle: Bundle?)
    {
        super.onViewCreated(view, bundle)

        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)

        if (hasOptionsMenu()) {
            // Prefer a toolbar inside this fragment, else fall back to the activity's toolbar
            val toolbar = view.findViewById<FLToolbar>(R.id.toolbar) ?: activityOrNull?.toolbar
            toolbar?.addOnMenuItemClickListener(MenuItemClickForwarder(this))
        }
    }

    override
    fun onAttach(context: Context)
    {
        super.onAttach(context)
        // Reset here so a fragment attached again after onDetach no longer counts as detached.
        detached = false

        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    // A null key falls back to the property name; arguments!! throws when there is no arguments bundle.
    class ArgumentString(
        private val key: String?
    ) : ReadOnlyProperty<Fragment, String?>
    {
        override
        operator
        fun getValue(thisRef: Fragment, property: KProperty<*>): String?
        {
            return thisRef.arguments!!.getString(key ?: property.name)
        }
    }

    class ArgumentBoolean(
        private val key: String?
    ) : ReadOnlyProperty<Fragment, Boolean>
    {
        override
        operator
        fun getValue(thisRef: Fragment, property: KProperty<*>): Boolean
        {
            // A missing key gives false, the Bundle.getBoolean default.
            return thisRef.arguments!!.getBoolean(key ?: property.name)
        }
    }
}
