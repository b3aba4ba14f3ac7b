/*
 * Maps Job objects to and from rows of the SQLite table `Job` through the DBFlow ORM. The static
 * Property fields name each column for building queries, and getProperty hands the same instances
 * back by name. The bind methods copy a Job's getters into ContentValues or into numbered
 * statement slots, and loadFromCursor copies a row back through the setters. The qru column is the
 * key for every update, delete and existence check. The column order in ALL_COLUMN_PROPERTIES, the
 * SQL strings and the bind indices must stay the same, and two converters set in the constructor
 * are shared by the instance methods and the static typed properties.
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
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

/**
 * This is generated code. This module helps in easy retrieval of {@link Job}. This is generated
 * where basic SQL Operation Queries are utilized
 */
public final class Job_Table extends ModelAdapter<Job> {
  /**
   * Type converter for Date
   **/
  private final DateConverter global_typeConverterDateConverter;
  /**
   * Type converter for boolean
   **/
  private final BooleanConverter global_typeConverterBooleanConverter;

  /**
   * Primary Key
   **/
  public static final Property<String> qru = new Property<String>(Job.class, "qru");

  /**
   * Each plain Property carries only the model class and the unquoted column name. Query code
   * builds conditions from these fields, the way getPrimaryConditionClause calls qru.eq, and
   * getProperty returns these same instances rather than new ones.
   */
  public static final Property<String> type = new Property<String>(Job.class, "type");

  public static final Property<String> qruMessage = new Property<String>(Job.class, "qruMessage");

  /**
   * Like most String columns here, title is a TEXT column that accepts NULL: it is bound with
   * bindStringOrNull and read back with getStringOrDefault, so a null title survives a save and
   * reload as null.
   */
  public static final Property<String> title = new Property<String>(Job.class, "title");

  public static final Property<String> client = new Property<String>(Job.class, "client");

  /**
   * paymentType and selectedPaymentType are two separate TEXT columns in slots 6 and 7. Each is
   * bound and loaded on its own, and nothing in this adapter copies one into the other.
   */
  public static final Property<String> paymentType = new Property<String>(Job.class, "paymentType");

  public static final Property<String> selectedPaymentType = new Property<String>(Job.class, "selectedPaymentType");

  public static final Property<String> observation = new Property<String>(Job.class, "observation");

  public static final Property<String> ccNumber = new Property<String>(Job.class, "ccNumber");

  public static final Property<String> ccCode = new Property<String>(Job.class, "ccCode");

  public static final Property<String> ccCodeName = new Property<String>(Job.class, "ccCodeName");

  /**
   * ccAtive is the only Boolean column declared as a TypeConvertedProperty. Its model side is a
   * nullable Boolean and its database side is an Integer, as the generic arguments give. The other
   * Boolean columns are plain Property<Boolean> backed by primitive getters, and the bind methods
   * write them as 1 or 0 directly.
   */
  public static final TypeConvertedProperty<Integer, Boolean> ccAtive = new TypeConvertedProperty<Integer, Boolean>(Job.class, "ccAtive",true,
    new TypeConvertedProperty.TypeConverterGetter() {
      // The getter is called with the model class when a query needs the converter, not when the
      // static field is built. That timing is why it can reach instance state that the constructor
      // fills later.
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        // The converter is an instance field, so the getter asks FlowManager for the adapter
        // registered for the model class and casts it. If the adapter registered for that class
        // were not a Job_Table, this cast would throw ClassCastException.
        Job_Table adapter = (Job_Table) FlowManager.getInstanceAdapter(modelClass);
        // This returns the same BooleanConverter that the bind and load methods use. Query values
        // for ccAtive therefore take the same Integer form as the stored values they are compared
        // with.
        return adapter.global_typeConverterBooleanConverter;
      }
    });

  /**
   * discountValue and discountPercent are REAL columns bound with bindDoubleOrNull and read with a
   * null default. A null Double is stored as NULL and comes back as null, not as 0.0.
   */
  public static final Property<Double> discountValue = new Property<Double>(Job.class, "discountValue");

  public static final Property<Double> discountPercent = new Property<Double>(Job.class, "discountPercent");

  /**
   * status is one of two columns declared NOT NULL ON CONFLICT FAIL in getCreationQuery. Inserting
   * or updating a Job whose getStatus() is null makes the statement fail instead of storing the
   * row.
   */
  public static final Property<String> status = new Property<String>(Job.class, "status");

  public static final Property<String> lastMessage = new Property<String>(Job.class, "lastMessage");

  /**
   * userConfirmedLastMessage is backed by a primitive boolean getter, so it is never NULL when
   * written: it is stored as INTEGER 1 or 0. On load, a NULL or absent column becomes false.
   */
  public static final Property<Boolean> userConfirmedLastMessage = new Property<Boolean>(Job.class, "userConfirmedLastMessage");

  public static final Property<Boolean> askReStart = new Property<Boolean>(Job.class, "askReStart");

  public static final Property<Boolean> askPwdStart = new Property<Boolean>(Job.class, "askPwdStart");

  public static final Property<Boolean> reAndPwdStartValidated = new Property<Boolean>(Job.class, "reAndPwdStartValidated");

  public static final Property<Boolean> askReFinish = new Property<Boolean>(Job.class, "askReFinish");

  public static final Property<Boolean> askPwdFinish = new Property<Boolean>(Job.class, "askPwdFinish");

  /**
   * The price columns from minPrice to totalPrice are all REAL and nullable on both write and
   * read. This adapter stores each as given and derives none of them from another.
   */
  public static final Property<Double> minPrice = new Property<Double>(Job.class, "minPrice");

  public static final Property<Double> minPriceWithDiscount = new Property<Double>(Job.class, "minPriceWithDiscount");

  public static final Property<Double> price = new Property<Double>(Job.class, "price");

  public static final Property<Double> paymentField1Price = new Property<Double>(Job.class, "paymentField1Price");

  public static final Property<Double> paymentField2Price = new Property<Double>(Job.class, "paymentField2Price");

  public static final Property<Double> paymentField3Price = new Property<Double>(Job.class, "paymentField3Price");

  /**
   * discount is its own column in slot 29. It is not computed from discountValue (slot 13) or
   * discountPercent (slot 14), and all three are written and read independently.
   */
  public static final Property<Double> discount = new Property<Double>(Job.class, "discount");

  public static final Property<Double> totalPrice = new Property<Double>(Job.class, "totalPrice");

  public static final Property<Boolean> fixedPrice = new Property<Boolean>(Job.class, "fixedPrice");

  /**
   * The three signed* columns are stored as opaque TEXT. This adapter neither parses nor checks
   * them, and only copies them between the model and slots 32 to 34.
   */
  public static final Property<String> signedTotalPrices = new Property<String>(Job.class, "signedTotalPrices");

  public static final Property<String> signedPriceSecCodes = new Property<String>(Job.class, "signedPriceSecCodes");

  public static final Property<String> signedPriceCreditCards = new Property<String>(Job.class, "signedPriceCreditCards");

  /**
   * createdAt maps a Date in the model to a Long in the database through the DateConverter. Its
   * column is INTEGER NOT NULL ON CONFLICT FAIL, so a Job with a null createdAt is bound as NULL
   * and then rejected on insert or update.
   */
  public static final TypeConvertedProperty<Long, Date> createdAt = new TypeConvertedProperty<Long, Date>(Job.class, "createdAt",true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        // This follows the same lookup as ccAtive's getter but hands back the DateConverter. The
        // same lookup is repeated for startedAt and finishedAt, so all three date columns share
        // one converter instance.
        Job_Table adapter = (Job_Table) FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
      }
    });

  public static final Property<String> passengerName = new Property<String>(Job.class, "passengerName");

  /**
   * Unlike createdAt, startedAt and finishedAt have no NOT NULL constraint. A Job that has not
   * started or finished can be stored with these left null.
   */
  public static final TypeConvertedProperty<Long, Date> startedAt = new TypeConvertedProperty<Long, Date>(Job.class, "startedAt",true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        Job_Table adapter = (Job_Table) FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
      }
    });

  public static final TypeConvertedProperty<Long, Date> finishedAt = new TypeConvertedProperty<Long, Date>(Job.class, "finishedAt",true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        Job_Table adapter = (Job_Table) FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
      }
    });

  /**
   * rating is a nullable Integer. It is written with bindNumberOrNull and read with
   * getIntOrDefault and a null default, so an unset rating stays distinct from a rating of 0.
   */
  public static final Property<Integer> rating = new Property<Integer>(Job.class, "rating");

  public static final Property<String> voucher = new Property<String>(Job.class, "voucher");

  /**
   * scanVoucher is a primitive flag stored as 1 or 0. The voucher text beside it is a separate
   * nullable TEXT column.
   */
  public static final Property<Boolean> scanVoucher = new Property<Boolean>(Job.class, "scanVoucher");

  public static final Property<String> recebaakiTransaction = new Property<String>(Job.class, "recebaakiTransaction");

  /**
   * paymentField1 to paymentField3 are TEXT columns in slots 43 to 45. They are separate from the
   * REAL paymentField1Price to paymentField3Price columns in slots 26 to 28, and no code here
   * links a field to its price.
   */
  public static final Property<String> paymentField1 = new Property<String>(Job.class, "paymentField1");

  public static final Property<String> paymentField2 = new Property<String>(Job.class, "paymentField2");

  public static final Property<String> paymentField3 = new Property<String>(Job.class, "paymentField3");

  public static final Property<Boolean> flagTaximeterActive = new Property<Boolean>(Job.class, "flagTaximeterActive");

  public static final Property<Boolean> showJobTaximeter = new Property<Boolean>(Job.class, "showJobTaximeter");

  public static final Property<Boolean> showPaymentOnJobOffer = new Property<Boolean>(Job.class, "showPaymentOnJobOffer");

  public static final Property<Boolean> askKmStart = new Property<Boolean>(Job.class, "askKmStart");

  public static final Property<Boolean> askKmFinish = new Property<Boolean>(Job.class, "askKmFinish");

  public static final Property<Boolean> kmHasDecimals = new Property<Boolean>(Job.class, "kmHasDecimals");

  /**
   * The column is named kmStart2, but the model accessors are getKmStart and setKmStart; kmFinish2
   * likewise pairs with getKmFinish and setKmFinish. Renaming a column means changing this
   * property, all four SQL strings, the ContentValues key and the loadFromCursor key, while the
   * accessors stay as they are.
   */
  public static final Property<Double> kmStart2 = new Property<Double>(Job.class, "kmStart2");

  public static final Property<Double> kmFinish2 = new Property<Double>(Job.class, "kmFinish2");

  public static final Property<Double> kmTotal = new Property<Double>(Job.class, "kmTotal");

  public static final Property<Boolean> blockEditCost = new Property<Boolean>(Job.class, "blockEditCost");

  /**
   * pricePerKm is a nullable REAL column, kept separately from kmTotal and the price columns. The
   * adapter stores whatever value the model holds and computes nothing from the km fields.
   */
  public static final Property<Double> pricePerKm = new Property<Double>(Job.class, "pricePerKm");

  public static final Property<Boolean> askForecast = new Property<Boolean>(Job.class, "askForecast");

  public static final Property<Boolean> showDestinationAfterPrev = new Property<Boolean>(Job.class, "showDestinationAfterPrev");

  /**
   * showDestination is a TEXT column even though the showDestinationAfterPrev column beside it is
   * a boolean flag. Each is bound with its own method: bindStringOrNull here, bindLong for the
   * flag.
   */
  public static final Property<String> showDestination = new Property<String>(Job.class, "showDestination");

  public static final Property<Boolean> askDriverRating = new Property<Boolean>(Job.class, "askDriverRating");
  /**
   * etaLabel sits in slot 61, between the boolean columns askDriverRating and showNotRate. Every
   * slot-numbered method must keep that position.
   */
  public static final Property<String> etaLabel = new Property<String>(Job.class, "etaLabel");

  public static final Property<Boolean> showNotRate = new Property<Boolean>(Job.class, "showNotRate");
  public static final Property<Boolean> showFinishPrice = new Property<Boolean>(Job.class, "showFinishPrice");

  /**
   * navigateOriginType and navigateDestType are the last two columns, in slots 64 and 65. In the
   * update statement the WHERE key follows them in slot 66.
   */
  public static final Property<String> navigateOriginType = new Property<String>(Job.class, "navigateOriginType");
  public static final Property<String> navigateDestType = new Property<String>(Job.class, "navigateDestType");

  /**
   * Lists all 65 columns in the order used by getCreationQuery, the insert and update column lists
   * and the bind slot numbers. For example, qru is slot 1, createdAt is slot 35 and
   * navigateDestType is slot 65. getAllColumnProperties returns this array itself, not a copy, so
   * adding a column means appending it here and in every one of those places at the same position.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{
      qru,
      type,
      qruMessage,
      title,
      client,
      paymentType,
      selectedPaymentType,
      observation,
      ccNumber,
      ccCode,
      ccCodeName,
      ccAtive,
      discountValue,
      discountPercent,
      status,
      lastMessage,
      userConfirmedLastMessage,
      askReStart,
      askPwdStart,
      reAndPwdStartValidated,
      askReFinish,
      askPwdFinish,
      minPrice,
      minPriceWithDiscount,
      price,
      paymentField1Price,
      paymentField2Price,
      paymentField3Price,
      discount,
      totalPrice,
      fixedPrice,
      signedTotalPrices,
      signedPriceSecCodes,
      signedPriceCreditCards,
      createdAt,
      passengerName,
      startedAt,
      finishedAt,
      rating,
      voucher,
      scanVoucher,
      recebaakiTransaction,
      paymentField1,
      paymentField2,
      paymentField3,
      flagTaximeterActive,
      showJobTaximeter,
      showPaymentOnJobOffer,
      askKmStart,
      askKmFinish,
      kmHasDecimals,
      kmStart2,
      kmFinish2,
      kmTotal,
      blockEditCost,
      pricePerKm,
      askForecast,
      showDestinationAfterPrev,
      showDestination,
      askDriverRating,
      etaLabel,
      showNotRate,
      showFinishPrice,
      navigateOriginType,
      navigateDestType};


  /**
   * getProperty resolves a column name to its static Property. It first quotes the name with
   * backticks and then matches it exactly and case-sensitively. For example, "status" becomes
   * "`status`" and returns status, while "Status" matches no case and throws.
   */
  @Override
  public final Property getProperty(String propertyName) {
    // Quoting before the switch lets callers pass a name either bare or already in backticks,
    // since both forms reach the same backticked case label.
    String name = QueryBuilder.quoteIfNeeded(propertyName);
    // A switch on a String compares with equals, so only these exact spellings match. The case
    // list must hold one entry per element of ALL_COLUMN_PROPERTIES, or a column becomes
    // unreachable by name.
    switch (name) {
      case "`qru`": {
        return qru;
      }
      case "`type`": {
        return type;
      }
      case "`qruMessage`": {
        return qruMessage;
      }
      case "`title`": {
        return title;
      }
      case "`client`": {
        return client;
      }
      case "`paymentType`": {
        return paymentType;
      }
      case "`selectedPaymentType`": {
        return selectedPaymentType;
      }
      case "`observation`": {
        return observation;
      }
      case "`ccNumber`": {
        return ccNumber;
      }
      case "`ccCode`": {
        return ccCode;
      }
      case "`ccCodeName`": {
        return ccCodeName;
      }
      case "`ccAtive`": {
        return ccAtive;
      }
      case "`discountValue`": {
        return discountValue;
      }
      case "`discountPercent`": {
        return discountPercent;
      }
      case "`status`": {
        return status;
      }
      case "`lastMessage`": {
        return lastMessage;
      }
      case "`userConfirmedLastMessage`": {
        return userConfirmedLastMessage;
      }
      case "`askReStart`": {
        return askReStart;
      }
      case "`askPwdStart`": {
        return askPwdStart;
      }
      case "`reAndPwdStartValidated`": {
        return reAndPwdStartValidated;
      }
      case "`askReFinish`": {
        return askReFinish;
      }
      case "`askPwdFinish`": {
        return askPwdFinish;
      }
      case "`minPrice`": {
        return minPrice;
      }
      case "`minPriceWithDiscount`": {
        return minPriceWithDiscount;
      }
      case "`price`": {
        return price;
      }
      case "`paymentField1Price`": {
        return paymentField1Price;
      }
      case "`paymentField2Price`": {
        return paymentField2Price;
      }
      case "`paymentField3Price`": {
        return paymentField3Price;
      }
      case "`discount`": {
        return discount;
      }
      case "`totalPrice`": {
        return totalPrice;
      }
      case "`fixedPrice`": {
        return fixedPrice;
      }
      case "`signedTotalPrices`": {
        return signedTotalPrices;
      }
      case "`signedPriceSecCodes`": {
        return signedPriceSecCodes;
      }
      case "`signedPriceCreditCards`": {
        return signedPriceCreditCards;
      }
      case "`createdAt`": {
        return createdAt;
      }
      case "`passengerName`": {
        return passengerName;
      }
      case "`startedAt`": {
        return startedAt;
      }
      case "`finishedAt`": {
        return finishedAt;
      }
      case "`rating`": {
        return rating;
      }
      case "`voucher`": {
        return voucher;
      }
      case "`scanVoucher`": {
        return scanVoucher;
      }
      case "`recebaakiTransaction`": {
        return recebaakiTransaction;
      }
      case "`paymentField1`": {
        return paymentField1;
      }
      case "`paymentField2`": {
        return paymentField2;
      }
      case "`paymentField3`": {
        return paymentField3;
      }
      case "`flagTaximeterActive`": {
        return flagTaximeterActive;
      }
      case "`showJobTaximeter`": {
        return showJobTaximeter;
      }
      case "`showPaymentOnJobOffer`": {
       return showPaymentOnJobOffer;
      }
      case "`askKmStart`": {
        return askKmStart;
      }
      case "`askKmFinish`": {
        return askKmFinish;
      }
      case "`kmHasDecimals`": {
        return kmHasDecimals;
      }
      case "`kmStart2`": {
        return kmStart2;
      }
      case "`kmFinish2`": {
        return kmFinish2;
      }
      case "`kmTotal`": {
        return kmTotal;
      }
      case "`blockEditCost`": {
        return blockEditCost;
      }
      case "`pricePerKm`": {
        return pricePerKm;
      }
      case "`askForecast`": {
        return askForecast;
      }
      case "`showDestinationAfterPrev`": {
        return showDestinationAfterPrev;
      }
      case "`showDestination`": {
        return showDestination;
      }
      case "`askDriverRating`": {
        return askDriverRating;
      }
      case "`etaLabel`":{
        return etaLabel;
      }
      case "`showNotRate`": {
        return showNotRate;
      }
      case "`showFinishPrice`": {
        return showFinishPrice;
      }
      case "`navigateOriginType`": {
        return navigateOriginType;
      }
      case "`navigateDestType`": {
        return navigateDestType;
      }
      // An unknown name throws IllegalArgumentException instead of returning null. Code that looks
      // up names from outside input has to catch it, not test the result.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * The converters are looked up by their model-side class, Date and Boolean, from the holder
   * passed in. The casts require the holder to have registered a DateConverter and a
   * BooleanConverter for those classes, or construction throws ClassCastException. The static
   * property getters above read these same two fields from the registered instance.
   */
  public Job_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    global_typeConverterBooleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  /**
   * The static properties are built with Job.class, and their converter getters receive the model
   * class back. That class is how the getters find this adapter through FlowManager.
   */
  @Override
  public final Class<Job> getModelClass() {
    return Job.class;
  }

  /**
   * Returns a blank Job from the no-argument constructor, which loadFromCursor then fills field by
   * field from a row.
   */
  @Override
  public final Job newInstance() {
    return new Job();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * The name is quoted in backticks, the same way every SQL string in this class writes it.
   */
  @Override
  public final String getTableName() {
    return "`Job`";
  }

  /**
   * Fills ContentValues keyed by backtick-quoted column names, whereas loadFromCursor reads
   * unquoted names. Nullable String, Double and Integer getters go in as they are, so null becomes
   * NULL. Primitive booleans become the ints 1 or 0. ccAtive and the three dates pass through
   * their converters only when they are not null.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, Job model) {
    values.put("`qru`", model.getQru());
    values.put("`type`", model.getType());
    values.put("`qruMessage`", model.getQruMessage());
    values.put("`title`", model.getTitle());
    values.put("`client`", model.getClient());
    values.put("`paymentType`", model.getPaymentType());
    values.put("`selectedPaymentType`", model.getSelectedPaymentType());
    values.put("`observation`", model.getObservation());
    values.put("`ccNumber`", model.getCcNumber());
    values.put("`ccCode`", model.getCcCode());
    values.put("`ccCodeName`", model.getCcCodeName());
    // The null check keeps a null ccAtive out of the converter and stores NULL directly. Only a
    // TRUE or FALSE value is turned into its database form by
    // global_typeConverterBooleanConverter.
    values.put("`ccAtive`", model.isCcAtive() != null ? global_typeConverterBooleanConverter.getDBValue(model.isCcAtive()) : null);
    values.put("`discountValue`", model.getDiscountValue());
    values.put("`discountPercent`", model.getDiscountPercent());
    values.put("`status`", model.getStatus());
    values.put("`lastMessage`", model.getLastMessage());
    // A primitive boolean has no null state, so each such flag is always written as the int 1 or
    // 0. For example, isUserConfirmedLastMessage() returning true stores 1.
    values.put("`userConfirmedLastMessage`", model.isUserConfirmedLastMessage() ? 1 : 0);
    values.put("`askReStart`", model.isAskReStart() ? 1 : 0);
    values.put("`askPwdStart`", model.isAskPwdStart() ? 1 : 0);
    values.put("`reAndPwdStartValidated`", model.isReAndPwdStartValidated() ? 1 : 0);
    values.put("`askReFinish`", model.isAskReFinish() ? 1 : 0);
    values.put("`askPwdFinish`", model.isAskPwdFinish() ? 1 : 0);
    values.put("`minPrice`", model.getMinPrice());
    values.put("`minPriceWithDiscount`", model.getMinPriceWithDiscount());
    values.put("`price`", model.getPrice());
    values.put("`paymentField1Price`", model.getPaymentField1Price());
    values.put("`paymentField2Price`", model.getPaymentField2Price());
    values.put("`paymentField3Price`", model.getPaymentField3Price());
    values.put("`discount`", model.getDiscount());
    values.put("`totalPrice`", model.getTotalPrice());
    values.put("`fixedPrice`", model.isFixedPrice() ? 1 : 0);
    values.put("`signedTotalPrices`", model.getSignedTotalPrices());
    values.put("`signedPriceSecCodes`", model.getSignedPriceSecCodes());
    values.put("`signedPriceCreditCards`", model.getSignedPriceCreditCards());
    // A null createdAt is put as NULL here, which the column's NOT NULL ON CONFLICT FAIL
    // constraint then rejects when the values are written.
    values.put("`createdAt`", model.getCreatedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getCreatedAt()) : null);
    values.put("`passengerName`", model.getPassengerName());
    values.put("`startedAt`", model.getStartedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getStartedAt()) : null);
    values.put("`finishedAt`", model.getFinishedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getFinishedAt()) : null);
    values.put("`rating`", model.getRating());
    values.put("`voucher`", model.getVoucher());
    values.put("`scanVoucher`", model.isScanVoucher() ? 1 : 0);
    values.put("`recebaakiTransaction`", model.getRecebaakiTransaction());
    values.put("`paymentField1`", model.getPaymentField1());
    values.put("`paymentField2`", model.getPaymentField2());
    values.put("`paymentField3`", model.getPaymentField3());
    values.put("`flagTaximeterActive`", model.isFlagTaximeterActive() ? 1 : 0);
    values.put("`showJobTaximeter`", model.isShowJobTaximeter() ? 1 : 0);
    values.put("`showPaymentOnJobOffer`", model.isShowPaymentOnJobOffer() ? 1 : 0);
    values.put("`askKmStart`", model.isAskKmStart() ? 1 : 0);
    values.put("`askKmFinish`", model.isAskKmFinish() ? 1 : 0);
    values.put("`kmHasDecimals`", model.isKmHasDecimals() ? 1 : 0);
    // The kmStart2 and kmFinish2 keys take their values from getKmStart and getKmFinish, which is
    // the column-to-accessor pairing that loadFromCursor reverses.
    values.put("`kmStart2`", model.getKmStart());
    values.put("`kmFinish2`", model.getKmFinish());
    values.put("`kmTotal`", model.getKmTotal());
    values.put("`blockEditCost`", model.isBlockEditCost() ? 1 : 0);
    values.put("`pricePerKm`", model.getPricePerKm());
    values.put("`askForecast`", model.isAskForecast() ? 1 : 0);
    values.put("`showDestinationAfterPrev`", model.isShowDestinationAfterPrev() ? 1 : 0);
    values.put("`showDestination`", model.getShowDestination());
    values.put("`askDriverRating`", model.isAskDriverRating() ? 1 : 0);
    values.put("`etaLabel`", model.getEtaLabel());
    values.put("`showNotRate`", model.isShowNotRate() ? 1 : 0);
    values.put("`showFinishPrice`", model.isShowFinishPrice() ? 1 : 0);
    values.put("`navigateOriginType`", model.getNavigateOriginType());
    values.put("`navigateDestType`", model.getNavigateDestType());
  }

  /**
   * bindToInsertStatement binds each column to slot index plus start, so the statement may hold
   * other parameters before these 65. For example, with start 0, qru goes to slot 1 and
   * navigateDestType to slot 65. With start 2 they go to slots 3 and 67. The order has to match
   * the column list of getCompiledStatementQuery.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Job model,
      int start) {
    statement.bindStringOrNull(1 + start, model.getQru());
    statement.bindStringOrNull(2 + start, model.getType());
    statement.bindStringOrNull(3 + start, model.getQruMessage());
    statement.bindStringOrNull(4 + start, model.getTitle());
    statement.bindStringOrNull(5 + start, model.getClient());
    statement.bindStringOrNull(6 + start, model.getPaymentType());
    statement.bindStringOrNull(7 + start, model.getSelectedPaymentType());
    statement.bindStringOrNull(8 + start, model.getObservation());
    statement.bindStringOrNull(9 + start, model.getCcNumber());
    statement.bindStringOrNull(10 + start, model.getCcCode());
    statement.bindStringOrNull(11 + start, model.getCcCodeName());
    // Converted values are bound with bindNumberOrNull, because the converter output is a number
    // and a null model value must become SQL NULL, not 0.
    statement.bindNumberOrNull(12 + start, model.isCcAtive() != null ? global_typeConverterBooleanConverter.getDBValue(model.isCcAtive()) : null);
    statement.bindDoubleOrNull(13 + start, model.getDiscountValue());
    statement.bindDoubleOrNull(14 + start, model.getDiscountPercent());
    statement.bindStringOrNull(15 + start, model.getStatus());
    statement.bindStringOrNull(16 + start, model.getLastMessage());
    // Flags are bound as longs, 1L or 0L, to match the INTEGER columns that getCreationQuery
    // declares for them.
    statement.bindLong(17 + start, model.isUserConfirmedLastMessage() ? 1L : 0L);
    statement.bindLong(18 + start, model.isAskReStart() ? 1L : 0L);
    statement.bindLong(19 + start, model.isAskPwdStart() ? 1L : 0L);
    statement.bindLong(20 + start, model.isReAndPwdStartValidated() ? 1L : 0L);
    statement.bindLong(21 + start, model.isAskReFinish() ? 1L : 0L);
    statement.bindLong(22 + start, model.isAskPwdFinish() ? 1L : 0L);
    statement.bindDoubleOrNull(23 + start, model.getMinPrice());
    statement.bindDoubleOrNull(24 + start, model.getMinPriceWithDiscount());
    statement.bindDoubleOrNull(25 + start, model.getPrice());
    statement.bindDoubleOrNull(26 + start, model.getPaymentField1Price());
    statement.bindDoubleOrNull(27 + start, model.getPaymentField2Price());
    statement.bindDoubleOrNull(28 + start, model.getPaymentField3Price());
    statement.bindDoubleOrNull(29 + start, model.getDiscount());
    statement.bindDoubleOrNull(30 + start, model.getTotalPrice());
    statement.bindLong(31 + start, model.isFixedPrice() ? 1L : 0L);
    statement.bindStringOrNull(32 + start, model.getSignedTotalPrices());
    statement.bindStringOrNull(33 + start, model.getSignedPriceSecCodes());
    statement.bindStringOrNull(34 + start, model.getSignedPriceCreditCards());
    // createdAt goes to slot 35, and a null Date is bound as NULL. The insert then fails on the
    // column's NOT NULL ON CONFLICT FAIL constraint.
    statement.bindNumberOrNull(35 + start, model.getCreatedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getCreatedAt()) : null);
    statement.bindStringOrNull(36 + start, model.getPassengerName());
    statement.bindNumberOrNull(37 + start, model.getStartedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getStartedAt()) : null);
    statement.bindNumberOrNull(38 + start, model.getFinishedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getFinishedAt()) : null);
    // rating is an Integer, so it uses bindNumberOrNull, not the double binder used for the REAL
    // columns around it.
    statement.bindNumberOrNull(39 + start, model.getRating());
    statement.bindStringOrNull(40 + start, model.getVoucher());
    statement.bindLong(41 + start, model.isScanVoucher() ? 1L : 0L);
    statement.bindStringOrNull(42 + start, model.getRecebaakiTransaction());
    statement.bindStringOrNull(43 + start, model.getPaymentField1());
    statement.bindStringOrNull(44 + start, model.getPaymentField2());
    statement.bindStringOrNull(45 + start, model.getPaymentField3());
    statement.bindLong(46 + start, model.isFlagTaximeterActive() ? 1L : 0L);
    statement.bindLong(47 + start, model.isShowJobTaximeter() ? 1L : 0L);
    statement.bindLong(48 + start, model.isShowPaymentOnJobOffer() ? 1L : 0L);
    statement.bindLong(49 + start, model.isAskKmStart() ? 1L : 0L);
    statement.bindLong(50 + start, model.isAskKmFinish() ? 1L : 0L);
    statement.bindLong(51 + start, model.isKmHasDecimals() ? 1L : 0L);
    // Slots 52 and 53 are the kmStart2 and kmFinish2 columns, filled from getKmStart and
    // getKmFinish.
    statement.bindDoubleOrNull(52 + start, model.getKmStart());
    statement.bindDoubleOrNull(53 + start, model.getKmFinish());
    statement.bindDoubleOrNull(54 + start, model.getKmTotal());
    statement.bindLong(55 + start, model.isBlockEditCost() ? 1L : 0L);
    statement.bindDoubleOrNull(56 + start, model.getPricePerKm());
    statement.bindLong(57 + start, model.isAskForecast() ? 1L : 0L);
    statement.bindLong(58 + start, model.isShowDestinationAfterPrev() ? 1L : 0L);
    statement.bindStringOrNull(59 + start, model.getShowDestination());
    statement.bindLong(60 + start, model.isAskDriverRating() ? 1L : 0L);
    statement.bindStringOrNull(61 + start, model.getEtaLabel());
    statement.bindLong(62 + start, model.isShowNotRate() ? 1L : 0L);
    statement.bindLong(63 + start, model.isShowFinishPrice() ? 1L : 0L);
    statement.bindStringOrNull(64 + start, model.getNavigateOriginType());
    statement.bindStringOrNull(65 + start, model.getNavigateDestType());
  }

  /**
   * bindToUpdateStatement has no start offset: slots 1 to 65 fill the SET list of
   * getUpdateStatementQuery in column order, and slot 66 fills its WHERE clause.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      Job model) {
    statement.bindStringOrNull(1, model.getQru());
    statement.bindStringOrNull(2, model.getType());
    statement.bindStringOrNull(3, model.getQruMessage());
    statement.bindStringOrNull(4, model.getTitle());
    statement.bindStringOrNull(5, model.getClient());
    statement.bindStringOrNull(6, model.getPaymentType());
    statement.bindStringOrNull(7, model.getSelectedPaymentType());
    statement.bindStringOrNull(8, model.getObservation());
    statement.bindStringOrNull(9, model.getCcNumber());
    statement.bindStringOrNull(10, model.getCcCode());
    statement.bindStringOrNull(11, model.getCcCodeName());
    statement.bindNumberOrNull(12, model.isCcAtive() != null ? global_typeConverterBooleanConverter.getDBValue(model.isCcAtive()) : null);
    statement.bindDoubleOrNull(13, model.getDiscountValue());
    statement.bindDoubleOrNull(14, model.getDiscountPercent());
    statement.bindStringOrNull(15, model.getStatus());
    statement.bindStringOrNull(16, model.getLastMessage());
    statement.bindLong(17, model.isUserConfirmedLastMessage() ? 1L : 0L);
    statement.bindLong(18, model.isAskReStart() ? 1L : 0L);
    statement.bindLong(19, model.isAskPwdStart() ? 1L : 0L);
    statement.bindLong(20, model.isReAndPwdStartValidated() ? 1L : 0L);
    statement.bindLong(21, model.isAskReFinish() ? 1L : 0L);
    statement.bindLong(22, model.isAskPwdFinish() ? 1L : 0L);
    statement.bindDoubleOrNull(23, model.getMinPrice());
    statement.bindDoubleOrNull(24, model.getMinPriceWithDiscount());
    statement.bindDoubleOrNull(25, model.getPrice());
    statement.bindDoubleOrNull(26, model.getPaymentField1Price());
    statement.bindDoubleOrNull(27, model.getPaymentField2Price());
    statement.bindDoubleOrNull(28, model.getPaymentField3Price());
    statement.bindDoubleOrNull(29, model.getDiscount());
    statement.bindDoubleOrNull(30, model.getTotalPrice());
    statement.bindLong(31, model.isFixedPrice() ? 1L : 0L);
    statement.bindStringOrNull(32, model.getSignedTotalPrices());
    statement.bindStringOrNull(33, model.getSignedPriceSecCodes());
    statement.bindStringOrNull(34, model.getSignedPriceCreditCards());
    statement.bindNumberOrNull(35, model.getCreatedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getCreatedAt()) : null);
    statement.bindStringOrNull(36, model.getPassengerName());
    statement.bindNumberOrNull(37, model.getStartedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getStartedAt()) : null);
    statement.bindNumberOrNull(38, model.getFinishedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getFinishedAt()) : null);
    statement.bindNumberOrNull(39, model.getRating());
    statement.bindStringOrNull(40, model.getVoucher());
    statement.bindLong(41, model.isScanVoucher() ? 1L : 0L);
    statement.bindStringOrNull(42, model.getRecebaakiTransaction());
    statement.bindStringOrNull(43, model.getPaymentField1());
    statement.bindStringOrNull(44, model.getPaymentField2());
    statement.bindStringOrNull(45, model.getPaymentField3());
    statement.bindLong(46, model.isFlagTaximeterActive() ? 1L : 0L);
    statement.bindLong(47, model.isShowJobTaximeter() ? 1L : 0L);
    statement.bindLong(48, model.isShowPaymentOnJobOffer() ? 1L : 0L);
    statement.bindLong(49, model.isAskKmStart() ? 1L : 0L);
    statement.bindLong(50, model.isAskKmFinish() ? 1L : 0L);
    statement.bindLong(51, model.isKmHasDecimals() ? 1L : 0L);
    statement.bindDoubleOrNull(52, model.getKmStart());
    statement.bindDoubleOrNull(53, model.getKmFinish());
    statement.bindDoubleOrNull(54, model.getKmTotal());
    statement.bindLong(55, model.isBlockEditCost() ? 1L : 0L);
    statement.bindDoubleOrNull(56, model.getPricePerKm());
    statement.bindLong(57, model.isAskForecast() ? 1L : 0L);
    statement.bindLong(58, model.isShowDestinationAfterPrev() ? 1L : 0L);
    statement.bindStringOrNull(59, model.getShowDestination());
    statement.bindLong(60, model.isAskDriverRating() ? 1L : 0L);
    statement.bindStringOrNull(61, model.getEtaLabel());
    statement.bindLong(62, model.isShowNotRate() ? 1L : 0L);
    statement.bindLong(63, model.isShowFinishPrice() ? 1L : 0L);
    statement.bindStringOrNull(64, model.getNavigateOriginType());
    statement.bindStringOrNull(65, model.getNavigateDestType());
    // Slot 66 is the qru=? of the WHERE clause, and it takes the same getQru() value as slot 1.
    // The update therefore finds the row under the key the model holds now. If a Job's qru is
    // changed in memory, the update looks for a row with the new key and leaves a row stored under
    // the old key as it was.
    statement.bindStringOrNull(66, model.getQru());
  }

  /**
   * The delete statement has a single parameter, the qru key in slot 1 of getDeleteStatementQuery.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      Job model) {
    statement.bindStringOrNull(1, model.getQru());
  }

  /**
   * Uses IF NOT EXISTS, so running it against a database that already has the table neither fails
   * nor alters that table. Columns are TEXT, INTEGER or REAL, with qru as the primary key. Only
   * status and createdAt are declared NOT NULL ON CONFLICT FAIL.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Job`(`qru` TEXT, `type` TEXT, `qruMessage` TEXT, `title` TEXT, `client` TEXT, `paymentType` TEXT, `selectedPaymentType` TEXT, `observation` TEXT, `ccNumber` TEXT, `ccCode` TEXT, `ccCodeName` TEXT, `ccAtive` INTEGER, `discountValue` REAL, `discountPercent` REAL, `status` TEXT NOT NULL ON CONFLICT FAIL, `lastMessage` TEXT, `userConfirmedLastMessage` INTEGER, `askReStart` INTEGER, `askPwdStart` INTEGER, `reAndPwdStartValidated` INTEGER, `askReFinish` INTEGER, `askPwdFinish` INTEGER, `minPrice` REAL, `minPriceWithDiscount` REAL, `price` REAL, `paymentField1Price` REAL, `paymentField2Price` REAL, `paymentField3Price` REAL, `discount` REAL, `totalPrice` REAL, `fixedPrice` INTEGER, `signedTotalPrices` TEXT, `signedPriceSecCodes` TEXT, `signedPriceCreditCards` TEXT, `createdAt` INTEGER NOT NULL ON CONFLICT FAIL, `passengerName` TEXT, `startedAt` INTEGER, `finishedAt` INTEGER, `rating` INTEGER, `voucher` TEXT, `scanVoucher` INTEGER, `recebaakiTransaction` TEXT, `paymentField1` TEXT, `paymentField2` TEXT, `paymentField3` TEXT, `flagTaximeterActive` INTEGER, `showJobTaximeter` INTEGER, `showPaymentOnJobOffer` INTEGER, `askKmStart` INTEGER, `askKmFinish` INTEGER, `kmHasDecimals` INTEGER, `kmStart2` REAL, `kmFinish2` REAL, `kmTotal` REAL, `blockEditCost` INTEGER, `pricePerKm` REAL, `askForecast` INTEGER, `showDestinationAfterPrev` INTEGER, `showDestination` TEXT, `askDriverRating` INTEGER, `etaLabel` TEXT, `showNotRate` INTEGER, `showFinishPrice` INTEGER, `navigateOriginType` TEXT, `navigateDestType` TEXT, PRIMARY KEY(`qru`))";
  }

  /**
   * Names the columns in the order that bindToInsertStatement fills them, with one placeholder per
   * column.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Job`(`qru`,`type`,`qruMessage`,`title`,`client`,`paymentType`,`selectedPaymentType`,`observation`,`ccNumber`,`ccCode`,`ccCodeName`,`ccAtive`,`discountValue`,`discountPercent`,`status`,`lastMessage`,`userConfirmedLastMessage`,`askReStart`,`askPwdStart`,`reAndPwdStartValidated`,`askReFinish`,`askPwdFinish`,`minPrice`,`minPriceWithDiscount`,`price`,`paymentField1Price`,`paymentField2Price`,`paymentField3Price`,`discount`,`totalPrice`,`fixedPrice`,`signedTotalPrices`,`signedPriceSecCodes`,`signedPriceCreditCards`,`createdAt`,`passengerName`,`startedAt`,`finishedAt`,`rating`,`voucher`,`scanVoucher`,`recebaakiTransaction`,`paymentField1`,`paymentField2`,`paymentField3`,`flagTaximeterActive`,`showJobTaximeter`,`showPaymentOnJobOffer`,`askKmStart`,`askKmFinish`,`kmHasDecimals`,`kmStart2`,`kmFinish2`,`kmTotal`,`blockEditCost`,`pricePerKm`,`askForecast`,`showDestinationAfterPrev`,`showDestination`,`askDriverRating`,`etaLabel`,`showNotRate`,`showFinishPrice`,`navigateOriginType`,`navigateDestType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Holds 65 SET placeholders followed by the WHERE qru=? placeholder, 66 in total, which is the
   * count that bindToUpdateStatement binds.
   */
  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Job` SET `qru`=?,`type`=?,`qruMessage`=?,`title`=?,`client`=?,`paymentType`=?,`selectedPaymentType`=?,`observation`=?,`ccNumber`=?,`ccCode`=?,`ccCodeName`=?,`ccAtive`=?,`discountValue`=?,`discountPercent`=?,`status`=?,`lastMessage`=?,`userConfirmedLastMessage`=?,`askReStart`=?,`askPwdStart`=?,`reAndPwdStartValidated`=?,`askReFinish`=?,`askPwdFinish`=?,`minPrice`=?,`minPriceWithDiscount`=?,`price`=?,`paymentField1Price`=?,`paymentField2Price`=?,`paymentField3Price`=?,`discount`=?,`totalPrice`=?,`fixedPrice`=?,`signedTotalPrices`=?,`signedPriceSecCodes`=?,`signedPriceCreditCards`=?,`createdAt`=?,`passengerName`=?,`startedAt`=?,`finishedAt`=?,`rating`=?,`voucher`=?,`scanVoucher`=?,`recebaakiTransaction`=?,`paymentField1`=?,`paymentField2`=?,`paymentField3`=?,`flagTaximeterActive`=?,`showJobTaximeter`=?,`showPaymentOnJobOffer`=?,`askKmStart`=?,`askKmFinish`=?,`kmHasDecimals`=?,`kmStart2`=?,`kmFinish2`=?,`kmTotal`=?,`blockEditCost`=?,`pricePerKm`=?,`askForecast`=?,`showDestinationAfterPrev`=?,`showDestination`=?,`askDriverRating`=?,`etaLabel`=?,`showNotRate`=?,`showFinishPrice`=?,`navigateOriginType`=?,`navigateDestType`=? WHERE `qru`=?";
  }

  /**
   * Deletes by primary key only, and its one placeholder is filled by bindToDeleteStatement.
   */
  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Job` WHERE `qru`=?";
  }

  /**
   * Reads each column by its unquoted name and writes it through the model's setters. Double and
   * Integer columns use the OrDefault readers with an explicit null fallback. Flags and converted
   * columns look up their index first, so a column missing from the cursor, such as one left out
   * of a partial select, gives a fallback value instead of an error.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, Job model) {
    model.setQru(cursor.getStringOrDefault("qru"));
    model.setType(cursor.getStringOrDefault("type"));
    model.setQruMessage(cursor.getStringOrDefault("qruMessage"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.setClient(cursor.getStringOrDefault("client"));
    model.setPaymentType(cursor.getStringOrDefault("paymentType"));
    model.setSelectedPaymentType(cursor.getStringOrDefault("selectedPaymentType"));
    model.setObservation(cursor.getStringOrDefault("observation"));
    model.setCcNumber(cursor.getStringOrDefault("ccNumber"));
    model.setCcCode(cursor.getStringOrDefault("ccCode"));
    model.setCcCodeName(cursor.getStringOrDefault("ccCodeName"));
    // When ccAtive is missing or NULL, the converter is handed null and its getModelValue decides
    // what the model receives. Otherwise the stored int is converted.
    int index_ccAtive = cursor.getColumnIndex("ccAtive");
    if (index_ccAtive != -1 && !cursor.isNull(index_ccAtive)) {
      model.setCcAtive(global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_ccAtive)));
    } else {
      model.setCcAtive(global_typeConverterBooleanConverter.getModelValue(null));
    }
    model.setDiscountValue(cursor.getDoubleOrDefault("discountValue",null));
    model.setDiscountPercent(cursor.getDoubleOrDefault("discountPercent",null));
    model.setStatus(cursor.getStringOrDefault("status"));
    model.setLastMessage(cursor.getStringOrDefault("lastMessage"));
    // A missing column (index -1) or a NULL value sets the flag to false, the same result as a
    // stored 0. The same pattern repeats for every primitive flag below.
    int index_userConfirmedLastMessage = cursor.getColumnIndex("userConfirmedLastMessage");
    if (index_userConfirmedLastMessage != -1 && !cursor.isNull(index_userConfirmedLastMessage)) {
      model.setUserConfirmedLastMessage(cursor.getBoolean(index_userConfirmedLastMessage));
    } else {
      model.setUserConfirmedLastMessage(false);
    }
    int index_askReStart = cursor.getColumnIndex("askReStart");
    if (index_askReStart != -1 && !cursor.isNull(index_askReStart)) {
      model.setAskReStart(cursor.getBoolean(index_askReStart));
    } else {
      model.setAskReStart(false);
    }
    int index_askPwdStart = cursor.getColumnIndex("askPwdStart");
    if (index_askPwdStart != -1 && !cursor.isNull(index_askPwdStart)) {
      model.setAskPwdStart(cursor.getBoolean(index_askPwdStart));
    } else {
      model.setAskPwdStart(false);
    }
    int index_reAndPwdStartValidated = cursor.getColumnIndex("reAndPwdStartValidated");
    if (index_reAndPwdStartValidated != -1 && !cursor.isNull(index_reAndPwdStartValidated)) {
      model.setReAndPwdStartValidated(cursor.getBoolean(index_reAndPwdStartValidated));
    } else {
      model.setReAndPwdStartValidated(false);
    }
    int index_askReFinish = cursor.getColumnIndex("askReFinish");
    if (index_askReFinish != -1 && !cursor.isNull(index_askReFinish)) {
      model.setAskReFinish(cursor.getBoolean(index_askReFinish));
    } else {
      model.setAskReFinish(false);
    }
    int index_askPwdFinish = cursor.getColumnIndex("askPwdFinish");
    if (index_askPwdFinish != -1 && !cursor.isNull(index_askPwdFinish)) {
      model.setAskPwdFinish(cursor.getBoolean(index_askPwdFinish));
    } else {
      model.setAskPwdFinish(false);
    }
    model.setMinPrice(cursor.getDoubleOrDefault("minPrice",null));
    model.setMinPriceWithDiscount(cursor.getDoubleOrDefault("minPriceWithDiscount",null));
    model.setPrice(cursor.getDoubleOrDefault("price",null));
    model.setPaymentField1Price(cursor.getDoubleOrDefault("paymentField1Price",null));
    model.setPaymentField2Price(cursor.getDoubleOrDefault("paymentField2Price",null));
    model.setPaymentField3Price(cursor.getDoubleOrDefault("paymentField3Price",null));
    model.setDiscount(cursor.getDoubleOrDefault("discount",null));
    model.setTotalPrice(cursor.getDoubleOrDefault("totalPrice",null));
    int index_fixedPrice = cursor.getColumnIndex("fixedPrice");
    if (index_fixedPrice != -1 && !cursor.isNull(index_fixedPrice)) {
      model.setFixedPrice(cursor.getBoolean(index_fixedPrice));
    } else {
      model.setFixedPrice(false);
    }
    model.setSignedTotalPrices(cursor.getStringOrDefault("signedTotalPrices"));
    model.setSignedPriceSecCodes(cursor.getStringOrDefault("signedPriceSecCodes"));
    model.setSignedPriceCreditCards(cursor.getStringOrDefault("signedPriceCreditCards"));
    // createdAt is read as a long and turned back into a Date by the shared DateConverter. A
    // missing or NULL column goes through the converter as null, just as ccAtive does.
    int index_createdAt = cursor.getColumnIndex("createdAt");
    if (index_createdAt != -1 && !cursor.isNull(index_createdAt)) {
      model.setCreatedAt(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdAt)));
    } else {
      model.setCreatedAt(global_typeConverterDateConverter.getModelValue(null));
    }
    model.setPassengerName(cursor.getStringOrDefault("passengerName"));
    int index_startedAt = cursor.getColumnIndex("startedAt");
    if (index_startedAt != -1 && !cursor.isNull(index_startedAt)) {
      model.setStartedAt(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_startedAt)));
    } else {
      model.setStartedAt(global_typeConverterDateConverter.getModelValue(null));
    }
    int index_finishedAt = cursor.getColumnIndex("finishedAt");
    if (index_finishedAt != -1 && !cursor.isNull(index_finishedAt)) {
      model.setFinishedAt(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_finishedAt)));
    } else {
      model.setFinishedAt(global_typeConverterDateConverter.getModelValue(null));
    }
    // An absent or NULL rating stays null rather than 0, matching how bindNumberOrNull writes a
    // null rating.
    model.setRating(cursor.getIntOrDefault("rating",null));
    model.setVoucher(cursor.getStringOrDefault("voucher"));
    int index_scanVoucher = cursor.getColumnIndex("scanVoucher");
    if (index_scanVoucher != -1 && !cursor.isNull(index_scanVoucher)) {
      model.setScanVoucher(cursor.getBoolean(index_scanVoucher));
    } else {
      model.setScanVoucher(false);
    }
    model.setRecebaakiTransaction(cursor.getStringOrDefault("recebaakiTransaction"));
    model.setPaymentField1(cursor.getStringOrDefault("paymentField1"));
    model.setPaymentField2(cursor.getStringOrDefault("paymentField2"));
    model.setPaymentField3(cursor.getStringOrDefault("paymentField3"));
    int index_flagTaximeterActive = cursor.getColumnIndex("flagTaximeterActive");
    if (index_flagTaximeterActive != -1 && !cursor.isNull(index_flagTaximeterActive)) {
      model.setFlagTaximeterActive(cursor.getBoolean(index_flagTaximeterActive));
    } else {
      model.setFlagTaximeterActive(false);
    }
    int index_showJobTaximeter = cursor.getColumnIndex("showJobTaximeter");
    if (index_showJobTaximeter != -1 && !cursor.isNull(index_showJobTaximeter)) {
      model.setShowJobTaximeter(cursor.getBoolean(index_showJobTaximeter));
    } else {
      model.setShowJobTaximeter(false);
    }
    int index_showPaymentOnJobOffer = cursor.getColumnIndex("showPaymentOnJobOffer");
    if (index_showPaymentOnJobOffer != -1 && !cursor.isNull(index_showPaymentOnJobOffer)) {
      model.setShowPaymentOnJobOffer(cursor.getBoolean(index_showPaymentOnJobOffer));
    } else {
      model.setShowPaymentOnJobOffer(false);
    }
    int index_askKmStart = cursor.getColumnIndex("askKmStart");
    if (index_askKmStart != -1 && !cursor.isNull(index_askKmStart)) {
      model.setAskKmStart(cursor.getBoolean(index_askKmStart));
    } else {
      model.setAskKmStart(false);
    }
    int index_askKmFinish = cursor.getColumnIndex("askKmFinish");
    if (index_askKmFinish != -1 && !cursor.isNull(index_askKmFinish)) {
      model.setAskKmFinish(cursor.getBoolean(index_askKmFinish));
    } else {
      model.setAskKmFinish(false);
    }

    int index_kmHasDecimals = cursor.getColumnIndex("kmHasDecimals");
    if (index_kmHasDecimals != -1 && !cursor.isNull(index_kmHasDecimals)) {
      model.setKmHasDecimals(cursor.getBoolean(index_kmHasDecimals));
    } else {
      model.setKmHasDecimals(false);
    }

    // The kmStart2 and kmFinish2 columns are read into setKmStart and setKmFinish, which reverses
    // the pairing used when binding.
    model.setKmStart(cursor.getDoubleOrDefault("kmStart2",null));
    model.setKmFinish(cursor.getDoubleOrDefault("kmFinish2",null));
    model.setKmTotal(cursor.getDoubleOrDefault("kmTotal",null));

    int index_blockEditCost = cursor.getColumnIndex("blockEditCost");
    if (index_blockEditCost != -1 && !cursor.isNull(index_blockEditCost)) {
      model.setBlockEditCost(cursor.getBoolean(index_blockEditCost));
    } else {
      model.setBlockEditCost(false);
    }
    model.setPricePerKm(cursor.getDoubleOrDefault("pricePerKm",null));
    int index_askForecast = cursor.getColumnIndex("askForecast");
    if (index_askForecast != -1 && !cursor.isNull(index_askForecast)) {
      model.setAskForecast(cursor.getBoolean(index_askForecast));
    } else {
      model.setAskForecast(false);
    }
    int index_showDestinationAfterPrev = cursor.getColumnIndex("showDestinationAfterPrev");
    if (index_showDestinationAfterPrev != -1 && !cursor.isNull(index_showDestinationAfterPrev)) {
      model.setShowDestinationAfterPrev(cursor.getBoolean(index_showDestinationAfterPrev));
    } else {
      model.setShowDestinationAfterPrev(false);
    }
    model.setShowDestination(cursor.getStringOrDefault("showDestination"));
    int index_askDriverRating = cursor.getColumnIndex("askDriverRating");
    if (index_askDriverRating != -1 && !cursor.isNull(index_askDriverRating)) {
      model.setAskDriverRating(cursor.getBoolean(index_askDriverRating));
    } else {
      model.setAskDriverRating(false);
    }

    // etaLabel is read as a String between the two flag blocks, which keeps the same column order
    // as the write side.
    model.setEtaLabel(cursor.getStringOrDefault("etaLabel"));

    int index_showNotRate = cursor.getColumnIndex("showNotRate");
    if (index_showNotRate != -1 && !cursor.isNull(index_showNotRate)) {
      model.setShowNotRate(cursor.getBoolean(index_showNotRate));
    } else {
      model.setShowNotRate(false);
    }

    int index_showFinishPrice = cursor.getColumnIndex("showFinishPrice");
    if (index_showFinishPrice != -1 && !cursor.isNull(index_showFinishPrice)) {
      model.setShowFinishPrice(cursor.getBoolean(index_showFinishPrice));
    } else {
      model.setShowFinishPrice(false);
    }

    model.setNavigateOriginType(cursor.getStringOrDefault("navigateOriginType"));
    model.setNavigateDestType(cursor.getStringOrDefault("navigateDestType"));
  }

  /**
   * Counts the rows whose qru equals the model's key, on the wrapper passed in, and reports
   * whether any exist. It checks only the key, so a row with the same qru but different other
   * values still counts as existing.
   */
  @Override
  public final boolean exists(Job model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(Job.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Builds a new condition group on each call, holding a single qru equality for the model's
   * current key. Because every key-based lookup relies on this clause and the same qru property,
   * all of them use one definition of the key.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(Job model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(qru.eq(model.getQru()));
    return clause;
  }
}
