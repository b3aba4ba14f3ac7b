/*
 * Stores one ride as a DBFlow row and gathers the helpers that query and interpret it. findByQru
 * returns a single row, and the cursor-list finder filters by creation time, by type and, when
 * given, by excluded statuses. Static predicates compare a payment type code with the constants,
 * while isInProgress and hasDiscount derive state from the status and discount fields. Three
 * string columns hold JSON lists of what the passenger signed. Every add or lookup parses the
 * current string with Gson and each add writes it back, so the model must be saved afterward for a
 * new entry to last.
 */
package br.com.raldazo.taxifonedriver.entity;

import br.com.raldazo.taxifonedriver.message.JobMessagePassenger;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.valueobject.CreditCard;
import br.com.raldazo.taxifonedriver.valueobject.PriceCreditCard;
import br.com.raldazo.taxifonedriver.valueobject.PriceSecCode;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.list.FlowCursorList;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A job (ride) stored in the `Job` table, keyed by qru. Job_Table maps every column; passengers
 * is not a column, the new-job screens read it from a Job passed to them as an extra.
 */
public class Job extends BaseModel implements Serializable {

    /**
     * Payment type codes. Only CRD (typed card) is chosen by the app itself; the others come from
     * the server in paymentType.
     */
    public static final String PAYMENT_TYPE_CARD_TYPED = "CRD";
    /**
     * Each code is compared with String.equals by its isPaymentType predicate, so case and
     * spelling must match exactly: "crp" is not CRP.
     */
    public static final String PAYMENT_TYPE_CARD_PRE = "CRP";
    public static final String PAYMENT_TYPE_PAYPAL = "PPL";
    public static final String PAYMENT_TYPE_RECEBAAKI = "RBK";
    public static final String PAYMENT_TYPE_VOUCHER = "VCH";
    public static final String PAYMENT_TYPE_COOBRAS_MOBILE = "CBM";

    /**
     * Statuses of an accepted job that is not yet finished or cancelled.
     */
    private static final List<String> STATUSES_IN_PROGRESS = Arrays.asList("Aceita", "Previsao", "No Local", "Iniciada");

    /**
     * Lookup key of findByQru; because it uses eq, querySingle yields only the first row if two
     * rows ever share a qru.
     */
    private String qru;
    private String type;
    private String qruMessage;
    private String title;
    private String client;
    private String paymentType;
    /**
     * A second code kept next to paymentType; nothing here ties the two together, and the static
     * predicates accept either one.
     */
    private String selectedPaymentType;
    private String observation;
    private String ccNumber;
    private String ccCode;
    private String ccCodeName;
    /**
     * Boxed, so it has three states: only Boolean.TRUE lets canPayWithCardTyped return true, while
     * null and false both give false.
     */
    private Boolean ccAtive;
    /**
     * Either discount field may be null, and hasDiscount then treats it as 0.0 (see the trace
     * there).
     */
    private Double discountValue;
    private Double discountPercent;
    /**
     * Matched by isInProgress against STATUSES_IN_PROGRESS and usable in the finder's NOT IN
     * filter; a null status is never in progress.
     */
    private String status;
    private String lastMessage;
    private boolean userConfirmedLastMessage;
    private boolean askReStart;
    private boolean askPwdStart;
    /**
     * A separate flag: setting askReStart or askPwdStart does not reset or change it anywhere in
     * this class.
     */
    private boolean reAndPwdStartValidated;
    private boolean askReFinish;
    private boolean askPwdFinish;
    /**
     * Stored as received; no method here derives minPriceWithDiscount from minPrice and the
     * discount fields.
     */
    private Double minPrice;
    private Double minPriceWithDiscount;
    private Double price;
    private Double paymentField1Price;
    private Double paymentField2Price;
    private Double paymentField3Price;
    private Double discount;
    /**
     * Stored on its own; no method here sums price, the payment field prices or discount into it.
     */
    private Double totalPrice;
    private boolean fixedPrice;
    /**
     * JSON array of confirmed Double totals, e.g. [25.5,30.0]. A null column reads as an empty
     * list, so a new job has nothing signed.
     */
    private String signedTotalPrices;
    /**
     * JSON array of PriceSecCode objects. One total may appear more than once, and getPriceSecCode
     * returns its newest entry.
     */
    private String signedPriceSecCodes;
    /**
     * JSON array of PriceCreditCard objects, read and searched the same way as
     * signedPriceSecCodes.
     */
    private String signedPriceCreditCards;
    private Date createdAt;
    private String passengerName;
    private Date startedAt;
    private Date finishedAt;
    private Integer rating;
    private String voucher;
    private boolean scanVoucher;
    private String recebaakiTransaction;
    private String paymentField1;
    private String paymentField2;
    private String paymentField3;
    private boolean flagTaximeterActive;
    private boolean showJobTaximeter;
    private boolean showPaymentOnJobOffer;
    private boolean askKmStart;
    private boolean askKmFinish;
    private boolean kmHasDecimals;
    /**
     * The km fields are boxed, so a reading that was never stored is null rather than 0.0.
     */
    private Double kmStart;
    private Double kmFinish;
    private Double kmTotal;
    private boolean blockEditCost;
    private Double pricePerKm;
    private boolean askForecast;
    private boolean showDestinationAfterPrev;
    private String showDestination;
    private boolean askDriverRating;
    private String etaLabel;
    private boolean showNotRate;
    private boolean showFinishPrice;
    private String navigateOriginType;
    private String navigateDestType;

    /**
     * Nothing in this class assigns it, so a Job made by the no-arg constructor or read by
     * findByQru holds null here.
     */
    private List<JobMessagePassenger> passengers;

    /**
     * DBFlow needs a public no-argument constructor to build instances when it loads rows.
     */
    public Job() {
    }

    /**
     * Returns null when no row matches, so callers must check before using the result.
     */
    public static Job findByQru(String qru) {
        return SQLite.select()
                .from(Job.class)
                .where(Job_Table.qru.eq(qru))
                .querySingle();
    }

    /**
     * Jobs created at or after createdAt whose type is one of types, newest first. A null
     * statusNotIn leaves the status unfiltered. The caller closes the list.
     */
    public static FlowCursorList<Job> findAllByCreatedAtGreaterThanOrEqAndStatusNotInAndType(Date createdAt, String[] statusNotIn, String[] types) {
        // types must not be null, since Arrays.asList on a null array throws NullPointerException
        // before the query is built. createdAt is compared with >=, so a job created at exactly
        // that instant is included.
        OperatorGroup conditions = OperatorGroup.clause()
                .and(Job_Table.createdAt.greaterThanOrEq(createdAt))
                .and(Job_Table.type.in(Arrays.asList(types)));
        // and() adds to this same OperatorGroup, so the status filter joins the two conditions
        // above without reassigning; e.g. passing {"Iniciada"} leaves started jobs out.
        if (statusNotIn != null) {
            conditions.and(Job_Table.status.notIn(Arrays.asList(statusNotIn)));
        }
        // orderBy with false sorts descending, so the newest createdAt comes first; the
        // FlowCursorList reads rows from an open cursor rather than loading them all at once.
        return SQLite.select()
                .from(Job.class)
                .where(conditions)
                .orderBy(Job_Table.createdAt, false)
                .cursorList();
    }

    /**
     * Calling equals on the constant makes a null paymentType return false instead of throwing;
     * the same holds for each predicate below.
     */
    public static boolean isPaymentTypeCardTyped(String paymentType) {
        return PAYMENT_TYPE_CARD_TYPED.equals(paymentType);
    }

    public static boolean isPaymentTypeCardPre(String paymentType) {
        return PAYMENT_TYPE_CARD_PRE.equals(paymentType);
    }

    public static boolean isPaymentTypePaypal(String paymentType) {
        return PAYMENT_TYPE_PAYPAL.equals(paymentType);
    }

    public static boolean isPaymentTypeRecebaaki(String paymentType) {
        return PAYMENT_TYPE_RECEBAAKI.equals(paymentType);
    }

    public static boolean isPaymentTypeVoucher(String paymentType) {
        return PAYMENT_TYPE_VOUCHER.equals(paymentType);
    }

    public static boolean isPaymentTypeCoobrasMobile(String paymentType) {
        return PAYMENT_TYPE_COOBRAS_MOBILE.equals(paymentType);
    }

    /**
     * A typed card may be offered when the server enabled card payment for the job (ccAtive).
     */
    public static boolean canPayWithCardTyped(Job job) {
        // Boolean.TRUE.equals avoids unboxing, so a null ccAtive returns false; a null job still
        // throws NullPointerException.
        return Boolean.TRUE.equals(job.isCcAtive());
    }

    public boolean isInProgress() {
        // List.contains uses case-sensitive equals: "No Local" is in progress, while "no local"
        // and null are not.
        return STATUSES_IN_PROGRESS.contains(status);
    }

    /**
     * A percentage or a value that is set and not zero.
     */
    public boolean hasDiscount() {
        // Example: discountPercent null and discountValue 5.0 fail the first test and pass the
        // second, so the result is true. The comparison is exact and on primitives, so -0.0 counts
        // as no discount and 0.0001 counts as one.
        return LangUtil.valueOrElse(discountPercent, 0.0) != 0.0 || LangUtil.valueOrElse(discountValue, 0.0) != 0.0;
    }

    public boolean isVoucherEmpty() {
        // A null voucher and an empty one both count as empty.
        return StringUtil.isNullOrEmpty(voucher);
    }

    /**
     * True when the passenger already confirmed this price (JobBeFinishActivity).
     */
    public boolean isPriceSigned(double price) {
        // contains compares with Double.equals, so the match is exact: a signed 25.5 matches 25.5
        // but not 25.499999.
        return fromJson(signedTotalPrices, new TypeToken<List<Double>>(){}.getType()).contains(price);
    }

    public void addToSignedTotalPrices(Double price) {
        // Read, append, rewrite: the whole list is serialized back, e.g. "[25.5]" plus 30.0
        // becomes "[25.5,30.0]". The same price can be appended twice.
        List<Double> prices = fromJson(signedTotalPrices, new TypeToken<List<Double>>(){}.getType());
        prices.add(price);
        // The field is overwritten with the new text, so if two Job objects for one qru each add a
        // price, whichever is saved last replaces the other's list.
        signedTotalPrices = new Gson().toJson(prices);
    }

    public void addToSignedPriceSecCodes(Double totalPrice, Double field1Price, Double field2Price, String secCode) {
        // Same read-append-rewrite as addToSignedTotalPrices; the entry stores the total with the
        // two field prices so that getPriceSecCode can match on the total.
        List<PriceSecCode> priceSecCodes = fromJson(signedPriceSecCodes, new TypeToken<List<PriceSecCode>>(){}.getType());
        priceSecCodes.add(new PriceSecCode(totalPrice, field1Price, field2Price, secCode));
        signedPriceSecCodes = new Gson().toJson(priceSecCodes);
    }

    public void addToSignedPriceCreditCards(Double totalPrice, Double field1Price, Double field2Price, CreditCard card) {
        // Same pattern again for cards; Gson serializes the card object into the JSON text along
        // with the prices.
        List<PriceCreditCard> priceCreditCards = fromJson(signedPriceCreditCards, new TypeToken<List<PriceCreditCard>>(){}.getType());
        priceCreditCards.add(new PriceCreditCard(totalPrice, field1Price, field2Price, card));
        signedPriceCreditCards = new Gson().toJson(priceCreditCards);
    }

    /**
     * The security code signed last for this total, or null.
     */
    public PriceSecCode getPriceSecCode(Double totalPrice) {
        List<PriceSecCode> priceSecCodes = fromJson(signedPriceSecCodes, new TypeToken<List<PriceSecCode>>(){}.getType());
        // Walks from the end so the newest entry for a total wins: entries for 30.0 with codes A
        // and then B return B. A null totalPrice matches nothing and returns null.
        for (int i = priceSecCodes.size() - 1; i >= 0; i--) {
            if (totalPrice != null && totalPrice.equals(priceSecCodes.get(i).getTotalPrice())) {
                return priceSecCodes.get(i);
            }
        }
        return null;
    }

    /**
     * The card signed last for this total, or null.
     */
    public PriceCreditCard getPriceCreditCard(Double totalPrice) {
        List<PriceCreditCard> priceCreditCards = fromJson(signedPriceCreditCards, new TypeToken<List<PriceCreditCard>>(){}.getType());
        // Same newest-first search as getPriceSecCode, with the same exact Double.equals match.
        for (int i = priceCreditCards.size() - 1; i >= 0; i--) {
            if (totalPrice != null && totalPrice.equals(priceCreditCards.get(i).getTotalPrice())) {
                return priceCreditCards.get(i);
            }
        }
        return null;
    }

    /**
     * Gson returns null for a null string or the JSON literal null. Replacing that with a new
     * ArrayList lets the add methods append without a null check. Malformed JSON throws
     * JsonSyntaxException, which no caller in this class catches.
     */
    private static <T> List<T> fromJson(String json, Type listType) {
        List<T> list = new Gson().fromJson(json, listType);
        return list == null ? new ArrayList<T>() : list;
    }

    public List<JobMessagePassenger> getPassengers() {
        return passengers;
    }

    public String getQru() {
        return qru;
    }

    public void setQru(String qru) {
        this.qru = qru;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQruMessage() {
        return qruMessage;
    }

    public void setQruMessage(String qruMessage) {
        this.qruMessage = qruMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getSelectedPaymentType() {
        return selectedPaymentType;
    }

    public void setSelectedPaymentType(String selectedPaymentType) {
        this.selectedPaymentType = selectedPaymentType;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getCcNumber() {
        return ccNumber;
    }

    public void setCcNumber(String ccNumber) {
        this.ccNumber = ccNumber;
    }

    public String getCcCode() {
        return ccCode;
    }

    public void setCcCode(String ccCode) {
        this.ccCode = ccCode;
    }

    public String getCcCodeName() {
        return ccCodeName;
    }

    public void setCcCodeName(String ccCodeName) {
        this.ccCodeName = ccCodeName;
    }

    /**
     * Returns a boxed Boolean despite the is prefix; the result may be null, so unboxing it
     * directly can throw.
     */
    public Boolean isCcAtive() {
        return ccAtive;
    }

    public void setCcAtive(Boolean ccAtive) {
        this.ccAtive = ccAtive;
    }

    public Double getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(Double discountValue) {
        this.discountValue = discountValue;
    }

    public Double getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(Double discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isUserConfirmedLastMessage() {
        return userConfirmedLastMessage;
    }

    public void setUserConfirmedLastMessage(boolean userConfirmedLastMessage) {
        this.userConfirmedLastMessage = userConfirmedLastMessage;
    }

    public boolean isAskReStart() {
        return askReStart;
    }

    public void setAskReStart(boolean askReStart) {
        this.askReStart = askReStart;
    }

    public boolean isAskPwdStart() {
        return askPwdStart;
    }

    public void setAskPwdStart(boolean askPwdStart) {
        this.askPwdStart = askPwdStart;
    }

    public boolean isReAndPwdStartValidated() {
        return reAndPwdStartValidated;
    }

    public void setReAndPwdStartValidated(boolean reAndPwdStartValidated) {
        this.reAndPwdStartValidated = reAndPwdStartValidated;
    }

    public boolean isAskReFinish() {
        return askReFinish;
    }

    public void setAskReFinish(boolean askReFinish) {
        this.askReFinish = askReFinish;
    }

    public boolean isAskPwdFinish() {
        return askPwdFinish;
    }

    public void setAskPwdFinish(boolean askPwdFinish) {
        this.askPwdFinish = askPwdFinish;
    }

    public Double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Double minPrice) {
        this.minPrice = minPrice;
    }

    public Double getMinPriceWithDiscount() {
        return minPriceWithDiscount;
    }

    public void setMinPriceWithDiscount(Double minPriceWithDiscount) {
        this.minPriceWithDiscount = minPriceWithDiscount;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getPaymentField1Price() {
        return paymentField1Price;
    }

    public void setPaymentField1Price(Double paymentField1Price) {
        this.paymentField1Price = paymentField1Price;
    }

    public Double getPaymentField2Price() {
        return paymentField2Price;
    }

    public void setPaymentField2Price(Double paymentField2Price) {
        this.paymentField2Price = paymentField2Price;
    }

    public Double getPaymentField3Price() {
        return paymentField3Price;
    }

    public void setPaymentField3Price(Double paymentField3Price) {
        this.paymentField3Price = paymentField3Price;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public boolean isFixedPrice() {
        return fixedPrice;
    }

    public void setFixedPrice(boolean fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public String getSignedTotalPrices() {
        return signedTotalPrices;
    }

    /**
     * Replaces every signed total at once. The value must be a JSON array of numbers, or the next
     * isPriceSigned or addToSignedTotalPrices call throws.
     */
    public void setSignedTotalPrices(String signedTotalPrices) {
        this.signedTotalPrices = signedTotalPrices;
    }

    public String getSignedPriceSecCodes() {
        return signedPriceSecCodes;
    }

    /**
     * Must hold a JSON array of PriceSecCode objects for the add and lookup methods to parse it.
     */
    public void setSignedPriceSecCodes(String signedPriceSecCodes) {
        this.signedPriceSecCodes = signedPriceSecCodes;
    }

    public String getSignedPriceCreditCards() {
        return signedPriceCreditCards;
    }

    /**
     * Must hold a JSON array of PriceCreditCard objects, as for signedPriceSecCodes.
     */
    public void setSignedPriceCreditCards(String signedPriceCreditCards) {
        this.signedPriceCreditCards = signedPriceCreditCards;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * createdAt drives the finder's >= filter and its descending order. A null value never
     * satisfies the SQL >= test, so such a job is never listed by that finder.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public Date getFinishedAt() {
        return finishedAt;
    }

    public void setFinishedAt(Date finishedAt) {
        this.finishedAt = finishedAt;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getVoucher() {
        return voucher;
    }

    /**
     * isVoucherEmpty reads this field; setting null or an empty string makes it report empty.
     */
    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public boolean isScanVoucher() {
        return scanVoucher;
    }

    public void setScanVoucher(boolean scanVoucher) {
        this.scanVoucher = scanVoucher;
    }

    public String getRecebaakiTransaction() {
        return recebaakiTransaction;
    }

    public void setRecebaakiTransaction(String recebaakiTransaction) {
        this.recebaakiTransaction = recebaakiTransaction;
    }

    public String getPaymentField1() {
        return paymentField1;
    }

    public void setPaymentField1(String paymentField1) {
        this.paymentField1 = paymentField1;
    }

    public String getPaymentField2() {
        return paymentField2;
    }

    public void setPaymentField2(String paymentField2) {
        this.paymentField2 = paymentField2;
    }

    public String getPaymentField3() {
        return paymentField3;
    }

    public void setPaymentField3(String paymentField3) {
        this.paymentField3 = paymentField3;
    }

    public boolean isFlagTaximeterActive() {
        return flagTaximeterActive;
    }

    public void setFlagTaximeterActive(boolean flagTaximeterActive) {
        this.flagTaximeterActive = flagTaximeterActive;
    }

    public boolean isShowJobTaximeter() {
        return showJobTaximeter;
    }

    public void setShowJobTaximeter(boolean showJobTaximeter) {
        this.showJobTaximeter = showJobTaximeter;
    }

    public boolean isShowPaymentOnJobOffer() {
        return showPaymentOnJobOffer;
    }

    public void setShowPaymentOnJobOffer(boolean showPaymentOnJobOffer) {
        this.showPaymentOnJobOffer = showPaymentOnJobOffer;
    }

    public boolean isAskKmStart() {
        return askKmStart;
    }

    public void setAskKmStart(boolean askKmStart) {
        this.askKmStart = askKmStart;
    }

    public boolean isAskKmFinish() {
        return askKmFinish;
    }

    public void setAskKmFinish(boolean askKmFinish) {
        this.askKmFinish = askKmFinish;
    }

    public boolean isKmHasDecimals() {
        return kmHasDecimals;
    }

    public void setKmHasDecimals(boolean kmHasDecimals) {
        this.kmHasDecimals = kmHasDecimals;
    }

    public Double getKmStart() {
        return kmStart;
    }

    public void setKmStart(Double kmStart) {
        this.kmStart = kmStart;
    }

    public Double getKmFinish() {
        return kmFinish;
    }

    public void setKmFinish(Double kmFinish) {
        this.kmFinish = kmFinish;
    }

    /**
     * Stored as given; nothing here computes it from kmStart and kmFinish.
     */
    public Double getKmTotal() {
        return kmTotal;
    }

    public void setKmTotal(Double kmTotal) {
        this.kmTotal = kmTotal;
    }

    public boolean isBlockEditCost() {
        return blockEditCost;
    }

    public void setBlockEditCost(boolean blockEditCost) {
        this.blockEditCost = blockEditCost;
    }

    public Double getPricePerKm() {
        return pricePerKm;
    }

    public void setPricePerKm(Double pricePerKm) {
        this.pricePerKm = pricePerKm;
    }

    public boolean isAskForecast() {
        return askForecast;
    }

    public void setAskForecast(boolean askForecast) {
        this.askForecast = askForecast;
    }

    public boolean isShowDestinationAfterPrev() {
        return showDestinationAfterPrev;
    }

    public void setShowDestinationAfterPrev(boolean showDestinationAfterPrev) {
        this.showDestinationAfterPrev = showDestinationAfterPrev;
    }

    public String getShowDestination() {
        return showDestination;
    }

    public void setShowDestination(String showDestination) {
        this.showDestination = showDestination;
    }

    public boolean isAskDriverRating() {
        return askDriverRating;
    }

    public void setAskDriverRating(boolean askDriverRating) {
        this.askDriverRating = askDriverRating;
    }

    public String getEtaLabel() {
        return etaLabel;
    }

    public void setEtaLabel(String etaLabel) {
        this.etaLabel = etaLabel;
    }

    public boolean isShowNotRate() {
        return showNotRate;
    }

    public void setShowNotRate(boolean showNotRate) {
        this.showNotRate = showNotRate;
    }

    public boolean isShowFinishPrice() {
        return showFinishPrice;
    }

    public void setShowFinishPrice(boolean showFinishPrice) {
        this.showFinishPrice = showFinishPrice;
    }

    public String getNavigateOriginType() {
        return navigateOriginType;
    }

    public void setNavigateOriginType(String navigateOriginType) {
        this.navigateOriginType = navigateOriginType;
    }

    public String getNavigateDestType() {
        return navigateDestType;
    }

    public void setNavigateDestType(String navigateDestType) {
        this.navigateDestType = navigateDestType;
    }
}
