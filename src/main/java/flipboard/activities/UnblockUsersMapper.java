/*
 * Maps a list of user IDs to the server's unblock call for those IDs, passing "flipboard" as the
 * second argument. The call is subscribed on the Rx io scheduler, so the request runs on the io
 * scheduler's threads rather than the subscriber's.
 */
package flipboard.activities;

import flipboard.model.FlapObjectResult;
import flipboard.service.FlipboardManager;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

class UnblockUsersMapper implements Function<List<String>, Observable<FlapObjectResult<Object>>> {
    final ManageBlockedUsersActivity activity;

    UnblockUsersMapper(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public Observable<FlapObjectResult<Object>> apply(List<String> userIds) {
        return FlipboardManager.getInstance().getFlapClient().getApi().unblock(userIds, "flipboard").subscribeOn(Schedulers.io());
    }
}
