package br.com.raldazo.taxifonedriver.event;

/**
 * Asks the home screen to change its view, e.g. HomeActivity.EVENT_SHOW_TAB_CAR_QUEUE.
 */
public class ViewUpdateEvent {

    public final String event;

    public ViewUpdateEvent(String event) {
        this.event = event;
    }
}
