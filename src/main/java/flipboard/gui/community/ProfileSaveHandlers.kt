package flipboard.gui.community

import flipboard.model.CommunityListResult
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

/** The server took the user into the group: the flag shared with [ProfileSaveErrorHandler] is set and the form's success runs. */
internal class JoinSuccessHandler(private val owner: CompleteProfileSaveAction, private val succeeded: Ref.IntRef) : Consumer<CommunityListResult> {
    override fun accept(result: CommunityListResult) {
        succeeded.element = 1
        owner.owner.joinSuccess()
    }
}

/** When the join request ends without success, the form's join button is given back. */
internal class ProfileSaveErrorHandler(private val owner: CompleteProfileSaveAction, private val succeeded: Ref.IntRef) : Action {
    override fun run() {
        if (succeeded.element == 0) {
            owner.owner.refreshJoinButton()
        }
    }
}
