/*
 * Serves as the resend action of the confirm-email dialog. When invoked, it calls updateEmail on
 * the flap client on an I/O thread and passes results to EmailUpdateStartHandler on the main
 * thread. Failures go to ErrorMessageConsumer, which shows a toast, and the action then logs a
 * tap_send click.
 */
package flipboard.service

import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter as TurboLifecycleConsumer
import app.ui.subscribeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.toolbox.usage.UsageEvent

class ConfirmEmailSendAction(
        val emailAddress: String,
        val activity: FlipboardActivity,
        val sectionId: String?,
        val navFrom: String) : () -> Unit {

    override fun invoke() {
        with(subscribeOnIo(FlipboardManager.instance.flapClient.client2.updateEmail(emailAddress))) {
            observeOnMainThread(this)
                    .doOnNext(EmailUpdateStartHandler(this@ConfirmEmailSendAction))
                    .doOnError(ErrorMessageConsumer<Any>(this@ConfirmEmailSendAction))
                    .subscribe(TurboLifecycleConsumer())
            Unit
        }

        // The click event is submitted as soon as the request is subscribed, without waiting for
        // the result, so it records the tap, not the outcome.
        UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general).apply {
            set(UsageEvent.CommonEventData.method, "tap_send")
            set(UsageEvent.CommonEventData.type, "confirm_email")
            set(UsageEvent.CommonEventData.section_id, sectionId)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
            submit()
        }
    }
}
