package br.com.raldazo.taxifonedriver.event;

/**
 * Data arrived from the network; it carries nothing.
 */
public class NetworkTrafficEvent {
}
