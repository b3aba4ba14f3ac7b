package br.com.raldazo.taxifonedriver.event;

/**
 * The driver status changed; the home screen redraws its status panel, reading the status from
 * the preferences, so the values passed here are not kept.
 */
public class StatusChangeEvent {

    public StatusChangeEvent(String status, String description) {
    }
}
