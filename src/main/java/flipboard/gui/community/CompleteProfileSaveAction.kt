/*
 * Runs when the complete-profile step is saved. It logs the tap, writes the entered key,
 * description and flag onto the local Account, then sends a join request for the owner's section.
 * Results go to JoinSuccessHandler, ErrorMessageConsumer and ProfileSaveErrorHandler, and the last
 * of these shares a counter with the success handler.
 */
package flipboard.gui.community

import flipboard.model.CommunityListResult
import flipboard.model.UserService
import flipboard.service.Account
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.bindToActivity
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

internal class CompleteProfileSaveAction(internal val owner: CommunityGroupJoinView,
                                        private val account: Account,
                                        private val accountKey: String,
                                        private val description: String,
                                        private val accountFlag: Int,
                                        private val flipboardManager: FlipboardManager,
                                        private val joinSource: String) : Action {

    override fun run() {
        val eventAction = UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general)
        eventAction.set(UsageEvent.CommonEventData.type, owner.section.sectionType)
        eventAction.set(UsageEvent.CommonEventData.method, "save_profile")
        eventAction.set(UsageEvent.CommonEventData.section_id, owner.section.remoteId)
        eventAction.set(UsageEvent.CommonEventData.nav_from, "complete_profile_modal")
        eventAction.submit()

        // The Account fields are set before the request starts; a null userService only skips the
        // description.
        account.key = accountKey
        val service: UserService? = account.userService
        if (service != null) {
            service.description = description
        }
        account.flag = accountFlag
        // The IntRef starts at 0 and is shared by JoinSuccessHandler and the doFinally handler, so
        // the latter can see what the former recorded.
        val completionListener = Ref.IntRef()
        completionListener.element = 0
        val request: io.reactivex.Observable<CommunityListResult> = flipboardManager.flapClient.api()
                .joinCommunityGroup(owner.section.meta2.joinTarget)
                .subscribeOn(Schedulers.io())
        // Subscribing starts the request on the IO scheduler; doFinally runs once the stream
        // completes, errors or is disposed.
        request
                .bindToActivity(owner.activity)
                .observeOnMainThread()
                .doOnNext(JoinSuccessHandler(this, completionListener))
                .doOnError(ErrorMessageConsumer(this))
                .doFinally(ProfileSaveErrorHandler(this, completionListener))
                .subscribe(ObserverAdapter())
    }
}
