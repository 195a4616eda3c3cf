/*
 * Kotlin callback that reloads the given activity's comments only when it is invoked with true.
 */
package flipboard.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class CommentsLoadCallback implements Function1<Boolean, Unit> {
    final CommentsActivity activity;

    CommentsLoadCallback(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(Boolean reloadOnFinish) {
        if (reloadOnFinish) {
            activity.reloadComments();
        }
        // Function1 must return a value, so Unit is returned.
        return Unit.INSTANCE;
    }
}
