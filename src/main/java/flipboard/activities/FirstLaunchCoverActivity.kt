package flipboard.activities

import android.os.Bundle
import android.os.SystemClock
import app.terms.TermsOfUse
import app.ui.ActivityLifecycleTracker
import flipboard.gui.FirstLaunchCoverView
import flipboard.toolbox.rx.ObserverAdapter
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The cover shown before the topic picker in the cover experiment: continue goes on to the topic
 * picker. An install referral whose link is lengthened within 2 s of the cover coming to the
 * foreground opens its target instead.
 */
class FirstLaunchCoverActivity : FlipboardActivity() {
    private var navFrom: String? = null
    private var partnerId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navFrom = intent.getStringExtra("flipboard_nav_from") ?: "firstlaunch"
        partnerId = intent.getStringExtra("extra_partner_id")
        val coverView = FirstLaunchCoverView(this)
        coverView.continueButton.setOnClickListener(FirstLaunchExitClickListener(this))
        setContentView(coverView)

        ActivityLifecycleTracker.getMessages()
                .filter(ForegroundedFilter(this))
                .take(1)
                .flatMap { TermsOfUse.lengthenUrlSubject }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(LengthenUrlConsumer(this, SystemClock.elapsedRealtime()))
                .subscribe(ObserverAdapter())
    }

    override fun getScreenName() = "firstlaunch_cover"

    companion object {
        @JvmStatic
        fun navFromOf(activity: FirstLaunchCoverActivity): String? = activity.navFrom

        @JvmStatic
        fun partnerIdOf(activity: FirstLaunchCoverActivity): String? = activity.partnerId
    }
}
