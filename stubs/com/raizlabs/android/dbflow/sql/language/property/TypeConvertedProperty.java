// Stand-in for DBFlow's TypeConvertedProperty, not the library: values go through the converter.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;

public class TypeConvertedProperty<T, V> extends Property<V> {

    public interface TypeConverterGetter {
        TypeConverter getTypeConverter(Class<?> modelClass);
    }

    private final TypeConverterGetter getter;

    /**
     * convertToDB is ignored here; in DBFlow it chooses whether values are converted.
     */
    public TypeConvertedProperty(Class<?> table, String columnName, boolean convertToDB, TypeConverterGetter getter) {
        super(table, columnName);
        this.getter = getter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object getDBValue(Class<?> table, V value) {
        return value == null ? null : getter.getTypeConverter(table).getDBValue(value);
    }
}
