/*
 * Adapts NetworkTrafficCount to DBFlow with a composite key made of date and type. The bind
 * methods fill the prepared insert, update and delete statements, loadFromCursor rebuilds the
 * model, and the primary-condition clause matches both key columns. The Date reaches the database
 * as a Long through the DateConverter the holder supplies at construction. The static date
 * property finds that same converter through the registered adapter instance.
 * ALL_COLUMN_PROPERTIES, the SQL strings and each bind method must list date, type and bytes in
 * the same order.
 */
package br.com.raldazo.taxifonedriver.entity;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

/**
 * Maps NetworkTrafficCount to the `NetworkTrafficCount` table, keyed by date and type together. The
 * date goes through the DateConverter, so the TEXT column holds the epoch milliseconds of the day's
 * first moment as digits; all of them have the same length, so = and < compare them correctly.
 */
public final class NetworkTrafficCount_Table extends ModelAdapter<NetworkTrafficCount> {

  /**
   * Primary Key
   */
  public static final TypeConvertedProperty<Long, Date> date = new TypeConvertedProperty<Long, Date>(NetworkTrafficCount.class, "date",
    true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        // The instance field is out of reach of this static property, so the converter is looked
        // up through the adapter FlowManager keeps for the model class.
        return ((NetworkTrafficCount_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateConverter;
      }
    });

  /**
   * Primary Key
   */
  public static final Property<String> type = new Property<String>(NetworkTrafficCount.class, "type");

  public static final Property<Long> bytes = new Property<Long>(NetworkTrafficCount.class, "bytes");

  /**
   * Same order as the columns in getCompiledStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{date,type,bytes};

  private final DateConverter global_typeConverterDateConverter;

  public NetworkTrafficCount_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<NetworkTrafficCount> getModelClass() {
    return NetworkTrafficCount.class;
  }

  @Override
  public final String getTableName() {
    return "`NetworkTrafficCount`";
  }

  @Override
  public final NetworkTrafficCount newInstance() {
    return new NetworkTrafficCount();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Bare and backticked names both map to one case; for example, bytes and `bytes` both return
    // the bytes property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`date`": {
        return date;
      }
      case "`type`": {
        return type;
      }
      case "`bytes`": {
        return bytes;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, NetworkTrafficCount model) {
    values.put("`date`", model.getDate() != null ? global_typeConverterDateConverter.getDBValue(model.getDate()) : null);
    values.put("`type`", model.getType());
    // bytes is a boxed Long, so a null count is stored as SQL NULL rather than 0.
    values.put("`bytes`", model.getBytes());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, NetworkTrafficCount model, int start) {
    // start offsets all three indexes when this model is bound into a larger statement. With start
    // 0, they fill the three ? of the insert query in order.
    statement.bindNumberOrNull(1 + start, model.getDate() != null ? global_typeConverterDateConverter.getDBValue(model.getDate()) : null);
    statement.bindStringOrNull(2 + start, model.getType());
    statement.bindNumberOrNull(3 + start, model.getBytes());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, NetworkTrafficCount model) {
    statement.bindNumberOrNull(1, model.getDate() != null ? global_typeConverterDateConverter.getDBValue(model.getDate()) : null);
    statement.bindStringOrNull(2, model.getType());
    statement.bindNumberOrNull(3, model.getBytes());
    // Positions 4 and 5 repeat the key for the WHERE clause. The SET and the match both use the
    // model's current date and type, so an update cannot move a counter to another day or type.
    statement.bindNumberOrNull(4, model.getDate() != null ? global_typeConverterDateConverter.getDBValue(model.getDate()) : null);
    statement.bindStringOrNull(5, model.getType());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, NetworkTrafficCount model) {
    statement.bindNumberOrNull(1, model.getDate() != null ? global_typeConverterDateConverter.getDBValue(model.getDate()) : null);
    statement.bindStringOrNull(2, model.getType());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, NetworkTrafficCount model) {
    // An unselected or NULL date leaves whatever the converter returns for null.
    int index_date = cursor.getColumnIndex("date");
    if (index_date != -1 && !cursor.isNull(index_date)) {
      model.setDate(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_date)));
    } else {
      model.setDate(global_typeConverterDateConverter.getModelValue(null));
    }
    model.setType(cursor.getStringOrDefault("type"));
    // Passing null as the default keeps a missing or NULL bytes column as null, not 0, so code
    // that adds to the count must check for null first.
    model.setBytes(cursor.getLongOrDefault("bytes", null));
  }

  @Override
  public final boolean exists(NetworkTrafficCount model, DatabaseWrapper wrapper) {
    // DBFlow's save relies on this count of rows with the same date and type to decide between
    // update and insert.
    return SQLite.selectCountOf().from(NetworkTrafficCount.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(NetworkTrafficCount model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Both key parts are joined with AND, so a counter is found only with the exact day and type
    // it was saved under.
    clause.and(date.eq(model.getDate()));
    clause.and(type.eq(model.getType()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `NetworkTrafficCount`(`date`,`type`,`bytes`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `NetworkTrafficCount` SET `date`=?,`type`=?,`bytes`=? WHERE `date`=? AND `type`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `NetworkTrafficCount` WHERE `date`=? AND `type`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `NetworkTrafficCount`(`date` TEXT, `type` TEXT, `bytes` INTEGER, PRIMARY KEY(`date`, `type`))";
  }
}
