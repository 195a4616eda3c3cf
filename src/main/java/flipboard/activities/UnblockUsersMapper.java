package flipboard.activities;

import e.b.d.f_2;
import e.b.i.b_2;
import e.b.p;
import flipboard.model.FlapObjectResult;
import flipboard.service.FlipboardManager;

import java.util.List;

/**
 * Sends every id in the emitted list in a single unblock request, not one request per id.
 */
class UnblockUsersMapper implements f_2<List<String>, p<FlapObjectResult>> {
    final ManageBlockedUsersActivity activity;

    UnblockUsersMapper(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public p<FlapObjectResult> apply(List<String> userIds) {
        return FlipboardManager.getInstance().getFlapClient2().getApi().unblock(userIds, "flipboard").b(b_2.b());
    }
}
