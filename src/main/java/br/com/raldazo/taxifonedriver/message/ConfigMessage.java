/*
 * Holds one configuration payload as a ConfigMessageBody created with the message. The body is a
 * flat set of optional settings: identity and car strings, menu and screen switches, cost values,
 * time bounds, payment ids and lists. Each setting has its own getter and setter and nothing is
 * validated or derived. setBody swaps the whole set at once.
 */
package br.com.raldazo.taxifonedriver.message;

import br.com.raldazo.taxifonedriver.valueobject.TypedPref;

import java.util.List;

public class ConfigMessage extends Message<ConfigMessage.ConfigMessageBody> {

    /**
     * A literal that matches the simple class name, the same value the sibling messages get from
     * getSimpleName.
     */
    public static final String TYPE = "ConfigMessage";

    /**
     * Created eagerly, so getBody returns a non-null body unless setBody(null) is called.
     */
    private ConfigMessageBody body = new ConfigMessageBody();

    public static class ConfigMessageBody extends MessageBody {

        /**
         * Almost every field is a wrapper type, so null can mean "not provided" and stays distinct
         * from false or zero.
         */
        private Long driverCode;
        private Boolean rotateServers;
        private String serviceExecutor;
        private List<String> generalMessageToBaseList;
        private List<String> jobMessageToBaseList;
        private Integer jobTimeout;
        private Boolean showNotePA;
        private List<String> reportList;
        private String driverName;
        private String carPlate;
        private String carModel;
        private List<String> generateJobTypeList;
        private Boolean showDestinationAfterPrev;
        private String voucherLabel;
        private Boolean showPendenciesWhenEmpty;
        private Boolean showSavePassOnJorneyStart;
        private String recebaakiPublishableKey;
        private List<TypedPref> profileItems;
        /**
         * A primitive float, so it reads 0.0 when never set and an unset score cannot be told from
         * a real zero.
         */
        private float driverScore;
        private Integer discountValue;
        private Double costPerKmFlag1;
        private Double costPerKmFlag2;
        private Double costSlowSpeed;
        private Double costOnStart;
        private Double costOnStartAboveCost;
        private Double costOnStartAboveDistance;
        private Integer slowSpeedKm;
        private Integer flag1StartTime;
        private Integer flag1EndTime;
        private Integer flag1StartTimeSat;
        private Integer flag1EndTimeSat;
        private String discountType;
        private Boolean showChangeCarOnJorneyStart;
        private Boolean playPendencyBeep;
        private Boolean showPaTab;
        private Boolean showMenuCheckout;
        private Boolean showMenuMechanics;
        private String mapKey;
        private Boolean showMenuMyAccount;
        private Boolean showMenuCreditCard;
        private List<String> creditCardNetworks;
        /**
         * A primitive boolean, false by default, unlike the nullable Boolean switches around it.
         */
        private boolean mapKeyChanged;
        private List<Integer> discountList;
        private Boolean enableRecebaaki;
        private String recebaakiSellerId;
        private String recebaakiMarketplaceId;
        private String menuLink;
        private Boolean showCarQueue;
        private Integer carQueueUpdateInterval;
        private Boolean carQueueAdmin;
        private Boolean showMenuTrackCar;

        /**
         * List getters return the stored reference, not a copy, so a caller that adds or removes
         * items changes this body.
         */
        public List<String> getGeneralMessageToBaseList() {
            return generalMessageToBaseList;
        }

        /**
         * Stores the given reference as is; null is accepted and later returned by the getter.
         */
        public void setGeneralMessageToBaseList(List<String> generalMessageToBaseList) {
            this.generalMessageToBaseList = generalMessageToBaseList;
        }

        public List<String> getJobMessageToBaseList() {
            return jobMessageToBaseList;
        }

        public void setJobMessageToBaseList(List<String> jobMessageToBaseList) {
            this.jobMessageToBaseList = jobMessageToBaseList;
        }

        /**
         * May return null; assigning it to an int unboxes it and throws NullPointerException when
         * the value was never set.
         */
        public Integer getJobTimeout() {
            return jobTimeout;
        }

        public void setJobTimeout(Integer jobTimeout) {
            this.jobTimeout = jobTimeout;
        }

        /**
         * Boolean getters here can return null, so a caller testing them directly in an if
         * statement unboxes null and throws; Boolean.TRUE.equals treats null as false.
         */
        public Boolean getShowNotePA() {
            return showNotePA;
        }

        public void setShowNotePA(Boolean showNotePA) {
            this.showNotePA = showNotePA;
        }

        public List<String> getReportList() {
            return reportList;
        }

        public void setReportList(List<String> reportList) {
            this.reportList = reportList;
        }

        public String getDriverName() {
            return driverName;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public String getCarPlate() {
            return carPlate;
        }

        public void setCarPlate(String carPlate) {
            this.carPlate = carPlate;
        }

        public String getCarModel() {
            return carModel;
        }

        public void setCarModel(String carModel) {
            this.carModel = carModel;
        }

        public Boolean getShowDestinationAfterPrev() {
            return showDestinationAfterPrev;
        }

        public void setShowDestinationAfterPrev(Boolean showDestinationAfterPrev) {
            this.showDestinationAfterPrev = showDestinationAfterPrev;
        }

        public String getVoucherLabel() {
            return voucherLabel;
        }

        public void setVoucherLabel(String voucherLabel) {
            this.voucherLabel = voucherLabel;
        }

        /**
         * Null, true and false are three distinct states; callers decide what null means.
         */
        public Boolean getShowPendenciesWhenEmpty() {
            return showPendenciesWhenEmpty;
        }

        public void setShowPendenciesWhenEmpty(Boolean showPendenciesWhenEmpty) {
            this.showPendenciesWhenEmpty = showPendenciesWhenEmpty;
        }

        public Boolean getShowSavePassOnJorneyStart() {
            return showSavePassOnJorneyStart;
        }

        public void setShowSavePassOnJorneyStart(Boolean showSavePassOnJorneyStart) {
            this.showSavePassOnJorneyStart = showSavePassOnJorneyStart;
        }

        public String getServiceExecutor() {
            return serviceExecutor;
        }

        public void setServiceExecutor(String serviceExecutor) {
            this.serviceExecutor = serviceExecutor;
        }

        public Boolean getRotateServers() {
            return rotateServers;
        }

        public void setRotateServers(Boolean rotateServers) {
            this.rotateServers = rotateServers;
        }

        /**
         * A nullable Boolean stored independently of the seller, marketplace and publishable-key
         * strings; setting one does not fill or check the others.
         */
        public Boolean getEnableRecebaaki() {
            return enableRecebaaki;
        }

        public void setEnableRecebaaki(Boolean enableRecebaaki) {
            this.enableRecebaaki = enableRecebaaki;
        }

        public String getRecebaakiMarketplaceId() {
            return recebaakiMarketplaceId;
        }

        public void setRecebaakiMarketplaceId(String recebaakiMarketplaceId) {
            this.recebaakiMarketplaceId = recebaakiMarketplaceId;
        }

        public String getRecebaakiSellerId() {
            return recebaakiSellerId;
        }

        public void setRecebaakiSellerId(String recebaakiSellerId) {
            this.recebaakiSellerId = recebaakiSellerId;
        }

        public String getRecebaakiPublishableKey() {
            return recebaakiPublishableKey;
        }

        public void setRecebaakiPublishableKey(String recebaakiPublishableKey) {
            this.recebaakiPublishableKey = recebaakiPublishableKey;
        }

        public List<String> getGenerateJobTypeList() {
            return generateJobTypeList;
        }

        public void setGenerateJobTypeList(List<String> generateJobTypeList) {
            this.generateJobTypeList = generateJobTypeList;
        }

        /**
         * Returns the primitive score, 0.0f if setDriverScore was never called.
         */
        public float getDriverScore() {
            return driverScore;
        }

        public void setDriverScore(float driverScore) {
            this.driverScore = driverScore;
        }

        /**
         * A nullable Integer kept apart from discountType and discountList; the body applies no
         * rule linking the three.
         */
        public Integer getDiscountValue() {
            return discountValue;
        }

        public void setDiscountValue(Integer discountValue) {
            this.discountValue = discountValue;
        }

        public List<Integer> getDiscountList() {
            return discountList;
        }

        public void setDiscountList(List<Integer> discountList) {
            this.discountList = discountList;
        }

        /**
         * The cost getters return nullable Double values exactly as stored, with no rounding,
         * range or sign check.
         */
        public Double getCostPerKmFlag1() {
            return costPerKmFlag1;
        }

        public void setCostPerKmFlag1(Double costPerKmFlag1) {
            this.costPerKmFlag1 = costPerKmFlag1;
        }

        public Double getCostPerKmFlag2() {
            return costPerKmFlag2;
        }

        public void setCostPerKmFlag2(Double costPerKmFlag2) {
            this.costPerKmFlag2 = costPerKmFlag2;
        }

        public Double getCostSlowSpeed() {
            return costSlowSpeed;
        }

        public void setCostSlowSpeed(Double costSlowSpeed) {
            this.costSlowSpeed = costSlowSpeed;
        }

        public Double getCostOnStart() {
            return costOnStart;
        }

        public void setCostOnStart(Double costOnStart) {
            this.costOnStart = costOnStart;
        }

        public Integer getSlowSpeedKm() {
            return slowSpeedKm;
        }

        public void setSlowSpeedKm(Integer slowSpeedKm) {
            this.slowSpeedKm = slowSpeedKm;
        }

        /**
         * Stored as given, with no range check and no check that it comes before flag1EndTime.
         */
        public Integer getFlag1StartTime() {
            return flag1StartTime;
        }

        public void setFlag1StartTime(Integer flag1StartTime) {
            this.flag1StartTime = flag1StartTime;
        }

        public Integer getFlag1EndTime() {
            return flag1EndTime;
        }

        public void setFlag1EndTime(Integer flag1EndTime) {
            this.flag1EndTime = flag1EndTime;
        }

        public String getDiscountType() {
            return discountType;
        }

        public void setDiscountType(String discountType) {
            this.discountType = discountType;
        }

        /**
         * The only Long field; null until set, and unboxing it to a long throws if it was never
         * provided.
         */
        public Long getDriverCode() {
            return driverCode;
        }

        public void setDriverCode(Long driverCode) {
            this.driverCode = driverCode;
        }

        /**
         * Returns the stored TypedPref list reference, which may be null.
         */
        public List<TypedPref> getProfileItems() {
            return profileItems;
        }

        public void setProfileItems(List<TypedPref> profileItems) {
            this.profileItems = profileItems;
        }

        public Boolean getShowChangeCarOnJorneyStart() {
            return showChangeCarOnJorneyStart;
        }

        public void setShowChangeCarOnJorneyStart(Boolean showChangeCarOnJorneyStart) {
            this.showChangeCarOnJorneyStart = showChangeCarOnJorneyStart;
        }

        /**
         * Separate from flag1StartTime and flag1EndTime and set on its own, so one pair can be
         * present while the other is null.
         */
        public Integer getFlag1StartTimeSat() {
            return flag1StartTimeSat;
        }

        public void setFlag1StartTimeSat(Integer flag1StartTimeSat) {
            this.flag1StartTimeSat = flag1StartTimeSat;
        }

        public Integer getFlag1EndTimeSat() {
            return flag1EndTimeSat;
        }

        public void setFlag1EndTimeSat(Integer flag1EndTimeSat) {
            this.flag1EndTimeSat = flag1EndTimeSat;
        }

        /**
         * This value and costOnStartAboveCost are independent Doubles; either may be null while
         * the other is set.
         */
        public Double getCostOnStartAboveDistance() {
            return costOnStartAboveDistance;
        }

        public void setCostOnStartAboveDistance(Double costOnStartAboveDistance) {
            this.costOnStartAboveDistance = costOnStartAboveDistance;
        }

        public Double getCostOnStartAboveCost() {
            return costOnStartAboveCost;
        }

        public void setCostOnStartAboveCost(Double costOnStartAboveCost) {
            this.costOnStartAboveCost = costOnStartAboveCost;
        }

        public Boolean getPlayPendencyBeep() {
            return playPendencyBeep;
        }

        public void setPlayPendencyBeep(Boolean playPendencyBeep) {
            this.playPendencyBeep = playPendencyBeep;
        }

        public Boolean getShowPaTab() {
            return showPaTab;
        }

        public void setShowPaTab(Boolean showPaTab) {
            this.showPaTab = showPaTab;
        }

        public Boolean getShowMenuCheckout() {
            return showMenuCheckout;
        }

        public void setShowMenuCheckout(Boolean showMenuCheckout) {
            this.showMenuCheckout = showMenuCheckout;
        }

        public Boolean getShowMenuMechanics() {
            return showMenuMechanics;
        }

        public void setShowMenuMechanics(Boolean showMenuMechanics) {
            this.showMenuMechanics = showMenuMechanics;
        }

        /**
         * Setting the key does not change mapKeyChanged; a caller that relies on that flag must
         * set it separately.
         */
        public String getMapKey() {
            return mapKey;
        }

        public void setMapKey(String mapKey) {
            this.mapKey = mapKey;
        }

        public Boolean getShowMenuCreditCard() {
            return showMenuCreditCard;
        }

        public void setShowMenuCreditCard(Boolean showMenuCreditCard) {
            this.showMenuCreditCard = showMenuCreditCard;
        }

        public Boolean getShowMenuMyAccount() {
            return showMenuMyAccount;
        }

        public void setShowMenuMyAccount(Boolean showMenuMyAccount) {
            this.showMenuMyAccount = showMenuMyAccount;
        }

        public List<String> getCreditCardNetworks() {
            return creditCardNetworks;
        }

        public void setCreditCardNetworks(List<String> creditCardNetworks) {
            this.creditCardNetworks = creditCardNetworks;
        }

        /**
         * Reports only what setMapKeyChanged stored, false by default, not a comparison with any
         * earlier key.
         */
        public boolean isMapKeyChanged() {
            return mapKeyChanged;
        }

        public void setMapKeyChanged(boolean mapKeyChanged) {
            this.mapKeyChanged = mapKeyChanged;
        }

        /**
         * A plain nullable String, stored without format checks.
         */
        public String getMenuLink() {
            return menuLink;
        }

        public void setMenuLink(String menuLink) {
            this.menuLink = menuLink;
        }

        public Boolean getShowCarQueue() {
            return showCarQueue;
        }

        public void setShowCarQueue(Boolean showCarQueue) {
            this.showCarQueue = showCarQueue;
        }

        /**
         * May be null; an interval of zero or a negative number is stored unchanged.
         */
        public Integer getCarQueueUpdateInterval() {
            return carQueueUpdateInterval;
        }

        public void setCarQueueUpdateInterval(Integer carQueueUpdateInterval) {
            this.carQueueUpdateInterval = carQueueUpdateInterval;
        }

        public Boolean getCarQueueAdmin() {
            return carQueueAdmin;
        }

        public void setCarQueueAdmin(Boolean carQueueAdmin) {
            this.carQueueAdmin = carQueueAdmin;
        }
        public Boolean getShowMenuTrackCar() {
            return showMenuTrackCar;
        }

        /**
         * Returns this so calls can be chained, unlike every other setter in the body, which
         * returns void.
         */
        public ConfigMessageBody setShowMenuTrackCar(Boolean value) {
            this.showMenuTrackCar = value;
            return this;
        }

    }

    @Override
    public ConfigMessageBody getBody() {
        return body;
    }

    /**
     * Replaces the whole settings set; references taken earlier from getBody still point to the
     * old body.
     */
    @Override
    public void setBody(ConfigMessageBody body) {
        this.body = body;
    }

}
