/*
 * Callbacks from Taximeter: readyToStart on construction, and onTaximeterUpdate after a start, a
 * completion and each accepted location.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import com.google.android.gms.common.ConnectionResult;

public interface TaximeterListener {

    void failOnStart(ConnectionResult result);
    void onTaximeterUpdate(TaximeterJobData taximeterJobData);
    void readyToStart();
}
