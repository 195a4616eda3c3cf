/*
 * Creates and upgrades the local database holding accounts, sections, user state and a magazines
 * table. The magazines table's name and columns come in as one string from the constructor.
 * onUpgrade switches only on the old version. Kotlin's when does not fall through, so each branch
 * repeats inline every later step it needs. For example, version 4 adds metaData to accounts and
 * sections, then descriptor to both, then creates the magazines table, then drops boards. Every
 * branch ends by dropping the boards table. An old version that matches no branch leaves the
 * schema as it is.
 */
package flipboard.service

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import flipboard.util.CrashReporter
import flipboard.util.FlipLogger

/**
 * A helper class to manage database creation and version management.
 */
class ServiceDatabaseHelper internal constructor(
        private val owner: DatabaseStore,
        private val magazinesTable: String, private val databaseVersion: Int,
        context: Context, name: String,
        factory: SQLiteDatabase.CursorFactory?, version: Int)
    : SQLiteOpenHelper(context, name, factory, version) {

    override fun onCreate(db: SQLiteDatabase) {
        // magazinesTable is appended straight after CREATE TABLE. It must therefore hold the table
        // name followed by its column definitions.
        db.execSQL("CREATE TABLE " + magazinesTable)
        db.execSQL("CREATE TABLE accounts(id INTEGER PRIMARY KEY, uid TEXT, service TEXT, serviceId TEXT, name TEXT, screenName TEXT, email TEXT, image TEXT, profile TEXT, metaData BLOB, descriptor BLOB)")
        db.execSQL("CREATE TABLE sections(id INTEGER PRIMARY KEY, uid TEXT, service TEXT, sectionId TEXT, remoteId TEXT, title TEXT, image TEXT, private BOOL, unreadRemoteId TEXT, items BLOB, tocItem BLOB, pos INTEGER DEFAULT 0, metaData BLOB, descriptor BLOB)")
        db.execSQL("CREATE TABLE userstate(id INTEGER PRIMARY KEY, uid TEXT, state BLOB, syncNeeded INTEGER DEFAULT 0, lastRefresh INTEGER DEFAULT 0)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        when (oldVersion) {
            4 -> {
                // Upgrading from version 4 first adds the metaData columns, then falls into the
                // same descriptor, magazines and boards steps as version 5.
                db.execSQL("ALTER TABLE sections ADD COLUMN " + "metaData" + " BLOB")
                db.execSQL("ALTER TABLE accounts ADD COLUMN " + "metaData" + " BLOB")
                FlipLogger.MAIN.info("Added metaData BLOBs to accounts and sections")
                db.execSQL("ALTER TABLE sections ADD COLUMN " + "descriptor" + " BLOB")
                FlipLogger.MAIN.info("Added descriptor to sections")
                db.execSQL("ALTER TABLE accounts ADD COLUMN " + "descriptor" + " BLOB")
                FlipLogger.MAIN.info("Added descriptor to accounts")
                // An SQLException here is reported rather than thrown, so the upgrade still goes
                // on to drop boards. IF NOT EXISTS leaves an existing magazines table alone.
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + magazinesTable)
                    FlipLogger.MAIN.info("Added magazines table")
                } catch (e: SQLException) {
                    CrashReporter.reportCrash(e)
                }

                db.execSQL("DROP TABLE IF EXISTS boards")
            }
            5 -> {
                // Upgrading from version 5 adds descriptor to both tables. The metaData columns
                // are not touched.
                db.execSQL("ALTER TABLE sections ADD COLUMN " + "descriptor" + " BLOB")
                FlipLogger.MAIN.info("Added descriptor to sections")
                db.execSQL("ALTER TABLE accounts ADD COLUMN " + "descriptor" + " BLOB")
                FlipLogger.MAIN.info("Added descriptor to accounts")
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + magazinesTable)
                    FlipLogger.MAIN.info("Added magazines table")
                } catch (e: SQLException) {
                    CrashReporter.reportCrash(e)
                }

                db.execSQL("DROP TABLE IF EXISTS boards")
            }
            6 -> {
                // Upgrading from version 6 adds descriptor to accounts only.
                db.execSQL("ALTER TABLE accounts ADD COLUMN " + "descriptor" + " BLOB")
                FlipLogger.MAIN.info("Added descriptor to accounts")
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + magazinesTable)
                    FlipLogger.MAIN.info("Added magazines table")
                } catch (e: SQLException) {
                    CrashReporter.reportCrash(e)
                }

                db.execSQL("DROP TABLE IF EXISTS boards")
            }
            7 -> {
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + magazinesTable)
                    FlipLogger.MAIN.info("Added magazines table")
                } catch (e: SQLException) {
                    CrashReporter.reportCrash(e)
                }

                db.execSQL("DROP TABLE IF EXISTS boards")
            }
            // Versions 8 and 9 only need the boards table removed.
            8, 9 -> {
                db.execSQL("DROP TABLE IF EXISTS boards")
            }
        }

    }
}
