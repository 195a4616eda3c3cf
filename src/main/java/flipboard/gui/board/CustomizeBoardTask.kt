package flipboard.gui.board

import flipboard.service.FlipboardManager
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import flipboard.toolbox.rx.ObserverAdapter as DefaultSubscriber
import io.reactivex.functions.Action

/**
 * Requests the board customization for the root topic and hands the resulting groups to the
 * controller on the main thread.
 */
internal class CustomizeBoardTask(val owner: TopicCustomizeController) : Action {
    override fun run() {
        // The request is subscribed on IO and mapped there too; only the consumer and completion
        // action run after the switch to the main thread.
        FlipboardManager.instance.flapClient.getClient().customizeBoard(owner.rootTopicRemoteId)
            .subscribeOnIo()
            .map(TopicGroupsMapper.INSTANCE)
            .observeOnMainThread()
            .doOnNext(TopicGroupConsumer(this))
            .doOnComplete(CustomizeBoardCompleteAction(this))
            .subscribe(DefaultSubscriber())
    }
}
