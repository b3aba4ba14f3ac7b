package br.com.raldazo.taxifonedriver.androidservice;

import android.location.Location;

/**
 * Turns raw fixes into the pipeline's events.
 */
public interface GlobalLocationProcessor {

    void proccess(Location location);
}
