package flipboard.service;

/**
 * Applies a pending user state when one exists. Otherwise, if this service's uid differs from the
 * current account's uid, it asks the manager to switch users; each run does at most one of the
 * two.
 */
class StateSyncRunnable implements Runnable {
    final UserService userService;

    StateSyncRunnable(UserService userService) {
        this.userService = userService;
    }

    @Override
    public void run() {
        if (userService.pendingState != null) {
            userService.applyUserState(userService.pendingState);
        } else if (!userService.uid.equals(userService.manager.getCurrentAccount().uid)) {
            userService.manager.switchUser(userService);
        }
    }
}
