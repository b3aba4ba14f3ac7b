package br.com.raldazo.taxifonedriver.messagejob;

/**
 * NEW when posted, POSTED after the server took the request, SUCCESS or FAIL when the reply came
 * or the request failed.
 */
public enum MessageJobStatus {
    NEW,
    POSTED,
    SUCCESS,
    FAIL
}
