/*
 * Receives the result of a contributor-magazine fetch and writes it into the shared UserService. A
 * success replaces contributorMagazines, stores the list with the contributor flag true, then
 * calls magazineFetchEnded. A failure only calls magazineFetchEnded and logs.
 */
package flipboard.service;

import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.model.MagazineListResult;

import java.util.Collections;

class ContributorMagazinesObserver extends ObserverAdapter<MagazineListResult> {
    final UserService userService;

    ContributorMagazinesObserver(UserService userService) {
        this.userService = userService;
    }

    @Override
    public void onError(Throwable e) {
        // Counts down on failure and posts MAGAZINES_CHANGED when this fetch finishes last.
        userService.magazineFetchEnded();
        UserService.log.debug("failure fetching contributor magazines: %s", e);
    }

    @Override
    public void onSuccess(MagazineListResult result) {
        userService.contributorMagazines = result.magazines;
        // A null result becomes Collections.emptyList(), which is immutable, so neither the field
        // nor the stored list is ever null.
        if (userService.contributorMagazines == null) {
            userService.contributorMagazines = Collections.emptyList();
        }
        userService.storeMagazines(userService.contributorMagazines, true);
        userService.magazineFetchEnded();
    }
}
