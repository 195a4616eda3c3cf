/*
 * Stores the logged-in service on the comments activity after a successful service login; a failed
 * login leaves the activity's earlier configService in place.
 */
package flipboard.activities;

import flipboard.model.ConfigService;

class CommentsServiceLoginObserver implements flipboard.util.SocialActions.ServiceLoginObserver {
    final CommentsActivity activity;

    CommentsServiceLoginObserver(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceLogin(boolean success, ConfigService service) {
        if (success) {
            activity.configService = service;
        }
    }
}
