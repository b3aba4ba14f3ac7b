/*
 * Binds JobLog rows to SQLite statements for DBFlow and reads them back. The static properties
 * name the four columns for query building, the bind methods fill the positional parameters of the
 * SQL strings near the end, and loadFromCursor turns a result row into a model. Updates and
 * deletes find their row by id, and exists tells whether a row with the model's id is already
 * stored.
 */
package br.com.raldazo.taxifonedriver.entity;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps JobLog to the `JobLog` table. The id is an autoincrement key: an insert leaves it out and
 * writes the new row id back to the model.
 */
public final class JobLog_Table extends ModelAdapter<JobLog> {

  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<Long>(JobLog.class, "id");

  public static final Property<String> qru = new Property<String>(JobLog.class, "qru");

  public static final Property<String> messageId = new Property<String>(JobLog.class, "messageId");

  public static final Property<String> log = new Property<String>(JobLog.class, "log");

  /**
   * Same order as the columns in getCompiledStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,qru,messageId,log};

  public JobLog_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<JobLog> getModelClass() {
    return JobLog.class;
  }

  @Override
  public final String getTableName() {
    return "`JobLog`";
  }

  @Override
  public final JobLog newInstance() {
    return new JobLog();
  }

  @Override
  public final Property getProperty(String columnName) {
    // The name is quoted before the switch, so "qru" and "`qru`" reach the same case; any other
    // name throws IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`qru`": {
        return qru;
      }
      case "`messageId`": {
        return messageId;
      }
      case "`log`": {
        return log;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(JobLog model, Number id) {
    // Receives the row id of a fresh insert; longValue narrows whatever Number type arrives to the
    // Long field.
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(JobLog model) {
    return model.getId();
  }

  @Override
  public final ModelSaver<JobLog> createSingleModelSaver() {
    return new AutoIncrementModelSaver<JobLog>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, JobLog model) {
    // The id is left out of this path, so SQLite assigns it.
    values.put("`qru`", model.getQru());
    values.put("`messageId`", model.getMessageId());
    values.put("`log`", model.getLog());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, JobLog model, int start) {
    // Positions 1 to 3 after start match qru, messageId and log of getInsertStatementQuery;
    // bindToStatement passes start 1, so the same code fills positions 2 to 4 of the compiled
    // query after the id.
    statement.bindStringOrNull(1 + start, model.getQru());
    statement.bindStringOrNull(2 + start, model.getMessageId());
    statement.bindStringOrNull(3 + start, model.getLog());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, JobLog model) {
    // Position 1 is the id column of getCompiledStatementQuery; a null id binds NULL, and SQLite
    // then picks the id itself.
    statement.bindNumberOrNull(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, JobLog model) {
    // The id is bound twice: position 1 sets the column and position 5 fills the WHERE, so the row
    // keeps its id. A model with a null id binds NULL in the WHERE, which matches no row.
    statement.bindNumberOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getQru());
    statement.bindStringOrNull(3, model.getMessageId());
    statement.bindStringOrNull(4, model.getLog());
    statement.bindNumberOrNull(5, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, JobLog model) {
    statement.bindNumberOrNull(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, JobLog model) {
    // Each field is read by column name, so the order of columns in the cursor does not matter; a
    // missing or NULL id gives null.
    model.setId(cursor.getLongOrDefault("id", null));
    model.setQru(cursor.getStringOrDefault("qru"));
    model.setMessageId(cursor.getStringOrDefault("messageId"));
    model.setLog(cursor.getStringOrDefault("log"));
  }

  @Override
  public final boolean exists(JobLog model, DatabaseWrapper wrapper) {
    // A positive or null id goes on to count the rows that match the id. A zero or negative id
    // returns false without running any query.
    return (model.getId() != null && model.getId() > 0 || model.getId() == null)
    && SQLite.selectCountOf().from(JobLog.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(JobLog model) {
    OperatorGroup clause = OperatorGroup.clause();
    // This single id condition is the WHERE used by exists.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `JobLog`(`qru`,`messageId`,`log`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `JobLog`(`id`,`qru`,`messageId`,`log`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `JobLog` SET `id`=?,`qru`=?,`messageId`=?,`log`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `JobLog` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // INTEGER PRIMARY KEY AUTOINCREMENT keeps SQLite from reusing the id of a deleted row. The
    // other columns are plain TEXT with no constraints, so duplicate lines and null values are
    // accepted.
    return "CREATE TABLE IF NOT EXISTS `JobLog`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `qru` TEXT, `messageId` TEXT, `log` TEXT)";
  }
}
