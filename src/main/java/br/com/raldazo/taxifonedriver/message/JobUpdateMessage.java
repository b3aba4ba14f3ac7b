/*
 * Builds an update about a job as a typed message: a JobUpdateMessageBody holding the qru and
 * status plus many optional card, payment, destination, passenger, km and taximeter fields. Two
 * convenience constructors fill common subsets and leave every other field null. One sets status
 * with forecast, price, total price and rating; the other sets status with an audio volume.
 * Further fields are set through the body's setters after construction. Every body field is a
 * reference type, so null consistently means the value was not supplied.
 */
package br.com.raldazo.taxifonedriver.message;

/**
 * Binds the generic Message parameter to the inner JobUpdateMessageBody, so getBody and setBody
 * are typed to it.
 */
public class JobUpdateMessage extends Message<JobUpdateMessage.JobUpdateMessageBody> {

    /**
     * Message type tag, spelled the same as this class's simple name.
     */
    public static final String TYPE = "JobUpdateMessage";

    /**
     * Built with the message, so both convenience constructors can call the body's setters right
     * away. As an inner class instance, it keeps this message as its enclosing instance.
     */
    private JobUpdateMessageBody body = new JobUpdateMessageBody();

    /**
     * Leaves the body with every field null. It is used on its own when fields are filled later,
     * and the other constructors chain to it.
     */
    public JobUpdateMessage() {

    }

    /**
     * Fills qru, status, forecast, price, total price and rating in one step. All numeric
     * arguments are boxed, so null may be passed for any of them and the body then keeps null. For
     * example, new JobUpdateMessage(q, s, null, 12.5, 15.0, null) leaves forecast and rating
     * unset.
     */
    public JobUpdateMessage(String qru, String status, Integer forecast, Double price, Double totalPrice, Integer rating) {
        // Delegates to the no-argument constructor, whose run includes the body field's
        // initializer, so the setters below never see a null body.
        this();
        this.body.setQru(qru);
        this.body.setStatus(status);
        this.body.setForecast(forecast);
        this.body.setPrice(price);
        this.body.setTotalPrice(totalPrice);
        this.body.setRating(rating);
    }

    /**
     * Variant for updates that carry an audio volume instead of prices. Forecast, price, total
     * price and rating stay null.
     */
    public JobUpdateMessage(String qru, String status, int audioVolume) {
        this();
        this.body.setQru(qru);
        this.body.setStatus(status);
        // The primitive int is autoboxed into the Integer field, so this path can never store a
        // null volume.
        this.body.setAudioVolume(audioVolume);
    }

    @Override
    public JobUpdateMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(JobUpdateMessageBody body) {
        this.body = body;
    }

    /**
     * Non-static inner class: every instance holds a reference to the JobUpdateMessage that
     * created it, and outside code must build one as message.new JobUpdateMessageBody().
     */
    public class JobUpdateMessageBody extends MessageBody {

        private String qru;
        private String status;
        private Integer forecast;
        /**
         * Price and totalPrice are separate fields; no code here derives one from the other or
         * from fixedPrice.
         */
        private Double price;
        /**
         * Neither constructor sets success or message, so both are null on a freshly built
         * message.
         */
        private Boolean success;
        private String message;
        /**
         * Integer rather than int, so a body built by the first constructor reports null, not 0,
         * for the volume.
         */
        private Integer audioVolume;
        private Double totalPrice;
        private Integer rating;
        private String ccNumber;
        private String ccBrand;
        private String ccExpiration;
        private String ccCode;
        private String ccHolder;
        private String paymentType;
        private String addressDestination;
        private String latitudeDestination;
        private String longitudeDestination;
        /**
         * Boolean here, whereas JobMessageBody keeps a field of the same name as a String, so
         * moving a value between the two needs a conversion.
         */
        private Boolean ccAtive;
        /**
         * Four numbered embark/disembark pairs kept as separate nullable Longs rather than a
         * collection. A caller picks the field by its number, and any slot not set stays null.
         */
        private Long embark1;
        private Long disembark1;
        private Long embark2;
        private Long disembark2;
        private Long embark3;
        private Long disembark3;
        private Long embark4;
        private Long disembark4;
        private String passengerId;
        private String voucher;
        /**
         * Boxed versions of the four ask flags that JobMessageBody stores as primitives. Here null
         * is a distinct third value alongside true and false.
         */
        private Boolean askReStart;
        private Boolean askPwdStart;
        private Boolean askReFinish;
        private Boolean askPwdFinish;
        private String recebaakiTransaction;
        private Double paymentField1Price;
        private Double paymentField2Price;
        private Double paymentField3Price;
        /**
         * Km readings are Doubles, so fractional values are accepted. Nothing here checks that
         * kmFinish is not below kmStart, or computes kmTotal from them.
         */
        private Double kmStart;
        private Double kmFinish;
        /**
         * removePassenger is a number while addPassenger carries a whole JobMessagePassenger. Both
         * are null unless set, and nothing here ties the number to a position in any passenger
         * list.
         */
        private Integer removePassenger;
        private JobMessagePassenger addPassenger;
        private Double fixedPrice;
        private String observation;
        /**
         * Taximeter readings mirror the same-named public fields of LocationMessageBody, with the
         * stopped time as a Long and the rest as Doubles.
         */
        private Double taximeterPrice;
        private Double taximeterDistanceFlag1;
        private Double taximeterDistanceFlag2;
        private Long taximeterStoppedTime;
        private Double kmTotal;

        public String getQru() {
            return this.qru;
        }

        public void setQru(String qru) {
            this.qru = qru;
        }

        public String getStatus() {
            return this.status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Integer getForecast() {
            return this.forecast;
        }

        public void setForecast(Integer forecast) {
            this.forecast = forecast;
        }

        public Double getPrice() {
            return this.price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public Boolean getSuccess() {
            return this.success;
        }

        public void setSuccess(Boolean success) {
            this.success = success;
        }

        public String getMessage() {
            return this.message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Integer getAudioVolume() {
            return this.audioVolume;
        }

        /**
         * Accepts null, unlike the int parameter of the second constructor.
         */
        public void setAudioVolume(Integer audioVolume) {
            this.audioVolume = audioVolume;
        }

        public Double getTotalPrice() {
            return this.totalPrice;
        }

        public void setTotalPrice(Double totalPrice) {
            this.totalPrice = totalPrice;
        }

        public Integer getRating() {
            return this.rating;
        }

        public void setRating(Integer rating) {
            this.rating = rating;
        }

        public String getCcNumber() {
            return this.ccNumber;
        }

        public void setCcNumber(String ccNumber) {
            this.ccNumber = ccNumber;
        }

        public String getCcBrand() {
            return this.ccBrand;
        }

        public void setCcBrand(String ccBrand) {
            this.ccBrand = ccBrand;
        }

        public String getCcExpiration() {
            return this.ccExpiration;
        }

        public void setCcExpiration(String ccExpiration) {
            this.ccExpiration = ccExpiration;
        }

        public String getCcCode() {
            return this.ccCode;
        }


        public void setCcCode(String ccCode) {
            this.ccCode = ccCode;
        }

        public String getCcHolder() {
            return this.ccHolder;
        }

        public void setCcHolder(String ccHolder) {
            this.ccHolder = ccHolder;
        }

        public String getPaymentType() {
            return this.paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public String getAddressDestination() {
            return this.addressDestination;
        }

        public void setAddressDestination(String addressDestination) {
            this.addressDestination = addressDestination;
        }

        public String getLatitudeDestination() {
            return this.latitudeDestination;
        }

        public void setLatitudeDestination(String latitudeDestination) {
            this.latitudeDestination = latitudeDestination;
        }

        public String getLongitudeDestination() {
            return this.longitudeDestination;
        }

        public void setLongitudeDestination(String longitudeDestination) {
            this.longitudeDestination = longitudeDestination;
        }

        public Boolean getCcAtive() {
            return this.ccAtive;
        }

        public void setCcAtive(Boolean ccAtive) {
            this.ccAtive = ccAtive;
        }

        public Long getEmbark1() {
            return this.embark1;
        }

        public void setEmbark1(Long embark1) {
            this.embark1 = embark1;
        }

        public Long getDisembark1() {
            return this.disembark1;
        }

        public void setDisembark1(Long disembark1) {
            this.disembark1 = disembark1;
        }

        public Long getEmbark2() {
            return this.embark2;
        }

        public void setEmbark2(Long embark2) {
            this.embark2 = embark2;
        }

        public Long getDisembark2() {
            return this.disembark2;
        }

        public void setDisembark2(Long disembark2) {
            this.disembark2 = disembark2;
        }

        public Long getEmbark3() {
			return this.embark3;
		}

		public void setEmbark3(Long embark3) {
			this.embark3 = embark3;
		}

		public Long getDisembark3() {
			return this.disembark3;
		}

		public void setDisembark3(Long disembark3) {
			this.disembark3 = disembark3;
		}

		public Long getEmbark4() {
			return this.embark4;
		}

		public void setEmbark4(Long embark4) {
			this.embark4 = embark4;
		}

		public Long getDisembark4() {
			return this.disembark4;
		}

		public void setDisembark4(Long disembark4) {
			this.disembark4 = disembark4;
		}

		public String getPassengerId() {
            return this.passengerId;
        }

        public void setPassengerId(String passengerId) {
            this.passengerId = passengerId;
        }

        public String getVoucher() {
            return this.voucher;
        }

        public void setVoucher(String voucher) {
            this.voucher = voucher;
        }

        public Boolean getAskReStart() {
            return this.askReStart;
        }

        public void setAskReStart(Boolean askReStart) {
            this.askReStart = askReStart;
        }

        public Boolean getAskPwdStart() {
            return this.askPwdStart;
        }

        public void setAskPwdStart(Boolean askPwdStart) {
            this.askPwdStart = askPwdStart;
        }

        public Boolean getAskReFinish() {
            return this.askReFinish;
        }

        public void setAskReFinish(Boolean askReFinish) {
            this.askReFinish = askReFinish;
        }

        public Boolean getAskPwdFinish() {
            return this.askPwdFinish;
        }

        public void setAskPwdFinish(Boolean askPwdFinish) {
            this.askPwdFinish = askPwdFinish;
        }

        public String getRecebaakiTransaction() {
            return this.recebaakiTransaction;
        }

        public void setRecebaakiTransaction(String recebaakiTransaction) {
            this.recebaakiTransaction = recebaakiTransaction;
        }

        public Double getPaymentField1Price() {
            return this.paymentField1Price;
        }

        public void setPaymentField1Price(Double paymentField1Price) {
            this.paymentField1Price = paymentField1Price;
        }

        public Double getPaymentField2Price() {
            return this.paymentField2Price;
        }

        public void setPaymentField2Price(Double paymentField2Price) {
            this.paymentField2Price = paymentField2Price;
        }

        public Double getKmStart() {
            return this.kmStart;
        }

        public void setKmStart(Double kmStart) {
            this.kmStart = kmStart;
        }

        public Double getKmFinish() {
            return this.kmFinish;
        }

        public void setKmFinish(Double kmFinish) {
            this.kmFinish = kmFinish;
        }

        public Integer getRemovePassenger() {
            return this.removePassenger;
        }

        public void setRemovePassenger(Integer removePassenger) {
            this.removePassenger = removePassenger;
        }

        public JobMessagePassenger getAddPassenger() {
            return this.addPassenger;
        }

        public void setAddPassenger(JobMessagePassenger addPassenger) {
            this.addPassenger = addPassenger;
        }

        public Double getFixedPrice() {
            return this.fixedPrice;
        }

        public void setFixedPrice(Double fixedPrice) {
            this.fixedPrice = fixedPrice;
        }

        public String getObservation() {
            return this.observation;
        }

        public void setObservation(String observation) {
            this.observation = observation;
        }

        public Long getTaximeterStoppedTime() {
            return this.taximeterStoppedTime;
        }

        public void setTaximeterStoppedTime(Long taximeterStoppedTime) {
            this.taximeterStoppedTime = taximeterStoppedTime;
        }

        public Double getTaximeterDistanceFlag1() {
            return this.taximeterDistanceFlag1;
        }

        public void setTaximeterDistanceFlag1(Double taximeterDistanceFlag1) {
            this.taximeterDistanceFlag1 = taximeterDistanceFlag1;
        }

        public Double getTaximeterDistanceFlag2() {
            return this.taximeterDistanceFlag2;
        }

        public void setTaximeterDistanceFlag2(Double taximeterDistanceFlag2) {
            this.taximeterDistanceFlag2 = taximeterDistanceFlag2;
        }

        public Double getTaximeterPrice() {
            return this.taximeterPrice;
        }

        public void setTaximeterPrice(Double taximeterPrice) {
            this.taximeterPrice = taximeterPrice;
        }

        public Double getKmTotal() {
            return this.kmTotal;
        }

        public void setKmTotal(Double kmTotal) {
            this.kmTotal = kmTotal;
        }

        public Double getPaymentField3Price() {
			return paymentField3Price;
		}

		/**
		 * Returns the body itself, unlike the other setters, so it can start a chained call such
		 * as body.setPaymentField3Price(p).setKmTotal(k).
		 */
		public JobUpdateMessageBody setPaymentField3Price(Double paymentField3Price) {
			this.paymentField3Price = paymentField3Price;return this;
		}
    }
}
