package flipboard.service

import android.content.Context

/**
 * The user store: a SQLite database of the users' accounts and magazines (its schema is
 * [ServiceDatabaseHelper]'s). Tasks ([DatabaseHandler]) run against one of its tables.
 */
class DatabaseStore(context: Context) {
    private val helper = ServiceDatabaseHelper(this, MAGAZINES_TABLE, VERSION, context, "users.db", null, VERSION)

    @Synchronized
    fun run(table: String, task: DatabaseHandler) {
        task.tableName = table
        task.run(helper.writableDatabase)
    }

    companion object {
        const val VERSION = 10
        /** The magazines table with its columns, as CREATE TABLE takes it. */
        const val MAGAZINES_TABLE = "magazines(id INTEGER PRIMARY KEY, uid TEXT, contributor BOOL, descriptor BLOB)"
    }
}
