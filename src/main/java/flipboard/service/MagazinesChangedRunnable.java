/*
 * Runnable that refreshes the account's magazines, then announces MAGAZINES_CHANGED on the event
 * bus and to registered listeners.
 */
package flipboard.service;

class MagazinesChangedRunnable implements Runnable {
    final Account2 flipboardManager;

    MagazinesChangedRunnable(Account2 flipboardManager) {
        this.flipboardManager = flipboardManager;
    }

    @Override
    public void run() {
        // Updating first means both notices go out after the magazine list is current.
        this.flipboardManager.updateMagazines();
        Account2 account2 = this.flipboardManager;
        account2.eventBus.post(new Account2.UserEvent(Account2.Message.MAGAZINES_CHANGED, account2, null));
        Account2 account22 = this.flipboardManager;
        account22.postMessage(Account2.Message.MAGAZINES_CHANGED, account22.listeners);
    }
}
