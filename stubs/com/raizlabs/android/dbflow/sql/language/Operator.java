// Stand-in for DBFlow's Operator, not the library: one column compared with values.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator implements SQLOperator {

    private final String columnName;
    private final String operation;
    private final List<Object> values;
    private final boolean valueList;

    /**
     * values are database values. With valueList the values form a list, as for IN; otherwise the
     * single value is compared, and a null one is written as NULL, which no row equals.
     */
    public Operator(String columnName, String operation, List<Object> values, boolean valueList) {
        this.columnName = columnName;
        this.operation = operation;
        this.values = values;
        this.valueList = valueList;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        query.append(columnName).append(operation);
        if (valueList) {
            query.append('(');
            for (int i = 0; i < values.size(); i++) {
                query.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(values.get(i)));
            }
            query.append(')');
        } else if (values.get(0) == null) {
            query.append("NULL");
        } else {
            query.append('?');
            args.add(String.valueOf(values.get(0)));
        }
    }
}
