/*
 * Reads the current user's cached magazines from the local magazines table. It splits them by the
 * contributor column into the two caller-supplied lists, appending without clearing them first.
 */
package flipboard.service;

import flipboard.model.Magazine;
import flipboard.model.utils.ConversionHelper;

import java.util.List;

class MagazineLoadTask extends DatabaseHandler {
    final UserService userService;
    final List contributorMagazines;
    final List magazines;

    MagazineLoadTask(UserService userService, List contributorMagazines, List magazines) {
        this.userService = userService;
        this.contributorMagazines = contributorMagazines;
        this.magazines = magazines;
    }

    @Override
    public void execute() {
        if (tableExists("magazines")) {
            // Ordering by contributor puts rows with a false flag before those with a true flag,
            // and by id within each group, so each list ends up in ascending id order.
            query("SELECT * FROM MAGAZINES WHERE uid = ? ORDER BY contributor ASC, id ASC", userService.uid);
            while (cursor.moveToNext()) {
                Magazine magazine = ConversionHelper.databaseHandlerToMagazine(this);
                if (getBoolean("contributor")) {
                    contributorMagazines.add(magazine);
                } else {
                    magazines.add(magazine);
                }
            }
        } else {
            UserService.log.error("Unable to load magazines because table doesn't exist");
        }
    }
}
