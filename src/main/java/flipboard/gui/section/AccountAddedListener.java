/*
 * Reloads a user list when an account is added for the service the list shows, by turning paging
 * back on, loading more and redrawing.
 */
package flipboard.gui.section;

import flipboard.service.Account;
import flipboard.service.Account2;
import flipboard.service.User;
import io.reactivex.functions.Consumer;

class AccountAddedListener implements Consumer<Account2.UserEvent> {
    final UserListFragment owner;

    AccountAddedListener(UserListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Account2.UserEvent event) {
        User.Message msg = event.getMessage();
        Account service = event.getAccount();
        // Events with no account, or a list bound to no service, are ignored rather than compared.
        if (msg == Account2.Message.ACCOUNT_ADDED && service != null && owner.service != null && owner.service.equals(service.getService())) {
            owner.hasMore = true;
            owner.loadMore();
            owner.adapter.notifyDataSetChanged();
        }
    }
}
