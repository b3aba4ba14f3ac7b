package br.com.raldazo.taxifonedriver.entity;

/**
 * State of the driver's session with the server.
 */
public enum SessionStatus {
    AUTH_UNDONE,
    AUTH_SUCCESS,
    UNREGISTERED
}
