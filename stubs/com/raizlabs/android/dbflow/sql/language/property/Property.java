// Stand-in for DBFlow's Property, not the library: a column and the conditions on it.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Property<T> implements IProperty {

    private final Class<?> table;
    private final String nameQuoted;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.nameQuoted = QueryBuilder.quoteIfNeeded(columnName);
    }

    public String getNameQuoted() {
        return nameQuoted;
    }

    public Operator eq(T value) {
        return compare("=", value);
    }

    public Operator greaterThanOrEq(T value) {
        return compare(">=", value);
    }

    public Operator lessThan(T value) {
        return compare("<", value);
    }

    public Operator in(Collection<T> values) {
        return list(" IN ", values);
    }

    public Operator notIn(Collection<T> values) {
        return list(" NOT IN ", values);
    }

    /**
     * The value as stored in the column.
     */
    protected Object getDBValue(Class<?> table, T value) {
        // Returns the value unconverted, so a Date reaches Operator as is; DBFlow's operators pass
        // such values through the registered type converter.
        return value;
    }

    private Operator compare(String operation, T value) {
        return new Operator(nameQuoted, operation, Collections.singletonList(getDBValue(table, value)), false);
    }

    private Operator list(String operation, Collection<T> values) {
        List<Object> dbValues = new ArrayList<>();
        for (T value : values) {
            dbValues.add(getDBValue(table, value));
        }
        return new Operator(nameQuoted, operation, dbValues, true);
    }
}
