// Stand-in for DBFlow's Where, not the library: builds the SQL with ? parameters and runs it.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.list.FlowCursorList;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final String statement;
    private final ModelAdapter<T> modelAdapter;
    private final SQLOperator[] conditions;
    private final StringBuilder orderBy = new StringBuilder();

    Where(String statement, Class<T> table, SQLOperator[] conditions) {
        this.statement = statement;
        this.modelAdapter = FlowManager.getInstanceAdapter(table);
        this.conditions = conditions;
    }

    public Where<T> orderBy(Property<?> property, boolean ascending) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ",")
                .append(property.getNameQuoted())
                .append(ascending ? " ASC" : " DESC");
        return this;
    }

    public T querySingle() {
        FlowCursor cursor = query(getWritableDatabase(), " LIMIT 1");
        try {
            return cursor.moveToFirst() ? load(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public List<T> queryList() {
        List<T> list = new ArrayList<>();
        FlowCursor cursor = query(getWritableDatabase(), "");
        try {
            while (cursor.moveToNext()) {
                list.add(load(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The list keeps the cursor open until its close().
     */
    public FlowCursorList<T> cursorList() {
        return new FlowCursorList<>(modelAdapter, query(getWritableDatabase(), ""));
    }

    /**
     * For a selectCountOf query: true when it counts at least one row.
     */
    public boolean hasData(DatabaseWrapper wrapper) {
        FlowCursor cursor = query(wrapper, "");
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void execute() {
        List<String> args = new ArrayList<>();
        DatabaseStatement databaseStatement = getWritableDatabase().compileStatement(toSql(args));
        try {
            for (int i = 0; i < args.size(); i++) {
                databaseStatement.bindStringOrNull(i + 1, args.get(i));
            }
            databaseStatement.executeUpdateDelete();
        } finally {
            databaseStatement.close();
        }
    }

    private FlowCursor query(DatabaseWrapper wrapper, String suffix) {
        List<String> args = new ArrayList<>();
        // Every value is bound as a text parameter here, while DBFlow writes literal values into
        // the SQL text. Against a column with INTEGER or REAL affinity, SQLite applies that
        // affinity to the bound text before comparing, so for example an id of 5 sent as "5" still
        // matches the row.
        String sql = toSql(args) + suffix;
        return wrapper.rawQuery(sql, args.toArray(new String[0]));
    }

    private String toSql(List<String> args) {
        StringBuilder query = new StringBuilder(statement)
                .append(" FROM ").append(modelAdapter.getTableName());
        for (int i = 0; i < conditions.length; i++) {
            query.append(i == 0 ? " WHERE " : " AND ");
            conditions[i].appendConditionToQuery(query, args);
        }
        return query.append(orderBy).toString();
    }

    private T load(FlowCursor cursor) {
        T model = modelAdapter.newInstance();
        modelAdapter.loadFromCursor(cursor, model);
        return model;
    }

    private DatabaseWrapper getWritableDatabase() {
        return modelAdapter.getDatabaseDefinition().getWritableDatabase();
    }
}
