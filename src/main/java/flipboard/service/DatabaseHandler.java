package flipboard.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A task run against the app's database: {@link #run(SQLiteDatabase)} hands it the database and
 * calls {@link #execute()}, then closes the cursor it left open. The getters read columns of the
 * cursor's current row by name.
 */
public abstract class DatabaseHandler {
    protected SQLiteDatabase db;
    protected Cursor cursor;

    public abstract void execute();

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
