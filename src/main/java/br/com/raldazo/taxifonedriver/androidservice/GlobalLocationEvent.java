package br.com.raldazo.taxifonedriver.androidservice;

/**
 * Base of the events the global location pipeline emits through a GlobalLocationNotifier.
 */
public abstract class GlobalLocationEvent {
}
