/*
 * Maps TextMessageEntity objects to and from rows of the TextMessageEntity SQLite table for
 * DBFlow. Static Property fields name each column so queries can be built against it. The adapter
 * instance holds the Boolean and Date converters taken from the DatabaseHolder at construction,
 * and the responded and createdAt properties reach those converters through FlowManager. Write
 * methods bind model getters to statement placeholders in the same column order as the SQL strings
 * returned at the end. loadFromCursor copies cursor columns back through setters. The id column
 * auto-increments: saves use an AutoIncrementModelSaver, and updateAutoIncrement writes the
 * generated key back into the model.
 */
package br.com.raldazo.taxifonedriver.entity;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class TextMessageEntity_Table extends ModelAdapter<TextMessageEntity> {

  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<Long>(TextMessageEntity.class, "id");

  public static final Property<String> messageOriginId = new Property<String>(TextMessageEntity.class, "messageOriginId");

  public static final Property<String> type = new Property<String>(TextMessageEntity.class, "type");

  public static final Property<String> soundType = new Property<String>(TextMessageEntity.class, "soundType");

  public static final Property<String> text = new Property<String>(TextMessageEntity.class, "text");

  /**
   * The responded column is stored as INTEGER and exposed as Boolean. A static field cannot reach
   * the instance converter, so the getter fetches the adapter registered for the model class from
   * FlowManager and reads its BooleanConverter.
   */
  public static final TypeConvertedProperty<Integer, Boolean> responded = new TypeConvertedProperty<Integer, Boolean>(TextMessageEntity.class, "responded",
    true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((TextMessageEntity_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterBooleanConverter;
      }
    });

  public static final Property<String> response = new Property<String>(TextMessageEntity.class, "response");

  public static final Property<String> filter = new Property<String>(TextMessageEntity.class, "filter");

  /**
   * createdAt is stored as an INTEGER and exposed as a Date, using the adapter's DateConverter,
   * which is fetched the same way as for responded.
   */
  public static final TypeConvertedProperty<Long, Date> createdAt = new TypeConvertedProperty<Long, Date>(TextMessageEntity.class, "createdAt",
    true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((TextMessageEntity_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateConverter;
      }
    });

  /**
   * Lists the columns in the same order as the compiled insert statement and the creation query,
   * with id first.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,messageOriginId,type,soundType,text,responded,response,filter,createdAt};

  private final DateConverter global_typeConverterDateConverter;

  private final BooleanConverter global_typeConverterBooleanConverter;

  public TextMessageEntity_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The casts require the holder to register a DateConverter for Date and a BooleanConverter for
    // Boolean; any other converter type throws ClassCastException when the adapter is built.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    global_typeConverterBooleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  @Override
  public final Class<TextMessageEntity> getModelClass() {
    return TextMessageEntity.class;
  }

  @Override
  public final String getTableName() {
    return "`TextMessageEntity`";
  }

  @Override
  public final TextMessageEntity newInstance() {
    return new TextMessageEntity();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps the name in backticks, so both "id" and "`id`" match the quoted case
    // labels below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`messageOriginId`": {
        return messageOriginId;
      }
      case "`type`": {
        return type;
      }
      case "`soundType`": {
        return soundType;
      }
      case "`text`": {
        return text;
      }
      case "`responded`": {
        return responded;
      }
      case "`response`": {
        return response;
      }
      case "`filter`": {
        return filter;
      }
      case "`createdAt`": {
        return createdAt;
      }
      default: {
        // An unknown column throws rather than returning null, so a typo fails at the call site.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(TextMessageEntity model, Number id) {
    // Stores the key SQLite generated after an insert; the Number is narrowed to long.
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(TextMessageEntity model) {
    // Returns null for a model that has not been saved yet.
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<TextMessageEntity> createSingleModelSaver() {
    return new AutoIncrementModelSaver<TextMessageEntity>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, TextMessageEntity model) {
    // id is left out so SQLite assigns it through AUTOINCREMENT. A null Boolean or Date is stored
    // as SQL NULL instead of being passed to a converter.
    values.put("`messageOriginId`", model.getMessageOriginId());
    values.put("`type`", model.getType());
    values.put("`soundType`", model.getSoundType());
    values.put("`text`", model.getText());
    values.put("`responded`", model.isResponded() != null ? global_typeConverterBooleanConverter.getDBValue(model.isResponded()) : null);
    values.put("`response`", model.getResponse());
    values.put("`filter`", model.getFilter());
    // A null createdAt becomes NULL here, and the column is NOT NULL ON CONFLICT FAIL, so such an
    // insert fails.
    values.put("`createdAt`", model.getCreatedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getCreatedAt()) : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, TextMessageEntity model) {
    // This is the full-row form: id first, then the same eight columns as an insert.
    values.put("`id`", model.getId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, TextMessageEntity model, int start) {
    // start shifts every position. With start 0 the values fill placeholders 1 to 8 of
    // getInsertStatementQuery. bindToStatement passes 1, so they fill 2 to 9 after id at position
    // 1, matching getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.getMessageOriginId());
    statement.bindStringOrNull(2 + start, model.getType());
    statement.bindStringOrNull(3 + start, model.getSoundType());
    statement.bindStringOrNull(4 + start, model.getText());
    statement.bindNumberOrNull(5 + start, model.isResponded() != null ? global_typeConverterBooleanConverter.getDBValue(model.isResponded()) : null);
    statement.bindStringOrNull(6 + start, model.getResponse());
    statement.bindStringOrNull(7 + start, model.getFilter());
    statement.bindNumberOrNull(8 + start, model.getCreatedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getCreatedAt()) : null);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, TextMessageEntity model) {
    statement.bindNumberOrNull(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, TextMessageEntity model) {
    // Positions 1 to 9 fill the SET list in getUpdateStatementQuery, and position 10 is the WHERE
    // id. id is bound twice, so the row keeps its key.
    statement.bindNumberOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getMessageOriginId());
    statement.bindStringOrNull(3, model.getType());
    statement.bindStringOrNull(4, model.getSoundType());
    statement.bindStringOrNull(5, model.getText());
    statement.bindNumberOrNull(6, model.isResponded() != null ? global_typeConverterBooleanConverter.getDBValue(model.isResponded()) : null);
    statement.bindStringOrNull(7, model.getResponse());
    statement.bindStringOrNull(8, model.getFilter());
    statement.bindNumberOrNull(9, model.getCreatedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getCreatedAt()) : null);
    statement.bindNumberOrNull(10, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, TextMessageEntity model) {
    // Fills the single placeholder of getDeleteStatementQuery.
    statement.bindNumberOrNull(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, TextMessageEntity model) {
    // getLongOrDefault with a null default leaves id null when the column is absent or NULL.
    model.setId(cursor.getLongOrDefault("id", null));
    model.setMessageOriginId(cursor.getStringOrDefault("messageOriginId"));
    model.setType(cursor.getStringOrDefault("type"));
    model.setSoundType(cursor.getStringOrDefault("soundType"));
    model.setText(cursor.getStringOrDefault("text"));
    // responded needs a converter, so its index is looked up by hand. A missing column or a NULL
    // value still calls the converter with null, so the setter always runs and overwrites the
    // field.
    int index_responded = cursor.getColumnIndex("responded");
    if (index_responded != -1 && !cursor.isNull(index_responded)) {
      model.setResponded(global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_responded)));
    } else {
      model.setResponded(global_typeConverterBooleanConverter.getModelValue(null));
    }
    model.setResponse(cursor.getStringOrDefault("response"));
    model.setFilter(cursor.getStringOrDefault("filter"));
    int index_createdAt = cursor.getColumnIndex("createdAt");
    if (index_createdAt != -1 && !cursor.isNull(index_createdAt)) {
      model.setCreatedAt(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdAt)));
    } else {
      model.setCreatedAt(global_typeConverterDateConverter.getModelValue(null));
    }
  }

  @Override
  public final boolean exists(TextMessageEntity model, DatabaseWrapper wrapper) {
    // A zero or negative id returns false without querying. For example, id 0 gives false, while
    // id 5 runs a count of rows where id is 5. A null id also goes on to the count query.
    return (model.getId() != null && model.getId() > 0 || model.getId() == null)
    && SQLite.selectCountOf().from(TextMessageEntity.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(TextMessageEntity model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The primary key is id alone, so this clause is the only row identity used by exists, update
    // and delete.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Omits id so the database generates it, which is the statement the auto-increment saver
    // depends on.
    return "INSERT INTO `TextMessageEntity`(`messageOriginId`,`type`,`soundType`,`text`,`responded`,`response`,`filter`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `TextMessageEntity`(`id`,`messageOriginId`,`type`,`soundType`,`text`,`responded`,`response`,`filter`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `TextMessageEntity` SET `id`=?,`messageOriginId`=?,`type`=?,`soundType`=?,`text`=?,`responded`=?,`response`=?,`filter`=?,`createdAt`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `TextMessageEntity` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT keeps generated ids from being reused. createdAt is the only NOT NULL column,
    // and a conflict on it fails the statement.
    return "CREATE TABLE IF NOT EXISTS `TextMessageEntity`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `messageOriginId` TEXT, `type` TEXT, `soundType` TEXT, `text` TEXT, `responded` INTEGER, `response` TEXT, `filter` TEXT, `createdAt` INTEGER NOT NULL ON CONFLICT FAIL)";
  }
}
