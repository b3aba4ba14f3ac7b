// Stand-in for DBFlow's DatabaseDefinition, not the library: one open SQLite database.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class DatabaseDefinition {

    private final DatabaseWrapper writableDatabase;

    public DatabaseDefinition(SQLiteDatabase database) {
        writableDatabase = new DatabaseWrapper(database);
    }

    public DatabaseWrapper getWritableDatabase() {
        return writableDatabase;
    }
}
