/*
 * Read-only passenger record whose fields are set only from the received JSON, since there are no
 * setters. The app reads the values through getters and copies them into its stored passenger.
 */
package br.com.raldazo.taxifonedriver.message;

import java.io.Serializable;

/**
 * A passenger as it arrives inside JobMessage and JobUpdateMessage. It is copied into the stored
 * JobPassenger by JobPassenger.copyPassengerDataFromJobMessagePassenger; the JSON keys are the
 * field names, which match the JobPassenger columns.
 */
public class JobMessagePassenger implements Serializable {

    private String passengerId;
    private String name;
    private String mobile;
    private String re;
    private String password;
    private String addressOrigin;
    private String addressOriginReference;
    /**
     * Coordinates are boxed Double, so a key missing from the JSON stays null rather than 0; a
     * caller must check for null before unboxing.
     */
    private Double latitudeOrigin;
    private Double longitudeOrigin;
    private String addressDestination;
    private Double latitudeDestination;
    private Double longitudeDestination;
    /**
     * Metres, as text.
     */
    private String validateStartDistance;

    public String getPassengerId() {
        return passengerId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRe() {
        return re;
    }

    public String getPassword() {
        return password;
    }

    public String getAddressOrigin() {
        return addressOrigin;
    }

    public String getAddressOriginReference() {
        return addressOriginReference;
    }

    public Double getLatitudeOrigin() {
        return latitudeOrigin;
    }

    public Double getLongitudeOrigin() {
        return longitudeOrigin;
    }

    public String getAddressDestination() {
        return addressDestination;
    }

    public Double getLatitudeDestination() {
        return latitudeDestination;
    }

    public Double getLongitudeDestination() {
        return longitudeDestination;
    }

    /**
     * Returns the raw text, so a caller needing metres as a number has to parse it and handle null
     * or non-numeric input.
     */
    public String getValidateStartDistance() {
        return validateStartDistance;
    }
}
