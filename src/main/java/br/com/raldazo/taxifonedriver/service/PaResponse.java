package br.com.raldazo.taxifonedriver.service;

import com.google.android.gms.maps.model.LatLng;

/**
 * PA area from the side REST service: {"radius": metres, "latitude", "longitude", "color": hex
 * RGB with or without '#'}. A null radius means there is nothing to draw.
 */
public class PaResponse {

    private Double radius;
    private Double latitude;
    private Double longitude;
    private String color;

    public Double getRadius() {
        return radius;
    }

    public LatLng getCenterLatLng() {
        return new LatLng(latitude, longitude);
    }

    public String getColor() {
        return color;
    }
}
