/*
 * Shows a sync-failed alert with an OK button on the sync service host's activity when run, but
 * only while that host reports itself active.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.gui.dialog.AlertDialogFragment;

/**
 * Shows "sync failed" alert.
 */
class SyncFailedTask implements Runnable {
    final SyncService syncService;

    SyncFailedTask(SyncService syncService) {
        this.syncService = syncService;
    }

    @Override
    public void run() {
        // When the host is inactive the task does nothing, and the failure is not kept for later.
        if (syncService.host.isActive()) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
            alertDialogFragment.setTitleRes(R.string.sync_failed);
            alertDialogFragment.setMessageRes(R.string.please_try_again_later);
            alertDialogFragment.setPositiveText(R.string.ok_button);
            alertDialogFragment.show(syncService.host.getActivity(), "success");
        }
    }
}
