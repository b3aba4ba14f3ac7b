package br.com.raldazo.taxifonedriver.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteUtil {

    /**
     * Reads the table's column names from an empty query on it.
     */
    public static boolean columnExists(String table, String column, SQLiteDatabase db) {
        Cursor cursor = db.query(table, null, null, null, null, null, null, "0");
        try {
            return cursor.getColumnIndex(column) != -1;
        } finally {
            cursor.close();
        }
    }
}
