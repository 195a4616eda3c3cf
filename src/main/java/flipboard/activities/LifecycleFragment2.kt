package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import c.l.a.a.b_2
import flipboard.app.R
import core.util.lifecycle.FragmentLifecycleProvider
import e.b.j.a_2
import e.b.p
import flipboard.gui.actionbar.FLToolbar
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Events are emitted after super while the fragment comes up, and before super while it goes down.
 */
open class LifecycleFragment2 : Fragment(), FragmentLifecycleProvider
{
    private
    // True from detach until the next onAttach.
    var detached: Boolean = false

    val baseActivity: FlipboardActivity?
        get() = activityOrNull

    // The cast throws ClassCastException if the host is any other activity type; a missing host
    // gives null.
    val activityOrNull: FlipboardActivity?
        get() = s() as FlipboardActivity?

    private
    val lifecycleSubject = a_2.q<b_2>()

    override
    fun startActivity(intent: Intent)
    {
        // A value the caller already set is kept; only a missing extra becomes true.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true)
        }

        super.startActivity(intent)
    }

    override
    fun lifecycle(): p<b_2>
    {
        return lifecycleSubject.g()
    }

    override
    fun ha()
    {
        // Subscribers receive DESTROY before the superclass teardown runs.
        lifecycleSubject.a(b_2.DESTROY)
        super.ha()
    }

    override
    fun ja()
    {
        lifecycleSubject.a(b_2.DESTROY_VIEW)

        super.ja()
    }

    override
    fun ka()
    {
        // Set before DETACH is emitted, and cleared again in onAttach.
        detached = true
        lifecycleSubject.a(b_2.DETACH)

        super.ka()
    }

    override
    fun na()
    {
        super.na()

        lifecycleSubject.a(b_2.START)
    }

    override
    fun oa()
    {
        lifecycleSubject.a(b_2.STOP)
        super.oa()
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
    fun c(savedInstanceState: Bundle?)
    {
        super.c(savedInstanceState)

        lifecycleSubject.a(b_2.CREATE)
    }

    override
    fun onViewCreated(view: View, bundle: Bundle?)
    {
        super.onViewCreated(view, bundle)

        lifecycleSubject.a(b_2.CREATE_VIEW)

        if (T()) {
            // Prefer a toolbar inside this fragment, else fall back to the activity's toolbar
            val toolbar = view.findViewById<FLToolbar>(R.id.toolbar) ?: activityOrNull?.toolbar
            toolbar?.addOnMenuItemClickListener(MenuItemClickForwarder(this))
        }
    }

    override
    fun onAttach(context: Context)
    {
        super.onAttach(context)
        // Cleared after super.onAttach and before ATTACH is emitted.
        detached = false

        lifecycleSubject.a(b_2.ATTACH)
    }

    // A null key falls back to the property name; x()!! throws when there is no arguments bundle.
    class ArgumentString(
        private val key: String?
    ) : ReadOnlyProperty<Fragment, String?>
    {
        override
        operator
        fun getValue(thisRef: Fragment, property: KProperty<*>): String?
        {
            return thisRef.x()!!.getString(key ?: property.name)
        }
    }

    // Bundle.getBoolean gives false when the key is absent.
    class ArgumentBoolean(
        private val key: String?
    ) : ReadOnlyProperty<Fragment, Boolean>
    {
        override
        operator
        fun getValue(thisRef: Fragment, property: KProperty<*>): Boolean
        {
            return thisRef.x()!!.getBoolean(key ?: property.name)
        }
    }
}
