/*
 * Builds a database file as a version 10 install would have left it, lets the application's
 * start-up open and upgrade it, and then checks the result through the entity classes. The raw
 * SQLiteDatabase writes the old Job and TextMessageEntity tables, one job and three texts, and
 * version 10, and it is closed before TaxifoneDriverDatabase.init runs. After init, the test
 * checks four things: the texts can be counted by filter, NetworkTrafficCount rows can be saved
 * and found, the old job reads its later columns as unset, a job using the later columns
 * round-trips, and the file's version equals DATABASE_VERSION.
 */
package br.com.raldazo.taxifonedriver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.NetworkTrafficCount;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;

import com.raizlabs.android.dbflow.list.FlowCursorList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TaxifoneDriverDatabaseOpenHelperTest {

    /** The Job columns of a version 10 install (voucherSent was added in 9 and later dropped from new installs). */
    private static final String JOB_V10 = "qru TEXT, type TEXT, qruMessage TEXT, title TEXT, client TEXT, paymentType TEXT,"
            + " selectedPaymentType TEXT, observation TEXT, ccNumber TEXT, ccCode TEXT, ccAtive INTEGER, discountValue REAL,"
            + " discountPercent REAL, status TEXT NOT NULL, lastMessage TEXT, userConfirmedLastMessage INTEGER,"
            + " askReStart INTEGER, askPwdStart INTEGER, askReFinish INTEGER, askPwdFinish INTEGER, price REAL,"
            + " paymentField1Price REAL, paymentField2Price REAL, discount REAL, totalPrice REAL, fixedPrice INTEGER,"
            + " signedTotalPrices TEXT, signedPriceSecCodes TEXT, signedPriceCreditCards TEXT, createdAt INTEGER NOT NULL,"
            + " passengerName TEXT, startedAt INTEGER, finishedAt INTEGER, rating INTEGER, voucher TEXT, scanVoucher INTEGER,"
            + " voucherSent INTEGER, recebaakiTransaction TEXT, paymentField1 TEXT, paymentField2 TEXT,"
            + " flagTaximeterActive INTEGER, showPaymentOnJobOffer INTEGER, PRIMARY KEY(qru)";

    @Test
    public void openingAVersion10DatabaseRunsEveryLaterStepInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        String name = TaxifoneDriverDatabaseOpenHelper.DATABASE_COMPLETE_NAME;
        // Deleting the file first means the CREATE TABLE statements below start from an empty
        // file, not from tables or a version left by an earlier open.
        context.deleteDatabase(name);
        // The file is opened by path, not through the app's open helper, so no create or upgrade
        // step runs while the old schema is written.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
        old.execSQL("CREATE TABLE Job(" + JOB_V10 + ")");
        old.execSQL("CREATE TABLE TextMessageEntity(id INTEGER PRIMARY KEY AUTOINCREMENT, messageOriginId TEXT, type TEXT,"
                + " soundType TEXT, text TEXT, responded INTEGER, response TEXT, createdAt INTEGER NOT NULL)");
        long createdAt = System.currentTimeMillis();
        // createdAt is bound as a millisecond long, the same value later compared with new
        // Date(createdAt) on the read-back job.
        old.execSQL("INSERT INTO Job(qru, type, status, createdAt, price) VALUES ('4001', 'NORMAL', 'Finalizada', ?, 30.0)", new Object[]{createdAt});
        // Each of the three types is stored once. The checks below expect the filter to match two
        // of them and a null filter to match all three.
        for (String type : new String[]{"DIALOG", "QUIZ", "TOAST"}) {
            old.execSQL("INSERT INTO TextMessageEntity(messageOriginId, type, responded, createdAt) VALUES (?, ?, 0, ?)", new Object[]{type, type, createdAt});
        }
        // setVersion stores the schema version in the file. Closing releases the file so init
        // opens it with version 10 as the starting point of the upgrade.
        old.setVersion(10);
        old.close();

        // as the application opens it at start
        TaxifoneDriverDatabase.init(context);

        // 11: the filter column, filled for the dialogs and quizzes already stored, and the traffic table
        assertEquals(2, countTexts("Mensagem"));
        // A null filter is expected to return every stored text, here all three.
        assertEquals(3, countTexts(null));
        // The save and lookup succeed only if the upgrade created the table that holds traffic
        // counts.
        NetworkTrafficCount count = new NetworkTrafficCount();
        count.setDate(new Date(createdAt));
        count.setType("MIDDLEWARE_IN");
        count.setBytes(10L);
        count.save();
        assertNotNull(NetworkTrafficCount.findByDateAndType(new Date(createdAt), "MIDDLEWARE_IN"));

        // the stored job keeps its data and reads the columns added up to 27 as unset
        Job stored = Job.findByQru("4001");
        // A delta of 0 demands exact equality, which holds because 30.0 is stored and read back
        // unchanged.
        assertEquals(30.0, stored.getPrice(), 0);
        assertEquals(new Date(createdAt), stored.getCreatedAt());
        // The upgrade adds columns after the old row already exists, so these columns are NULL for
        // it. They read back as null objects and as false for the boolean.
        assertNull(stored.getKmStart());
        assertNull(stored.getNavigateDestType());
        assertFalse(stored.isShowFinishPrice());

        // a job written with every column of version 27 fits the upgraded table
        Job job = new Job();
        job.setQru("4002");
        job.setType("NORMAL");
        job.setStatus("Recebida");
        job.setCreatedAt(new Date(createdAt));
        job.setKmStart(100.5);
        job.setMinPriceWithDiscount(12.0);
        job.setPaymentField3Price(3.5);
        job.setNavigateDestType("A");
        job.save();
        Job read = Job.findByQru("4002");
        assertEquals(100.5, read.getKmStart(), 0);
        assertEquals(12.0, read.getMinPriceWithDiscount(), 0);
        assertEquals(3.5, read.getPaymentField3Price(), 0);
        assertEquals("A", read.getNavigateDestType());
        // A new helper on the same file reports the version left by the upgrade, which must match
        // DATABASE_VERSION.
        assertEquals(TaxifoneDriverDatabaseOpenHelper.DATABASE_VERSION,
                new TaxifoneDriverDatabaseOpenHelper(context).getReadableDatabase().getVersion());
    }

    /**
     * Counts stored texts from the epoch onward with the given filter. Date(0) as the lower bound
     * includes every row with a non-negative createdAt.
     */
    private static long countTexts(String filter) {
        FlowCursorList<TextMessageEntity> list = TextMessageEntity.findAllByCreatedAtGreaterThanOrEqAndFilter(new Date(0), filter);
        // The finally block closes the cursor list even if getCount throws, so no cursor stays
        // open into the next query.
        try {
            return list.getCount();
        } finally {
            list.close();
        }
    }
}
