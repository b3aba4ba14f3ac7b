/*
 * Defines the driver status texts and the rules for moving between them, stored through
 * Preferences. The list methods give the known statuses and the ones a driver may request from a
 * given state; matching uses startsWith, so a status with a suffix such as "NO PA 3" still matches
 * its base text. The change methods first decide from the stored status whether to clear
 * pendencies, then write the new status, its description and the current job qru. The two getters
 * return the no-connection status or an empty description while the application reports being
 * disconnected.
 */
package br.com.raldazo.taxifonedriver.message;

import android.content.Context;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.action.OnPendenciesMessageAction;
import br.com.raldazo.taxifonedriver.service.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaxifoneDriverStatus {

    public static final String FREE = "LIVRE";
    public static final String BUSY = "OCUPADO";
    public static final String RUNNING = "EM CORRIDA";
    public static final String NO_CONNECTION = "SEM CONEXÃO";

    /**
     * Differs from AT_PA only by an underscore, so "NO_PA..." never starts with "NO PA" and the
     * two are matched separately.
     */
    public static final String AT_PA_NUMBER = "NO_PA";
    public static final String AT_PA = "NO PA";
    public static final String NOTES_PA = "ANOTA PA";

    public static final String START_JORNEY = "INICIO DE JORNADA";
    public static final String OUT_OF_SERVICE = "FORA DE SERVICO";
    public static final String END_JORNEY = "FIM DE JORNADA";

    public static List<String> list() {
        return new ArrayList<String>(Arrays.asList(
                    OUT_OF_SERVICE,
                    START_JORNEY,
                    FREE,
                    BUSY,
                    RUNNING,
                    AT_PA,
                    AT_PA_NUMBER,
                    NOTES_PA,
                    END_JORNEY));
    }

    /**
     * Matches by prefix, so "NO PA 3" is valid through AT_PA; status must not be null, since
     * startsWith is called on it.
     */
    public static boolean isValid(String status) {
        for (String item : list()) {
            if (status.startsWith(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Para verificar a lista de status para o usuário.
     */
    public static List<String> statusDriverCanRequestChangeTo() {
        return new ArrayList<String>(Arrays.asList(
                FREE,
                BUSY,
                START_JORNEY,
                END_JORNEY,
                NOTES_PA));
    }

    public static List<String> freeStatusList() {
        return new ArrayList<String>(Arrays.asList(
                START_JORNEY,
                FREE));
    }

    /**
     * Returns the statuses reachable from currentStatus, tested in order by prefix. From FREE the
     * result is [BUSY, END_JORNEY], from BUSY or RUNNING it is [FREE, END_JORNEY], and from AT_PA
     * it is [FREE, BUSY, END_JORNEY]. START_JORNEY, AT_PA_NUMBER, NOTES_PA, END_JORNEY and any
     * unknown text give an empty list; currentStatus must not be null.
     */
    public static List<String> statusDriverCanRequestChangeTo(String currentStatus) {
        List<String> result = new ArrayList<String>();
        List<String> common = Arrays.asList(
                FREE,
                BUSY,
                END_JORNEY);
        if (currentStatus.startsWith(OUT_OF_SERVICE)) {
            result.add(START_JORNEY);
        } else if (currentStatus.startsWith(START_JORNEY)) {

        } else if (currentStatus.startsWith(FREE)) {
            // The common list holds FREE, BUSY and END_JORNEY; FREE is removed next because it is
            // already the current state.
            result.addAll(common);
            result.remove(FREE);
        } else if (currentStatus.startsWith(BUSY)) {
            result.add(FREE);
            result.add(END_JORNEY);
        } else if (currentStatus.startsWith(RUNNING)) {
            result.add(FREE);
            result.add(END_JORNEY);
        } else if (currentStatus.startsWith(AT_PA)){
            result.addAll(common);
        }else if (currentStatus.startsWith(AT_PA_NUMBER)) {

        } else if (currentStatus.startsWith(NOTES_PA)) {

        } else if (currentStatus.startsWith(END_JORNEY)) {

        }
        return result;
    }

    /**
     * Reads the stored status before overwriting it, since shouldClearPendencies needs the
     * previous value. The qru is stored only when the next status equals RUNNING exactly, and is
     * otherwise cleared to null.
     */
    public static void change(String nextTaxifoneDriverStatus, String taxifoneDriverStatusDescription, String qru, Context context) {
        Preferences prefs = Preferences.getInstance(context);
        if (shouldClearPendencies(prefs.getTaxifoneDriverStatus(), nextTaxifoneDriverStatus)) {
            OnPendenciesMessageAction.clearPendencies(context);
        }
        prefs.setTaxifoneDriverStatus(nextTaxifoneDriverStatus);
        prefs.setPrefTaxifoneDriverStatusDescription(taxifoneDriverStatusDescription);
        prefs.setCurrentJobQru(nextTaxifoneDriverStatus.equals(RUNNING) ? qru : null);
    }

    public static void change(String nextTaxifoneDriverStatus, String qru, Context context) {
        change(nextTaxifoneDriverStatus, null, qru, context);
    }

    /**
     * Pendencies are kept only when moving between free and at-PA states.
     */
    public static boolean shouldClearPendencies(String currentStatus, String nextStatus) {
        // Returns false if either status is null. It also returns false for FREE to an AT_PA
        // prefix, for AT_PA to AT_PA (for example "NO PA" to "NO PA 2") and for AT_PA to exactly
        // FREE. Any other pair, such as FREE to BUSY, returns true, so pendencies are cleared.
        return currentStatus != null && nextStatus != null
                && (!currentStatus.equals(FREE) || !nextStatus.startsWith(AT_PA))
                && (!currentStatus.startsWith(AT_PA) || !nextStatus.startsWith(AT_PA))
                && (!currentStatus.startsWith(AT_PA) || !nextStatus.equals(FREE));
    }

    /**
     * Requires a body with a non-null status, and passes the qru along only when that status
     * equals RUNNING.
     */
    public static void change(StatusMessage statusMessage, Context context) {
        String status = statusMessage.getBody().getStatus();
        change(status, status.equals(RUNNING) ? statusMessage.getBody().getQru() : null, context);
    }

    /**
     * Leaves the stored status untouched and only masks it with NO_CONNECTION while the
     * application reports being disconnected.
     */
    public static String getCurrentConsideringNoConnection() {
        if (TaxifoneDriverApplication.getInstance().isDisconnected()) {
            return TaxifoneDriverStatus.NO_CONNECTION;
        } else {
            return Preferences.getInstance().getTaxifoneDriverStatus();
        }
    }

    public static String getCurrentDescriptionConsideringNoConnection() {
        if (TaxifoneDriverApplication.getInstance().isDisconnected()) {
            return "";
        } else {
            return Preferences.getInstance().getPrefTaxifoneDriverStatusDescription();
        }
    }
}
