/*
 * Gives other apps the signed-in user's account details. Each query returns a cursor with ten
 * fixed columns and at most one row. The row is filled only when the user is logged in and the
 * account, current touch and token request state are all present. Insert, update and delete change
 * no data.
 */
package flipboard.remoteservice

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

import flipboard.app.CoreInitializer
import flipboard.service.FlipboardManager
import flipboard.service.User

class UserContentProvider : ContentProvider() {
    /**
     * This returns the uid text when it parses as a long below Integer.MAX_VALUE, and "0"
     * otherwise. For example, 42 gives "42", 2147483647 gives "0", and a non-numeric uid prints
     * its stack trace and gives "0".
     */
    private fun uidToString(user: User): String {
        val str = user.uid.toString()
        try {
            // Only uids below Integer.MAX_VALUE are returned; anything else maps to "0".
            if (java.lang.Long.parseLong(str) < Integer.MAX_VALUE) {
                return str
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return "0"
    }

    override fun onCreate(): Boolean {
        // The non-null assertion relies on the framework attaching the context before it calls
        // onCreate.
        CoreInitializer.initializeSdks(context!!)
        return true
    }

    override fun query(uri: Uri,
                       projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? {
        val columnNames = arrayOf("username", "displayName", "avatar", "numberOfMagazine", "uid", "accessToken", "refreshToken", "uid-long", "udid", "tuuid")
        val cursor = MatrixCursor(columnNames)

        // Array positions must match the order of columnNames. Column 4 holds the capped uid,
        // while column 7 always holds the full uid.
        val objectToReturn = arrayOfNulls<String>(10)

        val user = FlipboardManager.instance.user
        if (user.isLoggedIn()) {
            val ah = user.getAccount("flipboard")
            val udid = FlipboardManager.instance.currentTouch
            val uuid = FlipboardManager.instance.tokenRequestState

            // If any of the three is missing, the cursor comes back with no rows instead of a
            // partial row.
            if (ah != null && udid != null && uuid != null) {
                val numberofmagazines = user.getMagazines().size
                objectToReturn[0] = ah.screenName
                objectToReturn[1] = ah.getName()
                objectToReturn[2] = ah.image
                objectToReturn[3] = numberofmagazines.toString()
                objectToReturn[4] = uidToString(user)
                objectToReturn[5] = ah.meta.accessToken
                objectToReturn[6] = ah.meta.refreshToken
                objectToReturn[7] = user.uid.toString()
                objectToReturn[8] = udid
                objectToReturn[9] = uuid
                cursor.addRow(objectToReturn)
            }
        }

        return cursor
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return uri
    }

    override fun getType(uri: Uri): String? {
        return "user"
    }

    companion object
}
