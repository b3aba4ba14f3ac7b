/*
 * Creates and migrates the app's SQLite database through Android's SQLiteOpenHelper. A fresh
 * install gets the full schema from onCreate in one pass. An existing database is instead walked
 * one version at a time: onUpgrade and onDowngrade build a method name from each intermediate
 * version number, find it by reflection among this class's public methods, and invoke it with the
 * open database. The upgradeToVersionN methods therefore form a chain whose names must match the
 * version numbers exactly, and DATABASE_VERSION is the last step that chain reaches.
 */
package br.com.raldazo.taxifonedriver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.raldazo.taxifonedriver.util.SqliteUtil;

import java.lang.reflect.Method;

public class TaxifoneDriverDatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Log tag taken from the class's simple name, used by every log call in this helper.
     */
    private static final String TAG = TaxifoneDriverDatabaseOpenHelper.class.getSimpleName();

    public static final String DATABASE_NAME = "TaxifoneDriverDatabase";
    /**
     * Actual file name handed to the superclass, so the file on disk carries the .db suffix while
     * DATABASE_NAME does not.
     */
    public static final String DATABASE_COMPLETE_NAME = DATABASE_NAME + ".db";
    /**
     * Upper bound of the onUpgrade loop; raising it to N only has an effect if a public
     * upgradeToVersionN exists, otherwise the loop stops at the first missing number.
     */
    public static final int DATABASE_VERSION = 27;

    public TaxifoneDriverDatabaseOpenHelper(Context context) {
        // A null cursor factory makes SQLiteOpenHelper use its default cursors.
        super(context, DATABASE_COMPLETE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper only when the database file does not exist yet; no migration runs
     * in that case. That is why the tables here are written in their latest shape, and a column
     * added through a new upgrade method also needs adding here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // AUTOINCREMENT makes SQLite assign id values that are not reused after rows are deleted.
        db.execSQL("CREATE TABLE `DownstreamMessageTestData`(" +
                " `id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `messageId` TEXT," +
                " `sent` INTEGER," +
                " `received` INTEGER" +
                ");");

        // qru is the primary key, so there is at most one Job row per qru. status and createdAt
        // are NOT NULL, so an insert that omits either fails.
        db.execSQL("CREATE TABLE `Job`(" +
                " `qru` TEXT," +
                " `type` TEXT," +
                " `qruMessage` TEXT," +
                " `title` TEXT," +
                " `client` TEXT," +
                " `paymentType` TEXT," +
                " `selectedPaymentType` TEXT," +
                " `observation` TEXT," +
                " `ccNumber` TEXT," +
                " `ccCode` TEXT," +
                " `ccCodeName` TEXT," +
                " `ccAtive` INTEGER," +
                " `discountValue` REAL," +
                " `discountPercent` REAL," +
                " `status` TEXT NOT NULL," +
                " `lastMessage` TEXT," +
                " `userConfirmedLastMessage` INTEGER," +
                " `askReStart` INTEGER," +
                " `askPwdStart` INTEGER," +
                " `reAndPwdStartValidated` INTEGER," +
                " `askReFinish` INTEGER," +
                " `askPwdFinish` INTEGER," +
                " `minPrice` REAL," +
                " `minPriceWithDiscount` REAL," +
                " `price` REAL," +
                " `paymentField1Price` REAL," +
                " `paymentField2Price` REAL," +
                " `paymentField3Price` REAL," +
                " `discount` REAL," +
                " `totalPrice` REAL," +
                " `fixedPrice` INTEGER," +
                " `signedTotalPrices` TEXT," +
                " `signedPriceSecCodes` TEXT," +
                " `signedPriceCreditCards` TEXT," +
                " `createdAt` INTEGER NOT NULL," +
                " `passengerName` TEXT," +
                " `startedAt` INTEGER," +
                " `finishedAt` INTEGER," +
                " `rating` INTEGER," +
                " `voucher` TEXT," +
                " `scanVoucher` INTEGER," +
                " `voucherSent` INTEGER," +
                " `recebaakiTransaction` TEXT," +
                " `paymentField1` TEXT," +
                " `paymentField2` TEXT," +
                " `paymentField3` TEXT," +
                " `flagTaximeterActive` INTEGER," +
                " `showJobTaximeter` INTEGER," +
                " `showPaymentOnJobOffer` INTEGER," +
                " `askKmStart` INTEGER," +
                " `askKmFinish` INTEGER," +
                " `kmHasDecimals` INTEGER," +
                " `kmStart2` INTEGER," +
                " `kmFinish2` INTEGER," +
                " `kmTotal` REAL," +
                " `pricePerKm` REAL," +
                " `blockEditCost` INTEGER," +
                " `askForecast` INTEGER," +
                " `askDriverRating` INTEGER," +
                " `showDestinationAfterPrev` INTEGER," +
                " `showDestination` TEXT," +
                " `etaLabel` TEXT," +
                " `showNotRate` INTEGER," +
                " `showFinishPrice` INTEGER," +
                " `navigateOriginType` TEXT," +
                " `navigateDestType` TEXT," +
                " PRIMARY KEY(`qru`)" +
                ");");

        // The composite key (qru, passengerId) allows several passengers per job but only one row
        // for each passenger within a job.
        db.execSQL("CREATE TABLE `JobPassenger`(" +
                " `qru` TEXT," +
                " `passengerId` TEXT," +
                " `name` TEXT," +
                " `mobile` TEXT," +
                " `re` TEXT," +
                " `password` TEXT," +
                " `addressOrigin` TEXT," +
                " `addressOriginReference` TEXT," +
                " `latitudeOrigin` REAL," +
                " `longitudeOrigin` REAL," +
                " `addressDestination` TEXT," +
                " `latitudeDestination` REAL," +
                " `longitudeDestination` REAL," +
                " `validateStartDistance` TEXT," +
                " `embarkedAt` INTEGER," +
                " `disembarkedAt` INTEGER," +
                " PRIMARY KEY(`qru`,`passengerId`)" +
                ");");

        // One tracking row per messageId; inserting the same messageId twice violates the primary
        // key.
        db.execSQL("CREATE TABLE `MessageJobTracking`(" +
                " `messageId` TEXT," +
                " `startDate` INTEGER," +
                " `jobType` TEXT," +
                " `status` null," +
                " `serializedMessageJob` TEXT," +
                " PRIMARY KEY(`messageId`)" +
                ");");

        // createdAt is NOT NULL here too. filter is the column that upgradeToVersion11 adds and
        // backfills on older databases.
        db.execSQL("CREATE TABLE `TextMessageEntity`(" +
                " `id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `messageOriginId` TEXT," +
                " `type` TEXT," +
                " `soundType` TEXT," +
                " `text` TEXT," +
                " `responded` INTEGER," +
                " `response` TEXT," +
                " `filter` TEXT," +
                " `createdAt` INTEGER NOT NULL" +
                ");");

        db.execSQL("CREATE TABLE `JobLog`(" +
                " `id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `qru` TEXT," +
                " `messageId` TEXT," +
                " `log` TEXT" +
                ");");

        // Keyed by (date, type), so traffic is kept as one byte counter per day and traffic type
        // rather than one row per event.
        db.execSQL("CREATE TABLE `NetworkTrafficCount`(" +
                " `date` TEXT," +
                " `type` TEXT," +
                " `bytes` INTEGER," +
                " PRIMARY KEY(`date`, `type`)" +
                ");");
    }

    /**
     * Walks from oldVersion + 1 up to newVersion, running one migration per step. For example,
     * upgrading from 25 to 27 runs upgradeToVersion26 and then upgradeToVersion27.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        for(int version = oldVersion + 1; version <= newVersion; version++) {

            Method existingMethod = getMigrationMethod("upgradeToVersion" + version);

            // A gap in the chain ends the whole upgrade: migrations for later versions are skipped
            // even if they exist.
            if(existingMethod == null)
                break;

            try {
                // invoke wraps any exception thrown by the migration, such as a failed execSQL, in
                // an InvocationTargetException.
                existingMethod.invoke(this, db);
            } catch (Exception e) {
                // A failed step is only logged and the loop moves on to the next version. Because
                // the exception does not leave onUpgrade, the helper still treats the upgrade as
                // complete.
                Log.d(TAG, "erro inesperado", e);
            }
        }
    }

    /**
     * Mirrors onUpgrade in reverse. For example, going from 27 to 25 looks up
     * downgradeFromVersion27 and then downgradeFromVersion26.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        for(int version = oldVersion - 1; version >= newVersion; version--) {

            Method existingMethod = getMigrationMethod("downgradeFromVersion" + (version + 1)); // para rollback passa o metodo relativo a versao atual (from) e não da versão inferior (para)

            // If the method for a step is not found, the downgrade stops there and no
            // lower-version method is tried.
            if(existingMethod == null)
                break;

            try {
                existingMethod.invoke(this, db);
            } catch (Exception e) {
                // As in onUpgrade, a failure in one step is logged and does not stop the steps
                // after it.
                Log.d(TAG, "erro inesperado", e);
            }
        }
    }

    // Looks up a public migration method of this class by its name.
    private Method getMigrationMethod(String methodName){
        try {
            // getMethods returns only public methods, including inherited ones. A migration
            // declared non-public would therefore never be found, and the chain would stop at its
            // version.
            Method[] methods = this.getClass().getMethods();
            for (Method method : methods) {
                // Matches by name alone and returns the first hit; the parameter types are not
                // checked.
                if (method.getName().equals(methodName))
                    return method;
            }
        } catch (Exception ignored){}

        // Null tells the caller that no migration exists for this version, which ends its loop.
        return null;
    }

    public void upgradeToVersion2(SQLiteDatabase db){
        // A plain ALTER TABLE fails if the column already exists; the exception reaches onUpgrade,
        // which logs it.
        db.execSQL("alter table Job add column rating integer;");
    }

    public void upgradeToVersion3(SQLiteDatabase db){
        // Same JobLog definition as in onCreate, so upgraded and freshly created databases end up
        // with an identical table.
        db.execSQL("CREATE TABLE `JobLog`(" +
                " `id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `qru` TEXT," +
                " `messageId` TEXT," +
                " `log` TEXT" +
                ");");
    }

    public void upgradeToVersion4(SQLiteDatabase db){

        // The existence check makes this step a no-op on a database that already has the column,
        // instead of letting the ALTER throw.
        if(!SqliteUtil.columnExists("Job", "signedTotalPrices", db))
            db.execSQL("ALTER TABLE Job ADD COLUMN signedTotalPrices TEXT;");
    }

    public void upgradeToVersion5(SQLiteDatabase db){

        // The statements run in order, and the first failure aborts the method. The ALTERs before
        // it stay applied and those after it are skipped.
        db.execSQL("ALTER TABLE Job ADD COLUMN signedPriceSecCodes TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN signedPriceCreditCards TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN selectedPaymentType TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN voucher TEXT;");
        db.execSQL("ALTER TABLE JobPassenger ADD COLUMN `embarkedAt` INTEGER;");
        db.execSQL("ALTER TABLE JobPassenger ADD COLUMN `disembarkedAt` INTEGER;");
    }

    public void upgradeToVersion6(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN recebaakiTransaction TEXT;");
    }

    public void upgradeToVersion7(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN fixedPrice INTEGER;");
    }

    public void upgradeToVersion8(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField1 TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField2 TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField1Price REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField2Price REAL;");
    }

    public void upgradeToVersion9(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN scanVoucher INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN voucherSent INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN flagTaximeterActive INTEGER;");
    }

    public void upgradeToVersion10(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN showPaymentOnJobOffer INTEGER;");
    }


    public void upgradeToVersion11(SQLiteDatabase db){

        // The new column is NULL for existing rows; the two updates below fill it only for DIALOG
        // and QUIZ rows, and rows of any other type keep NULL.
        db.execSQL("ALTER TABLE TextMessageEntity ADD COLUMN filter TEXT;");
        db.execSQL("update TextMessageEntity set filter = 'Mensagem' where type = 'DIALOG';");
        db.execSQL("update TextMessageEntity set filter = 'Mensagem' where type = 'QUIZ';");

        // Same NetworkTrafficCount definition as in onCreate.
        db.execSQL("CREATE TABLE `NetworkTrafficCount`(" +
                " `date` TEXT," +
                " `type` TEXT," +
                " `bytes` INTEGER," +
                " PRIMARY KEY(`date`, `type`)" +
                ");");
    }

    public void upgradeToVersion12(SQLiteDatabase db){

        // Because these ALTERs run in sequence, a failure on askKmStart would also skip the km and
        // pricing columns that follow it.
        db.execSQL("ALTER TABLE Job ADD COLUMN askKmStart INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN askKmFinish INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN kmStart INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN kmFinish INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN pricePerKm REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN blockEditCost INTEGER;");
    }

    public void upgradeToVersion13(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN askForecast INTEGER;");
    }

    public void upgradeToVersion14(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN askDriverRating INTEGER;");
    }

    public void upgradeToVersion15(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN showDestinationAfterPrev INTEGER;");
    }

    // Re-applies migrations 10 to 15, each one independently of the others' failures.
    public void upgradeToVersion16(SQLiteDatabase db){

        try{ upgradeToVersion10(db); }catch (Exception e){ Log.d(TAG, "erro ao atualizar banco"); }
        try{ upgradeToVersion11(db); }catch (Exception e){ Log.d(TAG, "erro ao atualizar banco"); }
        try{ upgradeToVersion12(db); }catch (Exception e){ Log.d(TAG, "erro ao atualizar banco"); }
        try{ upgradeToVersion13(db); }catch (Exception e){ Log.d(TAG, "erro ao atualizar banco"); }
        try{ upgradeToVersion14(db); }catch (Exception e){ Log.d(TAG, "erro ao atualizar banco"); }
        try{ upgradeToVersion15(db); }catch (Exception e){ Log.d(TAG, "erro ao atualizar banco"); }
    }

    public void upgradeToVersion17(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN reAndPwdStartValidated INTEGER;");
    }

    public void upgradeToVersion18(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN minPrice REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN showJobTaximeter INTEGER;");
    }

    public void upgradeToVersion19(SQLiteDatabase db){

        // Adds the columns before the update below copies data into them, so this order is
        // required.
        db.execSQL("ALTER TABLE Job ADD COLUMN kmStart2 REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN kmFinish2 REAL;");
        // Copies each row's existing kmStart and kmFinish values into the new columns, so jobs
        // recorded before this version keep their readings.
        db.execSQL("update Job set kmStart2 = kmStart, kmFinish2 = kmFinish;");
    }

    public void upgradeToVersion20(SQLiteDatabase db){

        // Two Job columns are added in one step; if the first ALTER fails, showDestination is not
        // added.
        db.execSQL("ALTER TABLE Job ADD COLUMN ccCodeName TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN showDestination TEXT;");
    }

    public void upgradeToVersion21(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN etaLabel TEXT;");
    }

    public void upgradeToVersion22(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN showNotRate INTEGER;");
    }

    public void upgradeToVersion23(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN showFinishPrice INTEGER;");
    }

    public void upgradeToVersion24(SQLiteDatabase db){
        db.execSQL("ALTER TABLE Job ADD COLUMN kmHasDecimals INTEGER;");
    }

    public void upgradeToVersion25(SQLiteDatabase db){
        // minPriceWithDiscount matches the column listed in onCreate's Job table.
        db.execSQL("ALTER TABLE Job ADD COLUMN minPriceWithDiscount REAL;");
    }

    public void upgradeToVersion26(SQLiteDatabase db){

        // The three ALTERs run in order, and a failure stops the rest of this step.
        db.execSQL("ALTER TABLE Job ADD COLUMN kmTotal REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN navigateOriginType TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN navigateDestType TEXT;");
    }

    public void upgradeToVersion27(SQLiteDatabase db){
        // This is the step reached when DATABASE_VERSION is 27, and it completes the third payment
        // field added alongside fields 1 and 2 in upgradeToVersion8.
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField3 TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField3Price REAL;");
    }
}
