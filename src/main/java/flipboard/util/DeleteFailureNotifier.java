package flipboard.util;

import flipboard.gui.board.BoardHelper;

/**
 * Posted to the main thread by MagazineDeleteObserver.onError so the failure notice is shown from
 * there.
 */
class DeleteFailureNotifier implements Runnable {
    final MagazineDeleteObserver owner;

    DeleteFailureNotifier(MagazineDeleteObserver observer) {
        this.owner = observer;
    }

    @Override
    public void run() {
        BoardHelper.showDeleteFailed(this.owner.activity);
    }
}
