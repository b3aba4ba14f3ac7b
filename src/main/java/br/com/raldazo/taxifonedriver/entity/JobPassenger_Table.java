/*
 * Converts JobPassenger models to and from rows of the `JobPassenger` table for DBFlow. The static
 * properties name each column for query building, and the bind methods fill the positional
 * parameters of the insert, update and delete strings near the end. loadFromCursor fills a model
 * from a result row. The two Date fields pass through a DateConverter taken from the
 * DatabaseHolder in the constructor, so they are written as INTEGER and read back as Date.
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
 * Maps JobPassenger to the `JobPassenger` table that TaxifoneDriverDatabaseOpenHelper creates. A
 * row is keyed by qru and passengerId together. Parameters are bound by position, so the column
 * order of ALL_COLUMN_PROPERTIES, the bind methods and the SQL strings must agree.
 */
public final class JobPassenger_Table extends ModelAdapter<JobPassenger> {

  /**
   * Primary Key
   */
  public static final Property<String> qru = new Property<String>(JobPassenger.class, "qru");

  /**
   * Primary Key
   */
  public static final Property<String> passengerId = new Property<String>(JobPassenger.class, "passengerId");

  public static final Property<String> name = new Property<String>(JobPassenger.class, "name");

  public static final Property<String> mobile = new Property<String>(JobPassenger.class, "mobile");

  public static final Property<String> re = new Property<String>(JobPassenger.class, "re");

  public static final Property<String> password = new Property<String>(JobPassenger.class, "password");

  public static final Property<String> addressOrigin = new Property<String>(JobPassenger.class, "addressOrigin");

  public static final Property<String> addressOriginReference = new Property<String>(JobPassenger.class, "addressOriginReference");

  /**
   * These Double properties match the REAL columns and the bindDoubleOrNull calls at positions 9,
   * 10, 12 and 13.
   */
  public static final Property<Double> latitudeOrigin = new Property<Double>(JobPassenger.class, "latitudeOrigin");

  public static final Property<Double> longitudeOrigin = new Property<Double>(JobPassenger.class, "longitudeOrigin");

  public static final Property<String> addressDestination = new Property<String>(JobPassenger.class, "addressDestination");

  public static final Property<Double> latitudeDestination = new Property<Double>(JobPassenger.class, "latitudeDestination");

  public static final Property<Double> longitudeDestination = new Property<Double>(JobPassenger.class, "longitudeDestination");

  public static final Property<String> validateStartDistance = new Property<String>(JobPassenger.class, "validateStartDistance");

  /**
   * The column holds a Long while the model holds a Date. The getter looks up this table's adapter
   * through FlowManager and borrows its converter, so a query on this property converts a Date the
   * same way the bind methods do.
   */
  public static final TypeConvertedProperty<Long, Date> embarkedAt = new TypeConvertedProperty<Long, Date>(JobPassenger.class, "embarkedAt",
    true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((JobPassenger_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateConverter;
      }
    });

  /**
   * Same lookup as embarkedAt, sharing the same converter instance.
   */
  public static final TypeConvertedProperty<Long, Date> disembarkedAt = new TypeConvertedProperty<Long, Date>(JobPassenger.class, "disembarkedAt",
    true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((JobPassenger_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateConverter;
      }
    });

  /**
   * Same order as the columns in getCompiledStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{qru,passengerId,name,mobile,re,password,addressOrigin,addressOriginReference,latitudeOrigin,longitudeOrigin,addressDestination,latitudeDestination,longitudeDestination,validateStartDistance,embarkedAt,disembarkedAt};

  /**
   * Set once in the constructor; every Date this class reads or writes goes through it.
   */
  private final DateConverter global_typeConverterDateConverter;

  public JobPassenger_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The cast requires the holder to return a DateConverter for Date. Any other converter type
    // makes the constructor throw ClassCastException.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<JobPassenger> getModelClass() {
    return JobPassenger.class;
  }

  @Override
  public final String getTableName() {
    return "`JobPassenger`";
  }

  @Override
  public final JobPassenger newInstance() {
    return new JobPassenger();
  }

  @Override
  public final Property getProperty(String columnName) {
    // The name is quoted before the switch, so "name" and "`name`" reach the same case; an unknown
    // column throws IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`qru`": {
        return qru;
      }
      case "`passengerId`": {
        return passengerId;
      }
      case "`name`": {
        return name;
      }
      case "`mobile`": {
        return mobile;
      }
      case "`re`": {
        return re;
      }
      case "`password`": {
        return password;
      }
      case "`addressOrigin`": {
        return addressOrigin;
      }
      case "`addressOriginReference`": {
        return addressOriginReference;
      }
      case "`latitudeOrigin`": {
        return latitudeOrigin;
      }
      case "`longitudeOrigin`": {
        return longitudeOrigin;
      }
      case "`addressDestination`": {
        return addressDestination;
      }
      case "`latitudeDestination`": {
        return latitudeDestination;
      }
      case "`longitudeDestination`": {
        return longitudeDestination;
      }
      case "`validateStartDistance`": {
        return validateStartDistance;
      }
      case "`embarkedAt`": {
        return embarkedAt;
      }
      case "`disembarkedAt`": {
        return disembarkedAt;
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
  public final void bindToInsertValues(ContentValues values, JobPassenger model) {
    // Keys carry backticks to match the quoted column names. All 16 columns are written, both key
    // columns included, because nothing here generates an id.
    values.put("`qru`", model.getQru());
    values.put("`passengerId`", model.getPassengerId());
    values.put("`name`", model.getName());
    values.put("`mobile`", model.getMobile());
    values.put("`re`", model.getRe());
    values.put("`password`", model.getPassword());
    values.put("`addressOrigin`", model.getAddressOrigin());
    values.put("`addressOriginReference`", model.getAddressOriginReference());
    values.put("`latitudeOrigin`", model.getLatitudeOrigin());
    values.put("`longitudeOrigin`", model.getLongitudeOrigin());
    values.put("`addressDestination`", model.getAddressDestination());
    values.put("`latitudeDestination`", model.getLatitudeDestination());
    values.put("`longitudeDestination`", model.getLongitudeDestination());
    values.put("`validateStartDistance`", model.getValidateStartDistance());
    // A null Date is written as NULL without calling the converter; otherwise the converter's Long
    // value is stored.
    values.put("`embarkedAt`", model.getEmbarkedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getEmbarkedAt()) : null);
    values.put("`disembarkedAt`", model.getDisembarkedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getDisembarkedAt()) : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, JobPassenger model, int start) {
    // start shifts every position, so a caller with leading parameters of its own passes their
    // count; the 16 positions follow the column list of getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.getQru());
    statement.bindStringOrNull(2 + start, model.getPassengerId());
    statement.bindStringOrNull(3 + start, model.getName());
    statement.bindStringOrNull(4 + start, model.getMobile());
    statement.bindStringOrNull(5 + start, model.getRe());
    statement.bindStringOrNull(6 + start, model.getPassword());
    statement.bindStringOrNull(7 + start, model.getAddressOrigin());
    statement.bindStringOrNull(8 + start, model.getAddressOriginReference());
    statement.bindDoubleOrNull(9 + start, model.getLatitudeOrigin());
    statement.bindDoubleOrNull(10 + start, model.getLongitudeOrigin());
    statement.bindStringOrNull(11 + start, model.getAddressDestination());
    statement.bindDoubleOrNull(12 + start, model.getLatitudeDestination());
    statement.bindDoubleOrNull(13 + start, model.getLongitudeDestination());
    statement.bindStringOrNull(14 + start, model.getValidateStartDistance());
    // The dates are bound as numbers through the converter to match the INTEGER columns; a null
    // date binds NULL.
    statement.bindNumberOrNull(15 + start, model.getEmbarkedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getEmbarkedAt()) : null);
    statement.bindNumberOrNull(16 + start, model.getDisembarkedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getDisembarkedAt()) : null);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, JobPassenger model) {
    // Positions 1 to 16 set every column, the key columns included, from the model's current
    // values.
    statement.bindStringOrNull(1, model.getQru());
    statement.bindStringOrNull(2, model.getPassengerId());
    statement.bindStringOrNull(3, model.getName());
    statement.bindStringOrNull(4, model.getMobile());
    statement.bindStringOrNull(5, model.getRe());
    statement.bindStringOrNull(6, model.getPassword());
    statement.bindStringOrNull(7, model.getAddressOrigin());
    statement.bindStringOrNull(8, model.getAddressOriginReference());
    statement.bindDoubleOrNull(9, model.getLatitudeOrigin());
    statement.bindDoubleOrNull(10, model.getLongitudeOrigin());
    statement.bindStringOrNull(11, model.getAddressDestination());
    statement.bindDoubleOrNull(12, model.getLatitudeDestination());
    statement.bindDoubleOrNull(13, model.getLongitudeDestination());
    statement.bindStringOrNull(14, model.getValidateStartDistance());
    statement.bindNumberOrNull(15, model.getEmbarkedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getEmbarkedAt()) : null);
    statement.bindNumberOrNull(16, model.getDisembarkedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getDisembarkedAt()) : null);
    // Positions 17 and 18 fill the WHERE with the same qru and passengerId, so the update targets
    // the key the model holds now. Changing either key field before saving points the update at a
    // different row.
    statement.bindStringOrNull(17, model.getQru());
    statement.bindStringOrNull(18, model.getPassengerId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, JobPassenger model) {
    // This order matches WHERE `qru`=? AND `passengerId`=? in getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.getQru());
    statement.bindStringOrNull(2, model.getPassengerId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, JobPassenger model) {
    // Each field is read by column name, so the order of columns in the cursor does not matter.
    model.setQru(cursor.getStringOrDefault("qru"));
    model.setPassengerId(cursor.getStringOrDefault("passengerId"));
    model.setName(cursor.getStringOrDefault("name"));
    model.setMobile(cursor.getStringOrDefault("mobile"));
    model.setRe(cursor.getStringOrDefault("re"));
    model.setPassword(cursor.getStringOrDefault("password"));
    model.setAddressOrigin(cursor.getStringOrDefault("addressOrigin"));
    model.setAddressOriginReference(cursor.getStringOrDefault("addressOriginReference"));
    // The default is null, so a NULL coordinate gives a null Double rather than 0.
    model.setLatitudeOrigin(cursor.getDoubleOrDefault("latitudeOrigin", null));
    model.setLongitudeOrigin(cursor.getDoubleOrDefault("longitudeOrigin", null));
    model.setAddressDestination(cursor.getStringOrDefault("addressDestination"));
    model.setLatitudeDestination(cursor.getDoubleOrDefault("latitudeDestination", null));
    model.setLongitudeDestination(cursor.getDoubleOrDefault("longitudeDestination", null));
    model.setValidateStartDistance(cursor.getStringOrDefault("validateStartDistance"));
    // getColumnIndex returns -1 when the query did not select this column; that case and a NULL
    // value both take the else branch.
    int index_embarkedAt = cursor.getColumnIndex("embarkedAt");
    if (index_embarkedAt != -1 && !cursor.isNull(index_embarkedAt)) {
      // The stored INTEGER is read as a long and handed to the converter, which returns the Date
      // for the model.
      model.setEmbarkedAt(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_embarkedAt)));
    } else {
      // The converter gets null here instead of a number, and its result replaces the field either
      // way, so a reused model does not keep an earlier date.
      model.setEmbarkedAt(global_typeConverterDateConverter.getModelValue(null));
    }
    // Same handling as embarkedAt, for the second date column.
    int index_disembarkedAt = cursor.getColumnIndex("disembarkedAt");
    if (index_disembarkedAt != -1 && !cursor.isNull(index_disembarkedAt)) {
      model.setDisembarkedAt(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_disembarkedAt)));
    } else {
      model.setDisembarkedAt(global_typeConverterDateConverter.getModelValue(null));
    }
  }

  @Override
  public final boolean exists(JobPassenger model, DatabaseWrapper wrapper) {
    // No key check comes first, so any model, even one with null key fields, runs a COUNT query on
    // both key columns.
    return SQLite.selectCountOf().from(JobPassenger.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(JobPassenger model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The two conditions are joined with AND, so a row must match both qru and passengerId; exists
    // uses this clause.
    clause.and(qru.eq(model.getQru()));
    clause.and(passengerId.eq(model.getPassengerId()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // An insert supplies all 16 columns from the model, both keys included.
    return "INSERT INTO `JobPassenger`(`qru`,`passengerId`,`name`,`mobile`,`re`,`password`,`addressOrigin`,`addressOriginReference`,`latitudeOrigin`,`longitudeOrigin`,`addressDestination`,`latitudeDestination`,`longitudeDestination`,`validateStartDistance`,`embarkedAt`,`disembarkedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The SET list keeps the insert's column order, and the WHERE then takes the key pair, for 18
    // parameters in all.
    return "UPDATE `JobPassenger` SET `qru`=?,`passengerId`=?,`name`=?,`mobile`=?,`re`=?,`password`=?,`addressOrigin`=?,`addressOriginReference`=?,`latitudeOrigin`=?,`longitudeOrigin`=?,`addressDestination`=?,`latitudeDestination`=?,`longitudeDestination`=?,`validateStartDistance`=?,`embarkedAt`=?,`disembarkedAt`=? WHERE `qru`=? AND `passengerId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `JobPassenger` WHERE `qru`=? AND `passengerId`=?";
  }

  @Override
  public final String getCreationQuery() {
    // qru and passengerId are TEXT, so the composite key compares them as text: "1" and "01" are
    // different passengers. The dates are INTEGER and the coordinates REAL, matching the bind
    // methods.
    return "CREATE TABLE IF NOT EXISTS `JobPassenger`(`qru` TEXT, `passengerId` TEXT, `name` TEXT, `mobile` TEXT, `re` TEXT, `password` TEXT, `addressOrigin` TEXT, `addressOriginReference` TEXT, `latitudeOrigin` REAL, `longitudeOrigin` REAL, `addressDestination` TEXT, `latitudeDestination` REAL, `longitudeDestination` REAL, `validateStartDistance` TEXT, `embarkedAt` INTEGER, `disembarkedAt` INTEGER, PRIMARY KEY(`qru`, `passengerId`))";
  }
}
