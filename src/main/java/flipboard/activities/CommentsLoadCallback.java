package flipboard.activities;

import f.e.a.b_2;
import f.r;

class CommentsLoadCallback implements b_2<Boolean, r> {
    final CommentsActivity activity;

    CommentsLoadCallback(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public r invoke(Boolean reloadOnFinish) {
        // Reloads only when asked. The result is always r.a.
        if (reloadOnFinish) {
            activity.reloadComments();
        }
        return r.a;
    }
}
