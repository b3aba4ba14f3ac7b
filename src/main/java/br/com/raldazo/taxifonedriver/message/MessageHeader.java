/*
 * Holds the header that every Message carries: its type, its own id, the id of the message it
 * answers, the sender's identity and a snapshot of the device location. Senders fill it through
 * setters. Only type, message id and origin id have getters, the three values read to tell
 * messages apart and to match a reply to the job stored under its request's id.
 */
package br.com.raldazo.taxifonedriver.message;

import java.io.Serializable;

/**
 * Envelope data of a message. The field names are the JSON keys on the wire.
 */
public class MessageHeader implements Serializable {

    private String messageType;
    private String source;
    private String messageId;
    /**
     * Boxed Long, so a header whose date was never set keeps null rather than 0.
     */
    private Long date;
    private String mobileId;
    /**
     * On a reply, this holds the message id of the request it answers; a reply without it cannot
     * be matched to its waiting job.
     */
    private String messageOriginId;
    private String company;
    private String taxifoneLicenseKey;
    private String remoteId;
    /**
     * Latitude and longitude are held as text, while accuracy, bearing and speed are boxed Double;
     * all of them stay null when no location data was set.
     */
    private String locationLatitude;
    private String locationLongitude;
    private Double locationAccuracy;
    private Double locationBearing;
    private Double locationSpeed;
    /**
     * Kept apart from date, so the time of the location fix and the time of the message can
     * differ.
     */
    private Long locationTime;

    public MessageHeader() {
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public String getMessageOriginId() {
        return messageOriginId;
    }

    public void setMessageOriginId(String messageOriginId) {
        this.messageOriginId = messageOriginId;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setTaxifoneLicenseKey(String taxifoneLicenseKey) {
        this.taxifoneLicenseKey = taxifoneLicenseKey;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setLocationLatitude(String locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public void setLocationLongitude(String locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public void setLocationAccuracy(Double locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
    }

    public void setLocationBearing(Double locationBearing) {
        this.locationBearing = locationBearing;
    }

    public void setLocationSpeed(Double locationSpeed) {
        this.locationSpeed = locationSpeed;
    }

    public void setLocationTime(Long locationTime) {
        this.locationTime = locationTime;
    }
}
