package flipboard.service;

import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.model.MagazineListResult;

import java.util.ArrayList;

/**
 * Applies a fetched list of the user's own magazines to the shared UserService. A success replaces
 * magazines, stores them with the contributor flag false, then calls magazineFetchEnded. A failure
 * only calls magazineFetchEnded and logs.
 */
class MagazinesFetchObserver extends ObserverAdapter<MagazineListResult> {
    final UserService userService;

    MagazinesFetchObserver(UserService userService) {
        this.userService = userService;
    }

    @Override
    public void onError(Throwable e) {
        // Error also counts down, and posts the change event when it is the last fetch to finish.
        userService.magazineFetchEnded();
        UserService.log.debug("failure fetching magazines: %s", e);
    }

    @Override
    public void onSuccess(MagazineListResult result) {
        userService.magazines = result.magazines;
        // The field is never left null; unlike the contributor observer, the replacement here is a
        // mutable list.
        if (userService.magazines == null) {
            userService.magazines = new ArrayList<>();
        }
        userService.storeMagazines(userService.magazines, false);
        userService.magazineFetchEnded();
    }
}
