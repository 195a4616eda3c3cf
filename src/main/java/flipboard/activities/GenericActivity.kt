/*
 * Hosts one screen whose view, title, toolbar choice and screen name come from a presenter picked
 * by an integer extra in the launching intent. createIntent or start put that type in the intent.
 * onCreate maps it to a presenter, chooses a layout with or without a toolbar and adds the
 * presenter's view to the fragment container. Activity results are then passed on to the same
 * presenter.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.util.CrashReporter

/**
 * Hosts a simple screen provided by a [GenericPresenter], picked by the type passed in the intent.
 * Code in this class should call Activity related lifecycle methods and defer/pass along these lifecycle events to Presenters, which can
 * then manipulate the screen.
 */
class GenericActivity : FlipboardActivity() {

    /**
     * Set once in onCreate and null before then, so the delegating methods use safe calls.
     */
    private var presenter: GenericPresenter? = null

    interface GenericPresenter {
        fun hasToolbar() = true
        fun getView(): View
        fun getTitle(): String
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { }
        fun isFullscreen() = true
        /**
         * The default is an empty string, not null, so getScreenName returns it and skips its
         * fallback unless a presenter overrides this to return null.
         */
        fun getNavFrom(): String? = ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra yields -1, which falls to the else branch below.
        val type = intent.getIntExtra("extra_type", -1)
        // Only type 0 maps to a real screen; any other value reports a crash and shows an empty
        // presenter instead of failing.
        val presenter: GenericPresenter = when (type) {
            0 -> ChangePasswordPresenter(this)

            else -> {
                CrashReporter.reportCrash(IllegalArgumentException("Invalid presenter type for GenericActivity"))
                EmptyGenericPresenter(this)
            }
        }

        this.presenter = presenter
        // The toolbar layout must be set before findViewById can find the toolbar; a blank title
        // leaves the toolbar's default title in place.
        if (presenter.hasToolbar()) {
            // use a layout with a toolbar
            setContentView(R.layout.fragment_container_with_toolbar)
            val actionBar = findViewById<FLToolbar>(R.id.toolbar)
            setSupportActionBar(actionBar)

            val title = presenter.getTitle()
            if (!title.isBlank()) {
                actionBar.setTitle(title)
            }

        } else {
            setContentView(R.layout.fragment_container)
        }

        // autoRotate follows isFullscreen, which is true unless the presenter overrides it.
        autoRotate = presenter.isFullscreen()

        // Both layouts must provide a fragment_container view, since the presenter's view is added
        // to it in either case.
        val container = findViewById<ViewGroup>(R.id.fragment_container)
        container.addView(presenter.getView())
    }

    override fun getScreenName(): String {
        val navFrom = presenter?.getNavFrom()
        if (navFrom != null) {
            return navFrom
        }

        // Reached only when there is no presenter yet or its getNavFrom returns null.
        return "unknown_generic"
    }

    companion object {
        /**
         * @param type the presenter type to show
         */
        fun createIntent(context: Context, type: Int): Intent {
            val intent = Intent(context, GenericActivity::class.java)
            intent.putExtra("extra_type", type)
            return intent
        }
        fun start(context: Context, type: Int) {
            val intent = createIntent(context, type)
            context.startActivity(intent)
        }
    }
}
