/*
 * Converts between MessageJobTracking objects and rows of one SQLite table for DBFlow. The static
 * properties name the columns for typed queries, the bind methods fill the prepared insert, update
 * and delete statements, and loadFromCursor rebuilds an object from a row. startDate passes
 * through the DateConverter taken from the DatabaseHolder at construction. The static startDate
 * property reaches that same converter through the adapter instance FlowManager has registered.
 * Each bind method, the cursor load and the SQL strings below must keep the same columns in the
 * same order, so changing one column means changing all of them.
 */
package br.com.raldazo.taxifonedriver.entity;

import android.content.ContentValues;

import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;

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
 * Maps MessageJobTracking to the `MessageJobTracking` table, keyed by messageId. The status enum is
 * stored by its name.
 */
public final class MessageJobTracking_Table extends ModelAdapter<MessageJobTracking> {

  /**
   * Primary Key
   */
  public static final Property<String> messageId = new Property<String>(MessageJobTracking.class, "messageId");

  /**
   * A static property cannot read the instance field that holds the converter, so the converter is
   * fetched from the adapter FlowManager keeps for the model class at the moment it is needed.
   */
  public static final TypeConvertedProperty<Long, Date> startDate = new TypeConvertedProperty<Long, Date>(MessageJobTracking.class, "startDate",
    true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((MessageJobTracking_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateConverter;
      }
    });

  public static final Property<String> jobType = new Property<String>(MessageJobTracking.class, "jobType");

  public static final Property<MessageJobStatus> status = new Property<MessageJobStatus>(MessageJobTracking.class, "status");

  public static final Property<String> serializedMessageJob = new Property<String>(MessageJobTracking.class, "serializedMessageJob");

  /**
   * Same order as the columns in getCompiledStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{messageId,startDate,jobType,status,serializedMessageJob};

  /**
   * Set once in the constructor from the holder's converter for Date. The cast throws there if the
   * registered converter is not a DateConverter.
   */
  private final DateConverter global_typeConverterDateConverter;

  public MessageJobTracking_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<MessageJobTracking> getModelClass() {
    return MessageJobTracking.class;
  }

  @Override
  public final String getTableName() {
    return "`MessageJobTracking`";
  }

  @Override
  public final MessageJobTracking newInstance() {
    return new MessageJobTracking();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Column names may arrive bare or backticked; quoteIfNeeded brings them to the backticked
    // form, so messageId and `messageId` both return the messageId property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`messageId`": {
        return messageId;
      }
      case "`startDate`": {
        return startDate;
      }
      case "`jobType`": {
        return jobType;
      }
      case "`status`": {
        return status;
      }
      case "`serializedMessageJob`": {
        return serializedMessageJob;
      }
      default: {
        // An unknown column fails at once instead of returning a null property that would break a
        // query later.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, MessageJobTracking model) {
    values.put("`messageId`", model.getMessageId());
    // A missing start date is stored as SQL NULL without calling the converter.
    values.put("`startDate`", model.getStartDate() != null ? global_typeConverterDateConverter.getDBValue(model.getStartDate()) : null);
    values.put("`jobType`", model.getJobType());
    // Status is written as its enum constant's name() text. loadFromCursor reverses this with
    // valueOf, so renaming a MessageJobStatus constant makes rows saved under the old name fail to
    // load.
    values.put("`status`", model.getStatus() != null ? model.getStatus().name() : null);
    values.put("`serializedMessageJob`", model.getSerializedMessageJob());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, MessageJobTracking model, int start) {
    // start shifts every index when DBFlow binds this model inside a larger statement. With start
    // 0, the five values fill the five ? of getCompiledStatementQuery in the order of its column
    // list.
    statement.bindStringOrNull(1 + start, model.getMessageId());
    statement.bindNumberOrNull(2 + start, model.getStartDate() != null ? global_typeConverterDateConverter.getDBValue(model.getStartDate()) : null);
    statement.bindStringOrNull(3 + start, model.getJobType());
    statement.bindStringOrNull(4 + start, model.getStatus() != null ? model.getStatus().name() : null);
    statement.bindStringOrNull(5 + start, model.getSerializedMessageJob());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, MessageJobTracking model) {
    statement.bindStringOrNull(1, model.getMessageId());
    statement.bindNumberOrNull(2, model.getStartDate() != null ? global_typeConverterDateConverter.getDBValue(model.getStartDate()) : null);
    statement.bindStringOrNull(3, model.getJobType());
    statement.bindStringOrNull(4, model.getStatus() != null ? model.getStatus().name() : null);
    statement.bindStringOrNull(5, model.getSerializedMessageJob());
    // The sixth value fills the WHERE key. The SET value and the key both come from the model's
    // current messageId, so an update only reaches the row already stored under that id.
    statement.bindStringOrNull(6, model.getMessageId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, MessageJobTracking model) {
    statement.bindStringOrNull(1, model.getMessageId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, MessageJobTracking model) {
    // getStringOrDefault yields null for a column that is NULL or not in the cursor, so a partial
    // select leaves those fields null instead of throwing.
    model.setMessageId(cursor.getStringOrDefault("messageId"));
    // An index of -1 means the query did not select startDate. Both that case and a SQL NULL fall
    // to the else branch.
    int index_startDate = cursor.getColumnIndex("startDate");
    if (index_startDate != -1 && !cursor.isNull(index_startDate)) {
      model.setStartDate(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_startDate)));
    } else {
      model.setStartDate(global_typeConverterDateConverter.getModelValue(null));
    }
    model.setJobType(cursor.getStringOrDefault("jobType"));
    String value_status = cursor.getStringOrDefault("status");
    // valueOf throws IllegalArgumentException for a stored name that no longer matches any
    // constant.
    model.setStatus(value_status != null ? MessageJobStatus.valueOf(value_status) : null);
    model.setSerializedMessageJob(cursor.getStringOrDefault("serializedMessageJob"));
  }

  @Override
  public final boolean exists(MessageJobTracking model, DatabaseWrapper wrapper) {
    // Counts rows with the model's messageId. DBFlow's save uses this answer to choose between
    // update and insert.
    return SQLite.selectCountOf().from(MessageJobTracking.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(MessageJobTracking model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(messageId.eq(model.getMessageId()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `MessageJobTracking`(`messageId`,`startDate`,`jobType`,`status`,`serializedMessageJob`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // messageId is written back to the same value, because its SET and WHERE values are both bound
    // from the model.
    return "UPDATE `MessageJobTracking` SET `messageId`=?,`startDate`=?,`jobType`=?,`status`=?,`serializedMessageJob`=? WHERE `messageId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `MessageJobTracking` WHERE `messageId`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `MessageJobTracking`(`messageId` TEXT, `startDate` INTEGER, `jobType` TEXT, `status` null, `serializedMessageJob` TEXT, PRIMARY KEY(`messageId`))";
  }
}
