package flipboard.service;

import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.model.UserInfo;
import flipboard.model.UserState;
import flipboard.model.UserStatistics;
import flipboard.util.FlipLogger;

/**
 * Applies a fetched UserInfo to the UserService, then tells the optional observer. Both callbacks
 * pass null, so the observer learns only whether the fetch succeeded or failed.
 */
class UserInfoObserver extends ObserverAdapter<UserInfo> {
    final UserService userService;
    final FlapService.TypedResultObserver observer;

    UserInfoObserver(UserService userService, FlapService.TypedResultObserver observer) {
        this.userService = userService;
        this.observer = observer;
    }

    @Override
    public void onError(Throwable e) {
        FlipLogger.defaultLogger.debug("failure: %s", e.getMessage());
        if (observer != null) {
            observer.onError(null);
        }
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        UserInfo info = userInfo.get();
        // An empty info changes nothing, yet the observer still gets onSuccess.
        if (!info.empty()) {
            userService.privateProfile = info.privateProfile;
            userService.updateServices(info.myServices, info.myReadLaterServices);
            userService.setMagazines(info.magazines);
            // mergeState runs before the statistics check, which reads userState.statistics right
            // after it.
            userService.mergeState(new UserState(info));
            UserStatistics stats = info.userState;
            // Statistics are replaced and saved only when the server sent some and they differ
            // from the local ones.
            if (stats != null && !stats.equals(userService.userState.statistics)) {
                userService.userState.statistics = info.userState;
                userService.saveState();
            }
        }
        if (observer != null) {
            observer.onSuccess(null);
        }
    }
}
