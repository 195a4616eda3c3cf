package flipboard.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A task run against a table of the app's database ({@link DatabaseStore}): {@link #run(SQLiteDatabase)}
 * hands it the database and calls {@link #execute()}, then closes the cursor it left open. The
 * getters read columns of the cursor's current row by name; the writes go to {@link #tableName}.
 */
public abstract class DatabaseHandler {
    protected SQLiteDatabase db;
    protected Cursor cursor;
    protected String tableName;

    protected abstract void execute();

    public void run(SQLiteDatabase db) {
        this.db = db;
        try {
            execute();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /** Runs the query (values as parameters) and keeps its cursor in {@link #cursor}. */
    protected void query(String sql, String... args) {
        if (cursor != null) {
            cursor.close();
        }
        cursor = db.rawQuery(sql, args);
    }

    /** Adds the row to the table; its id, or -1 when it could not be added. */
    protected long insert(ContentValues values) {
        return db.insert(tableName, null, values);
    }

    protected int update(ContentValues values, String where, String[] whereArgs) {
        return db.update(tableName, values, where, whereArgs);
    }

    protected int delete(String where, String[] whereArgs) {
        return db.delete(tableName, where, whereArgs);
    }

    protected boolean tableExists(String table) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public String getString(String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    public int getInt(String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public long getLong(String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    public boolean getBoolean(String column) {
        return getInt(column) != 0;
    }

    public byte[] getBytes(String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getBlob(index);
    }

    public byte[] getBlob(String column) {
        return getBytes(column);
    }
}
