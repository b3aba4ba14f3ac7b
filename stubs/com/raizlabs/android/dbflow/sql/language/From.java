// Stand-in for DBFlow's From, not the library.
package com.raizlabs.android.dbflow.sql.language;

public class From<T> {

    private final String statement;
    private final Class<T> table;

    From(String statement, Class<T> table) {
        this.statement = statement;
        this.table = table;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(statement, table, conditions);
    }
}
