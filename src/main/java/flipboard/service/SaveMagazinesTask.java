package flipboard.service;

import android.content.ContentValues;

import app.json.GsonHelper;
import flipboard.model.Magazine;

import java.util.List;

/**
 * Replaces the cached magazines of one kind for the current user. All rows with this uid and
 * contributor flag are deleted, then each list entry is inserted as a JSON descriptor. An empty
 * list leaves that kind empty, and a missing table only logs.
 */
class SaveMagazinesTask extends DatabaseHandler {
    final UserService userService;
    final boolean contributor;
    final List magazines;

    SaveMagazinesTask(UserService userService, boolean contributor, List magazines) {
        this.userService = userService;
        this.contributor = contributor;
        this.magazines = magazines;
    }

    @Override
    protected void execute() {
        if (tableExists("magazines")) {

            // Remove old cached magazines with this contributor flag
            delete("uid = ? AND contributor = ?", new String[]{userService.uid, contributor ? "1" : "0"});
            for (int i = 0, length = magazines.size(); i < length; i++) {
                Magazine magazine = (Magazine) magazines.get(i);
                ContentValues values = new ContentValues();
                values.put("uid", userService.uid);
                // The Boolean is stored as 1 or 0, matching the "1" and "0" strings the delete
                // filters on.
                values.put("contributor", contributor);
                values.put("descriptor", GsonHelper.toJsonBytes(magazine));
                insert(values);
            }
        } else {
            UserService.log.error("Unable to save magazines because table doesn't exist");
        }
    }
}
