/*
 * Maps DownstreamMessageTestData objects to a SQLite table for the DBFlow library. The static
 * Property objects name the four columns for building queries, the bind methods copy model fields
 * into insert, update and delete statements or ContentValues, and loadFromCursor reads a row back
 * into a model. Date fields are stored as INTEGER columns through the DateConverter registered
 * with the database holder. The id is an autoincrement primary key; AutoIncrementModelSaver writes
 * the generated key back through updateAutoIncrement. Bind positions in each method must match the
 * column order in the matching SQL string, or values land in the wrong columns.
 */
package br.com.raldazo.taxifonedriver.entity;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class DownstreamMessageTestData_Table extends ModelAdapter<DownstreamMessageTestData>
{
    @NonNull
    public static final Property<Long> id = new Property<Long>(DownstreamMessageTestData.class, "id");
    @NonNull
    public static final Property<String> messageId = new Property<String>(DownstreamMessageTestData.class, "messageId");
    /**
     * The static property is created before any adapter instance exists, so the getter fetches the
     * converter lazily from the adapter that FlowManager registered for the model class.
     */
    @NonNull
    public static final TypeConvertedProperty<Long, Date> sent = new TypeConvertedProperty<Long, Date>(DownstreamMessageTestData.class, "sent", true, new TypeConvertedProperty.TypeConverterGetter()
    {
        public TypeConverter getTypeConverter(@NonNull Class<?> modelClass)
        {
            return ((DownstreamMessageTestData_Table) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
        }
    });
    @NonNull
    public static final TypeConvertedProperty<Long, Date> received = new TypeConvertedProperty<Long, Date>(DownstreamMessageTestData.class, "received", true, new TypeConvertedProperty.TypeConverterGetter()
    {
        public TypeConverter getTypeConverter(@NonNull Class<?> modelClass)
        {
            return ((DownstreamMessageTestData_Table) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
        }
    });
    @NonNull
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, messageId, sent, received};
    /**
     * Converts between Date and a Long column value. Every read and write of sent and received
     * goes through it, so both dates are stored in the same form.
     */
    private final DateConverter dateConverter;

    public DownstreamMessageTestData_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition)
    {
        super(databaseDefinition);
        // Takes the converter the database holder registered for Date, so these columns use the
        // same date conversion as the rest of the database.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    @NonNull
    public final Class<DownstreamMessageTestData> getModelClass()
    {
        return DownstreamMessageTestData.class;
    }

    @Override
    @NonNull
    public final DownstreamMessageTestData newInstance()
    {
        return new DownstreamMessageTestData();
    }

    @Override
    @NonNull
    public final Property getProperty(@NonNull String name)
    {
        // Normalizes the name to its backtick-quoted form, so "id" and "`id`" both find the id
        // property. Any other name throws, which points to a column of another table.
        switch (QueryBuilder.quoteIfNeeded(name))
        {
            case "`id`":
                return id;
            case "`messageId`":
                return messageId;
            case "`sent`":
                return sent;
            case "`received`":
                return received;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final void updateAutoIncrement(@NonNull DownstreamMessageTestData model, @NonNull Number id)
    {
        model.setId(id.longValue());
    }

    @Override
    @Nullable
    public final Number getAutoIncrementingId(@NonNull DownstreamMessageTestData model)
    {
        return model.getId();
    }

    @Override
    @NonNull
    public final String getAutoIncrementingColumnName()
    {
        return "id";
    }

    @Override
    @NonNull
    public final String getCreationQuery()
    {
        return "CREATE TABLE IF NOT EXISTS `DownstreamMessageTestData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `messageId` TEXT, `sent` INTEGER, `received` INTEGER)";
    }

    /**
     * Binds only the three non-id columns starting after the start offset. With start 0 they fill
     * slots 1 to 3 of the insert query without id, so SQLite assigns the key.
     */
    @Override
    public final void bindToInsertStatement(@NonNull DatabaseStatement statement, @NonNull DownstreamMessageTestData model, int start)
    {
        statement.bindStringOrNull(1 + start, model.getMessageId());
        statement.bindNumberOrNull(2 + start, model.getSent() != null ? dateConverter.getDBValue(model.getSent()) : null);
        statement.bindNumberOrNull(3 + start, model.getReceived() != null ? dateConverter.getDBValue(model.getReceived()) : null);
    }

    @Override
    public final void bindToContentValues(@NonNull ContentValues values, @NonNull DownstreamMessageTestData model)
    {
        // Unlike bindToInsertValues, this includes the id, so ContentValues built here address an
        // existing row.
        values.put("`id`", model.getId());
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertValues(@NonNull ContentValues values, @NonNull DownstreamMessageTestData model)
    {
        values.put("`messageId`", model.getMessageId());
        values.put("`sent`", model.getSent() != null ? dateConverter.getDBValue(model.getSent()) : null);
        values.put("`received`", model.getReceived() != null ? dateConverter.getDBValue(model.getReceived()) : null);
    }

    @Override
    public final void bindToStatement(@NonNull DatabaseStatement statement, @NonNull DownstreamMessageTestData model)
    {
        statement.bindNumberOrNull(1, model.getId());
        // The id takes slot 1 and an offset of 1 shifts the other columns to slots 2 to 4,
        // matching the four placeholders of the compiled insert that lists id first.
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(@NonNull DatabaseStatement statement, @NonNull DownstreamMessageTestData model)
    {
        // Slots 1 to 4 fill the SET list in query order, and slot 5 repeats the id for the WHERE
        // clause, so the row is found and rewritten with its own key.
        statement.bindNumberOrNull(1, model.getId());
        statement.bindStringOrNull(2, model.getMessageId());
        statement.bindNumberOrNull(3, model.getSent() != null ? dateConverter.getDBValue(model.getSent()) : null);
        statement.bindNumberOrNull(4, model.getReceived() != null ? dateConverter.getDBValue(model.getReceived()) : null);
        statement.bindNumberOrNull(5, model.getId());
    }

    @Override
    public final void bindToDeleteStatement(@NonNull DatabaseStatement statement, @NonNull DownstreamMessageTestData model)
    {
        statement.bindNumberOrNull(1, model.getId());
    }

    @Override
    public final boolean exists(@NonNull DownstreamMessageTestData model, @NonNull DatabaseWrapper wrapper)
    {
        // A non-null id of zero or below returns false without querying, since such a row was
        // never saved with a generated key. A null or positive id runs a count query on the id
        // condition, so an id of 5 exists only if a row with id 5 is in the table.
        return ((model.getId() != null && model.getId() > 0) || model.getId() == null) && SQLite.selectCountOf().from(DownstreamMessageTestData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    @NonNull
    public final IProperty[] getAllColumnProperties()
    {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    @NonNull
    public final String getTableName()
    {
        return "`DownstreamMessageTestData`";
    }

    @Override
    @NonNull
    public final String getDeleteStatementQuery()
    {
        return "DELETE FROM `DownstreamMessageTestData` WHERE `id`=?";
    }

    @Override
    @NonNull
    public final String getUpdateStatementQuery()
    {
        return "UPDATE `DownstreamMessageTestData` SET `id`=?,`messageId`=?,`sent`=?,`received`=? WHERE `id`=?";
    }

    @Override
    @NonNull
    public final String getCompiledStatementQuery()
    {
        return "INSERT INTO `DownstreamMessageTestData`(`id`,`messageId`,`sent`,`received`) VALUES (?,?,?,?)";
    }

    @Override
    @NonNull
    public final ModelSaver<DownstreamMessageTestData> createSingleModelSaver()
    {
        return new AutoIncrementModelSaver<DownstreamMessageTestData>();
    }

    @Override
    public final void loadFromCursor(@NonNull FlowCursor cursor, @NonNull DownstreamMessageTestData model)
    {
        model.setId(cursor.getLongOrDefault("id", null));
        model.setMessageId(cursor.getStringOrDefault("messageId"));
        // getColumnIndex returns -1 when the column is missing from the cursor's projection. A
        // missing column and a SQL NULL are handled alike: both pass null to the converter instead
        // of reading a long.
        int index_sent = cursor.getColumnIndex("sent");
        if (index_sent != -1 && !cursor.isNull(index_sent))
        {
            model.setSent(dateConverter.getModelValue(cursor.getLong(index_sent)));
        }
        else
        {
            model.setSent(dateConverter.getModelValue(null));
        }
        int index_received = cursor.getColumnIndex("received");
        if (index_received != -1 && !cursor.isNull(index_received))
        {
            model.setReceived(dateConverter.getModelValue(cursor.getLong(index_received)));
        }
        else
        {
            model.setReceived(dateConverter.getModelValue(null));
        }
    }

    @Override
    @NonNull
    public final String getInsertStatementQuery()
    {
        return "INSERT INTO `DownstreamMessageTestData`(`messageId`,`sent`,`received`) VALUES (?,?,?)";
    }

    @Override
    @NonNull
    public final OperatorGroup getPrimaryConditionClause(@NonNull DownstreamMessageTestData model)
    {
        // The primary key is the id alone, so update, delete and exists all find a row by id and
        // nothing else.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.getId()));
        return clause;
    }
}
