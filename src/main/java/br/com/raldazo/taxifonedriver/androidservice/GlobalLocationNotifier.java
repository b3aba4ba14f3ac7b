package br.com.raldazo.taxifonedriver.androidservice;

/**
 * Delivers the pipeline's events to their consumers.
 */
public interface GlobalLocationNotifier {

    void emit(GlobalLocationEvent event);
}
