package flipboard.service;

import android.content.ContentValues;

import app.json.GsonHelper;
import app.terms.Failed;
import app.terms.TermsOfUse;
import flipboard.fcm.FcmRegistrar;

/**
 * Writes one account to the local accounts table and updates the in-memory accounts map. A key
 * already in the map updates that row, reusing its id and metadata, or returns early when nothing
 * changed. An unknown key inserts a row and announces the new account. Both write paths then clear
 * the modified flag and call persistAccount.
 */
class SaveAccountTask extends DatabaseHandler {
    final UserService userService;
    final Account account;

    SaveAccountTask(UserService userService, Account account) {
        this.userService = userService;
        this.account = account;
    }

    @Override
    public void execute() {
        ContentValues values = new ContentValues();
        Account existingAccount = userService.accounts.get(account.getKey());

        values.put("uid", userService.uid);
        values.put("descriptor", GsonHelper.toJsonBytes(account.getDescriptor()));

        // These seven columns are written as null on every save; the account's data goes in
        // descriptor and metaData.
        values.put("service", (byte[]) null);
        values.put("serviceId", (byte[]) null);
        values.put("name", (byte[]) null);
        values.put("screenName", (byte[]) null);
        values.put("email", (byte[]) null);
        values.put("image", (byte[]) null);
        values.put("profile", (byte[]) null);

        // An existing account's row keeps its stored metadata; a new account's row gets its own.
        values.put("metaData", GsonHelper.toJsonBytes((existingAccount != null ? existingAccount : account).getMetaData()));

        if (existingAccount != null) {
            // Keep the id and metadata of the existing account
            account.setId(existingAccount.getId());
            account.setMetaData(existingAccount.getMetaData());

            // After the copy above, modified is the existing metadata's flag. When it is false and
            // the accounts are equal, the method returns before any write, which also skips
            // persistAccount and the registration refresh.
            if (!account.getMetaData().modified && existingAccount.equals(account)) {
                return;
            }
            update(values, "id = ?", new String[]{String.valueOf(existingAccount.getId())});
            UserService.log.info("Updated account: %s:%s", account.getService(), existingAccount.getId());
            userService.accounts.put(account.getKey(), account);
        } else {
            // The id returned by insert is stored as is. The debug line only runs for a
            // non-negative id, but the account is added to the map and announced either way.
            account.setId(insert(values));

            if (account.getId() >= 0) {
                UserService.log.debug("added account: %s", account);
            }
            userService.accounts.put(account.getKey(), account);
            userService.eventBus.post(new UserService.UserEvent(UserService.Message.ACCOUNT_ADDED, userService, null, account));
            userService.onAccountAdded(account);

            // A new account of the service named by this literal sets the terms-of-use state with
            // a Failed value.
            if ("flipboard".equals(account.getService())) {
                TermsOfUse.INSTANCE.getState().accept(new Failed());
            }
        }

        account.getMetaData().modified = false;
        userService.persistAccount(account);

        if ("flipboard".equals(account.getService())) {
            FcmRegistrar.refreshRegistration();
        }
    }
}
