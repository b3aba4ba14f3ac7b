/*
 * Implements the repository on the Preferences singleton. It reads and writes the same job data
 * slot that Taximeter's static helpers use.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import br.com.raldazo.taxifonedriver.service.Preferences;

import java.util.ArrayList;
import java.util.List;

public class TaximeterRepositoryImpl extends TaximeterRepository {

    private static final String TAXIMETER_STATUS_PREF = "taximeter_status";
    private static List<TaximeterLog> logs = new ArrayList<>();

    @Override
    public String getStatus() {

        // Defaults to "" when the status is unset, so the equals check in startJob never sees
        // null.
        return Preferences.getInstance().getString(TAXIMETER_STATUS_PREF, "");
    }

    @Override
    public void setJobData(TaximeterJobData taximeterJobData) {
        Preferences.getInstance().setTaximeterJobData(taximeterJobData);
    }

    @Override
    public TaximeterJobData getJobData() {
        return Preferences.getInstance().getTaximeterJobData();
    }
}
