package br.com.raldazo.taxifonedriver.action;

import android.content.Context;

import br.com.raldazo.taxifonedriver.message.Message;

/**
 * Handles one downstream message that answers no MessageJob.
 */
public interface MessageAction {

    void execute(Message message, Context context);

}
