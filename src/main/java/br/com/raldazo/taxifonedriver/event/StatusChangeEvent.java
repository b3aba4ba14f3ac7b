package br.com.raldazo.taxifonedriver.event;

/**
 * The driver status changed; the home screen redraws its status panel.
 */
public class StatusChangeEvent {

    public final String status;
    public final String description;

    public StatusChangeEvent(String status, String description) {
        this.status = status;
        this.description = description;
    }
}
