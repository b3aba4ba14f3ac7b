package br.com.raldazo.taxifonedriver;

import android.content.Context;

import br.com.raldazo.taxifonedriver.entity.DownstreamMessageTestData_Table;
import br.com.raldazo.taxifonedriver.entity.JobLog_Table;
import br.com.raldazo.taxifonedriver.entity.JobPassenger_Table;
import br.com.raldazo.taxifonedriver.entity.Job_Table;
import br.com.raldazo.taxifonedriver.entity.MessageJobTracking_Table;
import br.com.raldazo.taxifonedriver.entity.NetworkTrafficCount_Table;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity_Table;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * The app's database for the entities. It is the same file, at the same version, that
 * TaxifoneDriverDatabaseOpenHelper creates and upgrades; the helper owns the schema.
 */
public class TaxifoneDriverDatabase {

    private static DatabaseDefinition databaseDefinition;

    /**
     * Opens the database through the open helper and registers the table adapters on it. Called
     * once when the application starts.
     */
    public static synchronized void init(Context context) {
        databaseDefinition = new DatabaseDefinition(new TaxifoneDriverDatabaseOpenHelper(context).getWritableDatabase());
        DatabaseHolder holder = new DatabaseHolder();
        FlowManager.init(
                new Job_Table(holder, databaseDefinition),
                new JobPassenger_Table(holder, databaseDefinition),
                new JobLog_Table(holder, databaseDefinition),
                new MessageJobTracking_Table(holder, databaseDefinition),
                new TextMessageEntity_Table(holder, databaseDefinition),
                new NetworkTrafficCount_Table(holder, databaseDefinition),
                new DownstreamMessageTestData_Table(holder, databaseDefinition));
    }

    public static DatabaseWrapper getWritableDatabase() {
        return databaseDefinition.getWritableDatabase();
    }
}
