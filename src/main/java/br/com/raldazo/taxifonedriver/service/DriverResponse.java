package br.com.raldazo.taxifonedriver.service;

/**
 * Driver details from the side REST service: {"photo": Base64 image or empty, "name",
 * "carStatus", "features", "prefs"}.
 */
public class DriverResponse {

    private String photo;
    private String name;
    private String carStatus;
    private String features;
    private String prefs;

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getCarStatus() {
        return carStatus;
    }

    public String getFeatures() {
        return features;
    }

    public String getPrefs() {
        return prefs;
    }
}
