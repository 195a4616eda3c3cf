/*
 * Runnable posted to the main thread by MagazineDeleteObserver when a delete fails. It shows the
 * failure message on the observer's activity.
 */
package flipboard.util;

class DeleteFailureNotifier implements Runnable {
    final MagazineDeleteObserver owner;

    DeleteFailureNotifier(MagazineDeleteObserver observer) {
        this.owner = observer;
    }

    @Override
    public void run() {
        flipboard.gui.board.MagazineActions.INSTANCE.showDeleteFailedMessage(this.owner.activity);
    }
}
