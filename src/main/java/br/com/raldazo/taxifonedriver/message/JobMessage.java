/*
 * Carries one job as a typed message: the outer class binds the generic Message base to its inner
 * JobMessageBody, and the body is a flat record of strings, nullable numbers, true/false flags and
 * a passenger list. A body is created with each message and can be swapped through setBody.
 * Callers fill the body through its setters and addPassenger, then read it back through the
 * getters. Apart from isShowMap, which also consults the application's debug state, every getter
 * just returns its stored field.
 */
package br.com.raldazo.taxifonedriver.message;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes the generic Message parameter to the inner body type, so the overridden getBody and
 * setBody are typed to JobMessageBody.
 */
public class JobMessage extends Message<JobMessage.JobMessageBody> {

    /**
     * Job kind codes kept as plain String constants. Nothing in this class checks that the body's
     * type field holds one of them, so a caller comparing type against them must use equals rather
     * than ==.
     */
    public static final String JOB_TYPE_OFFER = "OFERTA";
    public static final String JOB_TYPE_DIRECT = "DIRETO";
    public static final String JOB_TYPE_NORMAL = "NORMAL";
    public static final String JOB_TYPE_SILENT = "SILENCIOSO";

    /**
     * Message type tag, spelled the same as this class's simple name.
     */
    public static final String TYPE = "JobMessage";

    /**
     * Created eagerly so getBody is non-null on a fresh message. Because JobMessageBody is an
     * inner class, this initializer makes the new message the body's enclosing instance. Only
     * setBody(null) can leave the message without a body.
     */
    private JobMessageBody body = new JobMessageBody();

    @Override
    public JobMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(JobMessageBody body) {
        this.body = body;
    }

    /**
     * Declared as a non-static inner class, so each body holds a hidden reference to the
     * JobMessage that created it. Code outside the message must write message.new JobMessageBody()
     * to build one, and a body handed to another message through setBody keeps pointing at its
     * original creator.
     */
    public class JobMessageBody extends MessageBody {

        private String qru;
        private String qruMessage;
        private String title;
        private String paymentType;
        private String observation;
        private String ccNumber;
        private String ccCode;
        /**
         * Stored as a String here, while the same-named field in JobUpdateMessageBody is a
         * Boolean, so copying between the two needs a conversion.
         */
        private String ccAtive;
        /**
         * Discount percentage and amount are held as text, so any arithmetic on them needs parsing
         * by the caller. Null or non-numeric text passes through unchecked.
         */
        private String discountPercent;
        private String discountValue;
        private String type;
        private String client;
        private String voucher;
        private String paymentField1;
        private String paymentField2;
        private String paymentField3;
        private String ccCodeName;
        private String showDestination;
        private String labelETA;
        /**
         * Prices are boxed Doubles: null means the value was never set, which differs from 0.0,
         * and unboxing a null one into a double throws NullPointerException.
         */
        private Double fixedPrice;
        private Double minPrice;
        private Double minPriceWithDiscount;
        private Double pricePerKm;
        /**
         * Starts as an empty list, so a body that never receives passengers returns an empty list
         * rather than null.
         */
        private List<JobMessagePassenger> passengers = new ArrayList<JobMessagePassenger>();
        /**
         * Primitive flags default to false when never set.
         */
        private boolean showMap;
        private boolean askReStart;
        private boolean askPwdStart;
        private boolean askReFinish;
        private boolean askPwdFinish;
        private boolean scanVoucher;
        private boolean flagTaximeterActive;
        private boolean showPaymentOnJobOffer;
        private boolean askKmStart;
        private boolean askKmFinish;
        private boolean askForecast;
        private boolean askDriverRating;
        private boolean blockEditCost;
        private boolean showJobTaximeter;
        /**
         * Boxed flags start as null, giving three states (unset, true, false) that callers must
         * tell apart before unboxing.
         */
        private Boolean showDestinationAfterPrev;
        private Boolean showNotRate;
        private Boolean showFinishPrice;
        private Boolean kmHasDecimals;
        private String navigateOriginType;
        private String navigateDestType;
        public boolean isAskDriverRating() {
			return askDriverRating;
		}

		public void setAskDriverRating(boolean askDriverRating) {
			this.askDriverRating = askDriverRating;
		}

		public boolean isAskForecast() {
			return askForecast;
		}

		public void setAskForecast(boolean askForecast) {
			this.askForecast = askForecast;
		}

		/**
		 * Appends to whatever list the body currently holds, including one given to setPassengers.
		 * Duplicates are kept, and if setPassengers(null) was called this throws
		 * NullPointerException.
		 */
		public void addPassenger(JobMessagePassenger passenger) {
            this.passengers.add(passenger);
        }

        public String getQru() {
            return this.qru;
        }

        public void setQru(String qru) {
            this.qru = qru;
        }

        public String getQruMessage() {
            return this.qruMessage;
        }

        public void setQruMessage(String qruMessage) {
            this.qruMessage = qruMessage;
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPaymentType() {
            return this.paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public String getObservation() {
            return this.observation;
        }

        public void setObservation(String observation) {
            this.observation = observation;
        }

        public String getCcNumber() {
            return this.ccNumber;
        }

        public void setCcNumber(String ccNumber) {
            this.ccNumber = ccNumber;
        }

        public String getCcCode() {
            return this.ccCode;
        }

        public void setCcCode(String ccCode) {
            this.ccCode = ccCode;
        }

        public String getCcAtive() {
            return this.ccAtive;
        }

        public void setCcAtive(String ccAtive) {
            this.ccAtive = ccAtive;
        }

        public String getDiscountValue() {
            return this.discountValue;
        }

        public void setDiscountValue(String discountValue) {
            this.discountValue = discountValue;
        }

        public String getDiscountPercent() {
            return this.discountPercent;
        }

        public void setDiscountPercent(String discountPercent) {
            this.discountPercent = discountPercent;
        }

        /**
         * Returns the list itself, not a copy, so changes made by the caller show up in the body.
         */
        public List<JobMessagePassenger> getPassengers() {
            return this.passengers;
        }

        public void setPassengers(List<JobMessagePassenger> passengers) {
            this.passengers = passengers;
        }

        /**
         * In a debug build true wins, so a false passed to setShowMap only takes effect when the
         * application does not report itself as debuggable. The check runs again on every call.
         */
        public boolean isShowMap() {
            // Debug builds always show the map
            if (TaxifoneDriverApplication.getInstance().isDebuggable()) {
                return true;
            }
            return this.showMap;
        }

        public void setShowMap(boolean showMap) {
            this.showMap = showMap;
        }

        public boolean isAskReStart() {
            return this.askReStart;
        }

        public void setAskReStart(boolean askReStart) {
            this.askReStart = askReStart;
        }

        public boolean isAskPwdStart() {
            return this.askPwdStart;
        }

        public void setAskPwdStart(boolean askPwdStart) {
            this.askPwdStart = askPwdStart;
        }

        public boolean isAskReFinish() {
            return this.askReFinish;
        }

        public void setAskReFinish(boolean askReFinish) {
            this.askReFinish = askReFinish;
        }

        public boolean isAskPwdFinish() {
            return this.askPwdFinish;
        }

        public void setAskPwdFinish(boolean askPwdFinish) {
            this.askPwdFinish = askPwdFinish;
        }

        public String getType() {
            return this.type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getClient() {
            return this.client;
        }

        public void setClient(String client) {
            this.client = client;
        }

        public String getVoucher() {
            return this.voucher;
        }

        public void setVoucher(String voucher) {
            this.voucher = voucher;
        }

        public Double getFixedPrice() {
            return this.fixedPrice;
        }

        public void setFixedPrice(Double fixedPrice) {
            this.fixedPrice = fixedPrice;
        }

        public String getPaymentField1() {
            return this.paymentField1;
        }

        public void setPaymentField1(String paymentField1) {
            this.paymentField1 = paymentField1;
        }

        public String getPaymentField2() {
            return this.paymentField2;
        }

        public void setPaymentField2(String paymentField2) {
            this.paymentField2 = paymentField2;
        }

        public boolean isScanVoucher() {
            return this.scanVoucher;
        }

        public void setScanVoucher(boolean scanVoucher) {
            this.scanVoucher = scanVoucher;
        }

        public boolean isFlagTaximeterActive() {
            return this.flagTaximeterActive;
        }

        public void setFlagTaximeterActive(boolean flagTaximeterActive) {
            this.flagTaximeterActive = flagTaximeterActive;
        }

        public boolean isShowPaymentOnJobOffer() {
            return this.showPaymentOnJobOffer;
        }

        public void setShowPaymentOnJobOffer(boolean showPaymentOnJobOffer) {
            this.showPaymentOnJobOffer = showPaymentOnJobOffer;
        }

        public boolean isAskKmStart() {
            return this.askKmStart;
        }

        public void setAskKmStart(boolean askKmStart) {
            this.askKmStart = askKmStart;
        }

        public boolean isAskKmFinish() {
            return this.askKmFinish;
        }

        public void setAskKmFinish(boolean askKmFinish) {
            this.askKmFinish = askKmFinish;
        }

        public Double getPricePerKm() {
            return this.pricePerKm;
        }

        public void setPricePerKm(Double pricePerKm) {
            this.pricePerKm = pricePerKm;
        }

        /**
         * Reads the same field as isBlockEditCost below, so either getter returns the value last
         * passed to setBlockEditCost.
         */
        public boolean getBlockEditCost() {
            return blockEditCost;
        }

        public void setBlockEditCost(boolean blockEditCost) {
            this.blockEditCost = blockEditCost;
        }

        public Boolean getShowDestinationAfterPrev() {
    		return showDestinationAfterPrev;
    	}

    	public void setShowDestinationAfterPrev(Boolean showDestinationAfterPrev) {
    		this.showDestinationAfterPrev = showDestinationAfterPrev;
    	}
		
		public Double getMinPrice() {
			return minPrice;
		}
		
		public void setMinPrice(Double minPrice) {
			this.minPrice = minPrice;
		}


		public boolean isShowJobTaximeter() {
			return showJobTaximeter;
		}


		public void setShowJobTaximeter(boolean showJobTaximeter) {
			this.showJobTaximeter = showJobTaximeter;
		}


		public String getCcCodeName() {
			return ccCodeName;
		}


		public void setCcCodeName(String ccCodeName) {
			this.ccCodeName = ccCodeName;
		}


		public boolean isBlockEditCost() {
			return blockEditCost;
		}

		public String getShowDestination() {
			return showDestination;
		}


		public void setShowDestination(String showDestination) {
			this.showDestination = showDestination;
		}

		public String getLabelETA() {
			return labelETA;
		}

		public void setLabelETA(String labelETA) {
			this.labelETA = labelETA;
		}

		public Boolean getShowNotRate() {
			return showNotRate;
		}

		public void setShowNotRate(Boolean showNotRate) {
			this.showNotRate = showNotRate;
		}

		public Boolean getShowFinishPrice() {
			return showFinishPrice;
		}

		public void setShowFinishPrice(Boolean showFinishPrice) {
			this.showFinishPrice = showFinishPrice;
		}

		/**
		 * Despite the is prefix this returns a boxed Boolean, which is null until setKmHasDecimals
		 * is called. Using it directly in an if condition then throws NullPointerException.
		 */
		public Boolean isKmHasDecimals() {
			return kmHasDecimals;
		}

		public void setKmHasDecimals(Boolean kmHasDecimals) {
			this.kmHasDecimals = kmHasDecimals;
		}

		public Double getMinPriceWithDiscount() {
			return minPriceWithDiscount;
		}

		public void setMinPriceWithDiscount(Double minPriceWithDiscount) {
			this.minPriceWithDiscount = minPriceWithDiscount;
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


		public String getPaymentField3() {
			return paymentField3;
		}


		/**
		 * Unlike the other setters this returns the body itself, so a call such as
		 * body.setPaymentField3(v).setTitle(t) compiles. The return value can also simply be
		 * ignored.
		 */
		public JobMessageBody setPaymentField3(String paymentField3) {
			this.paymentField3 = paymentField3;return this;
		}
    }


}
