/*
 * Maps each downstream message to the MessageAction that handles it, by testing its runtime type.
 * Most types get a new action instance on each call. Five screen-bound types share
 * PostMessageEventAction. NetworkTrafficMessage gets an inline action that ignores the message and
 * sends the traffic reports through a new NetworkTrafficService.
 */
package br.com.raldazo.taxifonedriver.action;

import br.com.raldazo.taxifonedriver.message.CarQueueMessage;
import br.com.raldazo.taxifonedriver.message.ConfigMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.message.JobMessage;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage;
import br.com.raldazo.taxifonedriver.message.LogoffMessage;
import br.com.raldazo.taxifonedriver.message.LogoutMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.NetworkTrafficMessage;
import br.com.raldazo.taxifonedriver.message.PaListMessage;
import br.com.raldazo.taxifonedriver.message.PaymentMessage;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.message.RequestDriverPasswordMessage;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.message.TextMessage;
import br.com.raldazo.taxifonedriver.service.NetworkTrafficService;

/**
 * Picks the action for a downstream message. Types that nothing in the app acts on give null,
 * and DownstreamMessageService then leaves the message unprocessed.
 */
public class MessageActionFactory {

    /**
     * The instanceof tests run top to bottom and the first match wins. A message that is an
     * instance of two listed types takes the earlier action, and a null message matches none and
     * gives null.
     */
    public static MessageAction create(Message message) {
        if (message instanceof TextMessage) {
            return new OnTextMessageAction();
        } else if (message instanceof StatusMessage) {
            return new OnStatusMessageAction();
        } else if (message instanceof JobUpdateMessage) {
            return new OnJobUpdateMessageAction();
        } else if (message instanceof PendenciesMessage) {
            return new OnPendenciesMessageAction();
        } else if (message instanceof JobMessage) {
            return new OnJobMessageAction();
        } else if (message instanceof ConfigMessage) {
            return new OnConfigMessageAction();
        } else if (message instanceof LogoutMessage || message instanceof LogoffMessage) {
            // Both logout variants end the session through the same action.
            return new OnLogoutMessageAction();
        } else if (message instanceof PaListMessage
                || message instanceof PaymentMessage
                || message instanceof GenerateJobResponseMessage
                || message instanceof CarQueueMessage
                || message instanceof RequestDriverPasswordMessage) {
            // The screens that wait for these read them in onMessage.
            return new PostMessageEventAction();
        } else if (message instanceof NetworkTrafficMessage) {
            // the server asks for the traffic reports of the last days
            return (m, context) -> new NetworkTrafficService(context).sendReports();
        }
        return null;
    }

}
