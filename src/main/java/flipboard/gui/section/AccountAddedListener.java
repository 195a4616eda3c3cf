package flipboard.gui.section;

import flipboard.service.Account;
import flipboard.service.Account2;

/**
 * Resumes paging when an account is added for the same service this list shows.
 */
class AccountAddedListener implements e.b.d.e_2<Account2.UserEvent> {
    final UserListFragment owner;

    AccountAddedListener(UserListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Account2.UserEvent event) {
        Account2.Message msg = event.getMessage();
        Account service = event.account;
        if (msg == Account2.Message.ACCOUNT_ADDED && service != null && owner.service != null && owner.service.equals(service.getService())) {
            owner.hasMore = true;
            owner.loadMore();
            // Refreshing shows the loading row again now that hasMore is true.
            owner.adapter.notifyDataSetChanged();
        }
    }
}
